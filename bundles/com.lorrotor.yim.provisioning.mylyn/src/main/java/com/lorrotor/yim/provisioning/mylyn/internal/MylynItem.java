/*
 * Holds one Mylyn entry: a label, a type string matched against QUERY or REPOSITORY, its XML
 * fragment and an extra string array, all fixed at construction.
 */
package com.lorrotor.yim.provisioning.mylyn.internal;

public class MylynItem
{

   public static final String QUERY = "Query";
   public static final String REPOSITORY = "Repository";

   private String name;
   private String xml;
   private final String[] data;
   private final String type;

   public MylynItem(String name, String type, String xml, String[] data)
   {
      this.name = name;
      this.type = type;
      this.data = data;
      this.xml = xml;
   }

   String getType()
   {
      return type;
   }

   String getLabel()
   {
      return name;
   }

   String toXML()
   {
      return xml;
   }

   String[] getData()
   {
      return data;
   }
}
