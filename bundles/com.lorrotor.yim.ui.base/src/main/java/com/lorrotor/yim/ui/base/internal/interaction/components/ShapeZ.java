/*
 * Defines the Z piece, which mirrors the S piece. States 0 and 2 share the vertical cells (1,0),
 * (1,1), (0,1) and (0,2). States 1 and 3 share the horizontal cells (0,0), (1,0), (1,1) and (2,1).
 * Those horizontal cells match the sketch, and two rotation steps return the same footprint.
 */
package com.lorrotor.yim.ui.base.internal.interaction.components;

import java.awt.Color;

import org.eclipse.swt.graphics.RGB;

public class ShapeZ extends AbstractShape {

	@Override
	protected void initShape() {
		// Stein Z
		// --
		//  --
		//
		// Settings for state 0

		koordX[0][0] = 1;
		koordY[0][0] = 0;

		koordX[1][0] = 1;
		koordY[1][0] = 1;

		koordX[2][0] = 0;
		koordY[2][0] = 1;

		koordX[3][0] = 0;
		koordY[3][0] = 2;

		width[0] = 2;
		height[0] = 3;

		// Settings for state 1
		koordX[0][1] = 0;
		koordY[0][1] = 0;

		koordX[1][1] = 1;
		koordY[1][1] = 0;

		koordX[2][1] = 1;
		koordY[2][1] = 1;

		koordX[3][1] = 2;
		koordY[3][1] = 1;

		width[1] = 3;
		height[1] = 2;

		// Settings for state 2
		koordX[0][2] = 1;
		koordY[0][2] = 0;

		koordX[1][2] = 1;
		koordY[1][2] = 1;

		koordX[2][2] = 0;
		koordY[2][2] = 1;

		koordX[3][2] = 0;
		koordY[3][2] = 2;

		width[2] = 2;
		height[2] = 3;

		// Settings for state 3
		koordX[0][3] = 0;
		koordY[0][3] = 0;

		koordX[1][3] = 1;
		koordY[1][3] = 0;

		koordX[2][3] = 1;
		koordY[2][3] = 1;

		koordX[3][3] = 2;
		koordY[3][3] = 1;

		width[3] = 3;
		height[3] = 2;
	}
	
	/**
	 * Copies the AWT pink components into a new SWT RGB on every call.
	 */
	@Override
	public RGB getColor() {
		java.awt.Color baseColor = Color.pink;
		return new RGB(baseColor.getRed(), baseColor.getGreen(), baseColor
				.getBlue());
	}

}
