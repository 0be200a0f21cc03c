/*
 * Supplies the text of the page's two-column table: column 0 shows an item's label and column 1
 * its type string.
 */
package com.lorrotor.yim.provisioning.mylyn.internal;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

class MylynLabelProvider extends LabelProvider implements ITableLabelProvider
{

   /**
    * Any other column index, or an element that is not a MylynItem, gives an empty string.
    */
   public String getColumnText(Object element, int columnIndex)
   {
      String result = "";
      if (element instanceof MylynItem)
      {
         MylynItem item = (MylynItem) element;
         switch (columnIndex)
         {
         case 0:
            result = item.getLabel();
            break;
         case 1:
            result = item.getType();
            break;
         }
      }
      return result;
   }

   public Image getColumnImage(Object element, int columnIndex)
   {
      // No column shows an icon.
      return null;
   }

}
