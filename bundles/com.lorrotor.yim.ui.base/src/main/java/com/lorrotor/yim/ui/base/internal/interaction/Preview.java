/*
 * Paints a 6 by 6 preview grid from a shape array indexed [x][y]: occupied cells get the shape's
 * color, empty cells are black. The paint listener added in the constructor does all the drawing.
 * It skips painting until setBoard has supplied an array and reads that array again on every
 * repaint.
 */
package com.lorrotor.yim.ui.base.internal.interaction;

import com.lorrotor.yim.ui.base.internal.interaction.components.AbstractShape;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Grafische Komponente für die Darstellung des nächsten Steines
 */
public class Preview extends Composite {

    /**
     * Feldgröße für X-Achse
     */
    public final int BOARD_SIZE_X = 4;
    /**
     * Feldgröße für Y-Achse
     */
    public final int BOARD_SIZE_Y = 4;
    /**
     * Spielfeld
     */
    AbstractShape[][] board;

    /**
     * Create the composite.
     * 
     * @param parent
     */
    public Preview(Composite parent) {
        super(parent, SWT.BORDER);
        setSize(new Point(60, 60));

        this.addListener(SWT.Paint, new Listener() {

            /**
             * Zeichnet das Vorschaufeld
             */
            public void handleEvent(Event event) {
                if (board == null) {// Nicht anzeigen wenn nicht verfügbar (wird
                // gesetzt)
                    return;
                }

                GC gc = event.gc;
                Color color = null;
                Point windowsize = getSize();
                // Blockgröße
                int size;

                // Divides the shorter side by the grid size plus 2; at the initial 60x60 size that
                // gives 60 / 6 = 10 pixels per cell.
                if ((windowsize.x <= windowsize.y)) {
                    size = windowsize.x / (BOARD_SIZE_X + 2);
                } else {
                    size = windowsize.y / (BOARD_SIZE_Y + 2);
                }
                // Limits cells to 15 pixels, so at most 90x90 pixels of the widget are painted.
                if (size > 15) {
                    size = 15;
                }

                // Both loops run from 0 to BOARD_SIZE + 1 inclusive, which is 6 cells per axis, so
                // the array passed to setBoard must be at least 6x6.
                for (int y = 0; y <= BOARD_SIZE_Y + 1; y++) {
                    for (int x = 0; x <= BOARD_SIZE_X + 1; x++) {
                        // Cells are filled edge to edge with no outline, and each Color is
                        // disposed right after use.
                        if (board[x][y] != null) {
                            color = new Color(gc.getDevice(), board[x][y].getColor());
                            gc.setForeground(color);
                            gc.setBackground(color);
                            gc.fillRectangle(x * size, y * size, size, size);
                            color.dispose();
                        } else {
                            color = new Color(gc.getDevice(), new RGB(0, 0, 0));
                            gc.setForeground(color);
                            gc.setBackground(color);
                            gc.fillRectangle(x * size, y * size, size, size);
                            color.dispose();
                        }

                    }
                }
            }
        });
    }

    /**
     * Setzt das Spielfeld welches für die Anzeige gelesen wird.
     * 
     * @param board
     *            Feld
     */
    public void setBoard(final AbstractShape board[][]) {
        this.board = board;
    }

}
