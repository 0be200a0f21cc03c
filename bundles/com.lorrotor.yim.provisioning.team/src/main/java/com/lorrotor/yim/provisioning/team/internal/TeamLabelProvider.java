/*
 * Supplies the table's single column text: the URL for URL sets, the name otherwise, and no image.
 */
package com.lorrotor.yim.provisioning.team.internal;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class TeamLabelProvider extends LabelProvider implements
    ITableLabelProvider {

  @Override
  public String getColumnText(Object element, int columnIndex) {
    String result = "";
    // Any element that is not a ProjectSet shows an empty cell.
    if (element instanceof ProjectSet) {
      ProjectSet ps = (ProjectSet) element;
      if (ps.getType() == ProjectSet.URL) {
        result = ps.getURL();
      } else {
        result = ps.getName();
      }
    }
    return result;
  }

  @Override
  public Image getColumnImage(Object element, int columnIndex) {
    return null;
  }
}
