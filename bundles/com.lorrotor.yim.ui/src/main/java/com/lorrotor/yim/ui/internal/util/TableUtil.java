package com.lorrotor.yim.ui.internal.util;

import com.lorrotor.yim.ui.YIMUI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * The TableUtil class provides some convenient util operations for SWT tables.
 * 
 */
public final class TableUtil {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private TableUtil() {
        super();
    }

    /**
     * Add <code>captions</code> as columns to the <code>table</code>. The returned
     * TableColumn array can be used, for example, to set the column width.
     * 
     * @param table
     *            The table where the columns should be added
     * @param captions
     *            An array with column titles, where each string represents a column
     * @return Array with the created columns
     */
    public static TableColumn[] addColumns(Table table, String[] captions) {
        // Columns are appended after any existing ones, left-aligned and not movable. An empty
        // captions array yields an empty result.
        checkTable(table);
        if (captions == null) {
            throw new IllegalArgumentException("captions is null"); //$NON-NLS-1$
        }

        TableColumn[] columns = new TableColumn[captions.length];
        for (int i = 0; i < captions.length; i++) {
            TableColumn column = new TableColumn(table, SWT.LEFT);
            column.setText(captions[i]);
            column.setMoveable(false);
            columns[i] = column;
        }
        return columns;
    }

    /**
     * Colorize the rows of the table in different alternating colors.
     */
    public static void makedStriped(Table table) {
        checkTable(table);
        final TableItem[] items = table.getItems();
        for (int i = 0; i < items.length; i++) {
            // Even rows (first, third, ...) get the normal background and odd rows the info
            // background.
            Color bgColor = i % 2 == 0 ? YIMUI.getBgColor() : YIMUI.getInfoBgColor();
            items[i].setBackground(bgColor);
        }
    }

    /**
     * Sizes every column to fit its content; a null table throws IllegalArgumentException.
     */
    public static void packAll(Table table) {
        checkTable(table);
        final TableColumn[] columns = table.getColumns();
        for (int i = 0; i < columns.length; i++) {
            columns[i].pack();
        }
    }

    /**
     * Returns the heights of the <code>table</code> for the given amount of lines. A
     * line represents a table row. Take into account if the horizontal scrollbar is
     * visible, the grid lines are visible, etc.
     * 
     * @param table
     *            The table for which the height should be calculated
     * @param lines
     *            The amount of lines for which the height in the table should be
     *            calculated (must be a number greater than 0!)
     * @return the height in pixel for the table
     */
    public static int getHeight(Table table, int lines) {
        checkTable(table);
        if (lines < 1) {
            throw new IllegalArgumentException("lines < 1"); //$NON-NLS-1$
        }

        // With item height 18, 5 lines, header 20 and grid width 1: 90 + 20 + 5 = 115, plus the
        // scrollbar height if the table has a horizontal bar.
        int result = table.getItemHeight() * lines;

        if (table.getHeaderVisible()) {
            result += table.getHeaderHeight();
        }
        if (table.getLinesVisible()) {
            // One grid line is counted per row.
            result += table.getGridLineWidth() * lines;
        }
        final ScrollBar hScroll = table.getHorizontalBar();
        // The bar exists whenever the table was created with one, and it is counted whether or not
        // it is currently shown.
        if (hScroll != null) {
            result += hScroll.getSize().y;
        }
        return result;
    }

    /**
     * Returns the width of the <code>table</code> in pixels.
     * 
     * @param table
     *            The table for which the width is calculated
     * @return The width in pixels for the <code>table</code>
     */
    public static int getWidth(Table table) {
        checkTable(table);

        int result = table.getBorderWidth();
        final TableColumn[] columns = table.getColumns();
        for (int i = 0; i < columns.length; i++) {
            result += columns[i].getWidth();
        }
        if (table.getLinesVisible()) {
            // n columns are separated by n + 1 grid lines, so 3 columns at width 1 add 4 pixels.
            result += table.getGridLineWidth() * (table.getColumnCount() + 1);
        }
        final ScrollBar vScroll = table.getVerticalBar();
        if (vScroll != null) {
            result += vScroll.getSize().x;
        }
        return result;
    }

    /**
     * Rejects null with IllegalArgumentException instead of a NullPointerException further down.
     */
    private static void checkTable(Table table) throws IllegalArgumentException {
        if (table == null) {
            throw new IllegalArgumentException("table is null"); //$NON-NLS-1$
        }
    }
}
