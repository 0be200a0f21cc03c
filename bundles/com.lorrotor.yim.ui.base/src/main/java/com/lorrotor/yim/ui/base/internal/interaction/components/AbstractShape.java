package com.lorrotor.yim.ui.base.internal.interaction.components;

import org.eclipse.swt.graphics.RGB;

/**
 * Each piece is four blocks given as offsets from the top-left position, with one layout per
 * rotation state 0 to 3.
 */
public abstract class AbstractShape {

	/** Gibt den Richtungsmodus an (0-3). */
	private int rotation = 0;

	/** Beschreibt die Verteilung der Blöcke in X-Koordinaten in allen
	 * 4 Zuständen */
	protected int[][] koordX;
	/** Beschreibt die Verteilung der Blöcke in Y-Koordinaten in allen
	 * 4 Zuständen */
	protected int[][] koordY;
	/** Beschreibt die verschiedenen Breiten des Bausteines in den einzelnen
	 * Drehungen */
	protected int[] width;
	/** Beschreibt die verschiedenen Höhen des Bausteines in den einzelnen
	 * Drehungen */
	protected int[] height;

	/** Posiion der oberen linken Ecke des Bausteines */
	private int posX;

	/** Posiion der oberen linken Ecke des Bausteines */
	private int posY;

	public AbstractShape() {
		// The arrays are indexed [block][rotation]. They must exist before initShape runs, because
		// subclasses fill them from it while their own field initialisers have not run yet.
		koordX = new int[4][4];
		koordY = new int[4][4];
		width = new int[4];
		height = new int[4];
		initShape();
	}

	/** Initialisiert die einzelnen Bausteine */
	protected abstract void initShape();

	/**
	 * Gibt die 4 Bausteinkoordinaten des aktuellen Blockes aus
	 * 
	 * @return int[][] Index 0 gibt die gewünschte Koordinate (x=0 y=1) an |
	 *         Index 1 gibt an welcher Block angesprochen werden soll.
	 */
	public int[][] getBlockPos() {
		// The result is indexed [axis][block]: row 0 holds the x offsets and row 1 the y offsets.
		int position[][] = new int[2][4];
		position[0][0] = koordX[0][rotation];
		position[1][0] = koordY[0][rotation];

		position[0][1] = koordX[1][rotation];
		position[1][1] = koordY[1][rotation];

		position[0][2] = koordX[2][rotation];
		position[1][2] = koordY[2][rotation];

		position[0][3] = koordX[3][rotation];
		position[1][3] = koordY[3][rotation];
		return position;
	}

	/** Setzt die Position des Bausteines im Feld */
	public void setPos(final int x, final int y) {
		posX = x;
		posY = y;
	}

	/** Gibt die aktuelle Position des Bausteines aus */
	public int[] getPos() {
		// A new array is made on each call, so a caller changing it does not move the piece.
		final int[] pos = new int[2];
		pos[0] = posX;
		pos[1] = posY;
		return pos;
	}

	/** Gibt die aktuelle Breite zurück */
	public int getWidth() {
		return width[rotation];
	}

	/** Gibt die aktuelle Höhe zurück */
	public int getHeight() {
		return height[rotation];
	}

	/** Setzt das Teil eine Drehung nach links */
	public void rotateLeft() {
		// Wraps from 0 to 3 so the rotation stays a valid index into the four states.
		if (rotation == 0)
			rotation = 3;
		else
			rotation--;
	}

	/** Setze das Teil ein Drehung nach rechts */
	public void rotateRight() {
		if (rotation == 3)
			rotation = 0;
		else
			rotation++;
	}

	/** Setze die Rotation auf den Normalzustand zurück. */
	public void resetRotation() {
		rotation = 0;
	}

	/** Setzt die Rotation auf den Wert, der mit übergeben wurde. */
	public void setRotation(final int x) {
		// The value is taken unchecked; anything outside 0 to 3 makes the getters throw
		// ArrayIndexOutOfBoundsException.
		rotation = x;
	}

	/** Gibt die aktuelle Rotation aus. */
	public int getRotation() {
		return rotation;
	}

	/** Ermittelt die Blockfarbe */
	public abstract RGB getColor();

}
