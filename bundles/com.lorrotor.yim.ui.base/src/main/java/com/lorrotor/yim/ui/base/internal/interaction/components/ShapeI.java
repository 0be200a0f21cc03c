/*
 * Defines the straight piece by filling the tables that AbstractShape reads through its current
 * rotation. koordX and koordY are indexed as [block][rotation] and give cell offsets from the
 * top-left position. The width and height arrays give the bounding box for each rotation.
 * Rotations 0 and 2 are a vertical column, and rotations 1 and 3 are a horizontal row.
 */
package com.lorrotor.yim.ui.base.internal.interaction.components;

import java.awt.Color;

import org.eclipse.swt.graphics.RGB;

public class ShapeI extends AbstractShape {

	/**
	 * Runs from the AbstractShape constructor before any subclass field initialisers, so it may
	 * only write the inherited arrays.
	 */
	@Override
	protected void initShape() {
		// Stein I
		// ----
		//
		// Settings for state 0
		koordX[0][0] = 0;
		koordY[0][0] = 0;

		koordX[1][0] = 0;
		koordY[1][0] = 1;

		koordX[2][0] = 0;
		koordY[2][0] = 2;

		koordX[3][0] = 0;
		koordY[3][0] = 3;

		width[0] = 1;
		height[0] = 4;

		// Settings for state 1
		koordX[0][1] = 0;
		koordY[0][1] = 0;

		koordX[1][1] = 1;
		koordY[1][1] = 0;

		koordX[2][1] = 2;
		koordY[2][1] = 0;

		koordX[3][1] = 3;
		koordY[3][1] = 0;

		width[1] = 4;
		height[1] = 1;

		// Settings for state 2
		koordX[0][2] = 0;
		koordY[0][2] = 0;

		koordX[1][2] = 0;
		koordY[1][2] = 1;

		koordX[2][2] = 0;
		koordY[2][2] = 2;

		koordX[3][2] = 0;
		koordY[3][2] = 3;

		width[2] = 1;
		height[2] = 4;

		// Settings for state 3
		koordX[0][3] = 0;
		koordY[0][3] = 0;

		koordX[1][3] = 1;
		koordY[1][3] = 0;

		koordX[2][3] = 2;
		koordY[2][3] = 0;

		koordX[3][3] = 3;
		koordY[3][3] = 0;

		width[3] = 4;
		height[3] = 1;
	}

	/**
	 * Copies the AWT magenta components into a new SWT RGB on every call.
	 */
	@Override
	public RGB getColor() {
		java.awt.Color baseColor = Color.magenta;
		return new RGB(baseColor.getRed(), baseColor.getGreen(), baseColor
				.getBlue());
	}

}
