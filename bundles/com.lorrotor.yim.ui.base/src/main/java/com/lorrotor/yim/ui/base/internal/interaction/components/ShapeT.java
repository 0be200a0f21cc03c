/*
 * Defines the T piece, whose four states are all different. State 0 is a row at y 0 with the stem
 * below the middle at (1,1). State 2 is a row at y 1 with the stem above it at (1,0). States 1 and
 * 3 are columns with the stem to the left or right.
 */
package com.lorrotor.yim.ui.base.internal.interaction.components;

import java.awt.Color;

import org.eclipse.swt.graphics.RGB;

public class ShapeT extends AbstractShape {

	@Override
	protected void initShape() {
		// Stein T
		//  -
		// ---
		//
		// Settings for state 0
		koordX[0][0] = 0;
		koordY[0][0] = 0;

		koordX[1][0] = 1;
		koordY[1][0] = 0;

		koordX[2][0] = 2;
		koordY[2][0] = 0;

		koordX[3][0] = 1;
		koordY[3][0] = 1;

		width[0] = 3;
		height[0] = 2;

		// Settings for state 1
		koordX[0][1] = 1;
		koordY[0][1] = 0;

		koordX[1][1] = 1;
		koordY[1][1] = 1;

		koordX[2][1] = 1;
		koordY[2][1] = 2;

		koordX[3][1] = 0;
		koordY[3][1] = 1;

		width[1] = 2;
		height[1] = 3;

		// Settings for state 2
		koordX[0][2] = 0;
		koordY[0][2] = 1;

		koordX[1][2] = 1;
		koordY[1][2] = 0;

		koordX[2][2] = 1;
		koordY[2][2] = 1;

		koordX[3][2] = 2;
		koordY[3][2] = 1;

		width[2] = 3;
		height[2] = 2;

		// Settings for state 3
		koordX[0][3] = 0;
		koordY[0][3] = 0;

		koordX[1][3] = 0;
		koordY[1][3] = 1;

		koordX[2][3] = 0;
		koordY[2][3] = 2;

		koordX[3][3] = 1;
		koordY[3][3] = 1;

		width[3] = 2;
		height[3] = 3;

	}

	/**
	 * Copies the AWT cyan components into a new SWT RGB on every call.
	 */
	@Override
	public RGB getColor() {
		java.awt.Color baseColor = Color.cyan;
		return new RGB(baseColor.getRed(), baseColor.getGreen(), baseColor
				.getBlue());
	}

}
