/*
 * Paints a 10 by 20 grid of cells from a shape array indexed [x][y]: occupied cells get the
 * shape's color, empty cells are black. A dimmed panel with a status message chosen by game.state
 * goes over the grid, and a white outline goes around the field. All drawing happens in the paint
 * listener registered in the constructor, which draws nothing until setBoard has supplied an
 * array. getSize is overridden to return UI_SIZE, so the block size comes from that constant
 * rather than from the widget's real bounds.
 */
package com.lorrotor.yim.ui.base.internal.interaction;

import com.lorrotor.yim.ui.base.internal.interaction.components.AbstractShape;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Grafische Anzeigefläche für das Spielfeld
 */
public class Playground extends Composite {

	public static final Point UI_SIZE = new Point(206, 400);

	/**
	 * Breite des Feldes
	 */
	public int sizeX;

	/**
	 * Höhe des Feldes
	 */
	public int sizeY;

	/**
	 * Originalfeld
	 */
	AbstractShape[][] board;

	/**
	 * Konstruktor für das Spielfeld
	 * 
	 * @param parent SWT Element
	 * @param game Referenz auf das Hauptspiel
	 */
	public Playground(Composite parent, final Grgevf game) {
		super(parent, SWT.NONE);
		setSize(UI_SIZE);

		// Grid dimensions read by the paint loop; the array passed to setBoard must be at least
		// sizeX by sizeY or painting throws an index exception.
		sizeX = 10;
		sizeY = 20;

		this.addListener(SWT.Paint, new Listener() {
			public void handleEvent(Event event) {
				if (board == null) {// Nicht anzeigen wenn nicht verfügbar
									// (wird gesetzt)
					return;
				}

				GC gc = event.gc;
				Color color = null;
				Point windowsize = getSize();

				// Blockgröße
				int block_size;

				// With getSize fixed at 206x400, 2 * 400 <= 206 fails, so block_size = 206 / 4 =
				// 51, which the cap below lowers to 20.
				if (2 * windowsize.y <= windowsize.x) {// Breite ist größer als
														// Hoehe
					block_size = windowsize.y / 4;
				} else {
					block_size = windowsize.x / 4;
				}
				// At 20 pixels, 20 rows take exactly 400 pixels, the reported height.
				if (block_size > 20) {
					block_size = 20;
				}

				for (int y = 0; y < sizeY; y++) {
					for (int x = 0; x < sizeX; x++) {
						if (board[x][y] != null) {
							// A fresh Color is built for every cell and disposed right after
							// drawing, since SWT colors hold native resources.
							color = new Color(gc.getDevice(), board[x][y].getColor());
							gc.setForeground(color);
							gc.setBackground(color);
							gc.drawRectangle(x * block_size, y * block_size, block_size, block_size);
							gc.fillRectangle(x * block_size + 1, y * block_size + 1, block_size - 2, block_size - 2);

							color.dispose();
						} else {
							color = new Color(gc.getDevice(), new RGB(0, 0, 0));
							gc.setForeground(color);
							gc.setBackground(color);
							gc.drawRectangle(x * block_size, y * block_size, block_size, block_size);
							gc.fillRectangle(x * block_size + 1, y * block_size + 1, block_size - 2, block_size - 2);

							color.dispose();
						}
					}
				}

				// Halbtransparente Überlagerung mit Statustext
				if (game.state == 1) {
					// State 1 shows "Paused", state 0 and state 3 show their own messages below,
					// and any other state value draws no overlay.
					Color black = new Color(gc.getDevice(), new RGB(0, 0, 0));
					gc.setForeground(black);
					gc.setBackground(black);
					// Alpha 128 makes the black fill half-transparent over the cells; alpha goes
					// back to 255 so the text and the final outline draw opaque.
					gc.setAlpha(128);
					gc.fillRectangle(0, 0, block_size * sizeX, block_size * sizeY);
					gc.setAlpha(255);

					color = new Color(gc.getDevice(), new RGB(255, 0, 0));
					gc.setForeground(color);
					gc.setFont(JFaceResources.getBannerFont());

					gc.drawString("Paused", (int) (3.5 * block_size), (int) (9.5 * block_size));

					color.dispose();
					black.dispose();

				} else if (game.state == 0) {
					Color black = new Color(gc.getDevice(), new RGB(0, 0, 0));
					gc.setForeground(black);
					gc.setBackground(black);
					gc.setAlpha(128);
					gc.fillRectangle(0, 0, block_size * sizeX, block_size * sizeY);
					gc.setAlpha(255);

					color = new Color(gc.getDevice(), new RGB(0, 255, 255));
					gc.setForeground(color);
					gc.setFont(JFaceResources.getBannerFont());

					gc.drawString("Press 'S' to start", (int) (1 * block_size), (int) (9.5 * block_size));

					color.dispose();
					black.dispose();

				} else if (game.state == 3) {
					Color black = new Color(gc.getDevice(), new RGB(0, 0, 0));
					gc.setForeground(black);
					gc.setBackground(black);
					gc.setAlpha(128);
					gc.fillRectangle(0, 0, block_size * sizeX, block_size * sizeY);
					gc.setAlpha(255);

					color = new Color(gc.getDevice(), new RGB(255, 0, 0));
					gc.setForeground(color);
					gc.setFont(JFaceResources.getBannerFont());

					gc.drawString("GAME OVER", (int) (2 * block_size), (int) (9.5 * block_size));

					color.dispose();
					black.dispose();
				}

				// The white outline is drawn last so it stays above any overlay; at the capped
				// block size it spans 200x400.
				color = new Color(gc.getDevice(), new RGB(255, 255, 255));

				gc.setForeground(color);
				gc.setBackground(color);

				gc.drawRectangle(0, 0, block_size * sizeX, block_size * sizeY);

				color.dispose();

			}
		});

	}

	/**
	 * Setzt das Spielfeld für die Anzeige
	 * 
	 * @param board
	 */
	public void setBoard(final AbstractShape board[][]) {
		// Keeps the caller's array reference, so later changes to that array appear on the next
		// repaint without calling this again.
		this.board = board;
	}

	/** {@inheritDoc} */
	@Override
	public Point getSize() {
		return UI_SIZE;
	}

}
