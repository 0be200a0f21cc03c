/*
 * Defines the square piece. All four states hold the same 2 by 2 cells, so rotating changes the
 * rotation index but not the cells, and getWidth and getHeight return 2 in every state. The states
 * are still filled out, because getBlockPos, getWidth and getHeight index every table by the
 * current rotation.
 */
package com.lorrotor.yim.ui.base.internal.interaction.components;

import java.awt.Color;

import org.eclipse.swt.graphics.RGB;

public class ShapeSquare extends AbstractShape {

	@Override
	protected void initShape() {
		// Stein QUADRAT
		//--
		//--
		//
		// Settings for state 0
		koordX[0][0] = 0;
		koordY[0][0] = 0;

		koordX[1][0] = 1;
		koordY[1][0] = 0;

		koordX[2][0] = 0;
		koordY[2][0] = 1;

		koordX[3][0] = 1;
		koordY[3][0] = 1;

		width[0] = 2;
		height[0] = 2;

		// Settings for state 1
		koordX[0][1] = 0;
		koordY[0][1] = 0;

		koordX[1][1] = 1;
		koordY[1][1] = 0;

		koordX[2][1] = 0;
		koordY[2][1] = 1;

		koordX[3][1] = 1;
		koordY[3][1] = 1;

		width[1] = 2;
		height[1] = 2;

		// Settings for state 2
		koordX[0][2] = 0;
		koordY[0][2] = 0;

		koordX[1][2] = 1;
		koordY[1][2] = 0;

		koordX[2][2] = 0;
		koordY[2][2] = 1;

		koordX[3][2] = 1;
		koordY[3][2] = 1;

		width[2] = 2;
		height[2] = 2;

		// Settings for state 3
		koordX[0][3] = 0;
		koordY[0][3] = 0;

		koordX[1][3] = 1;
		koordY[1][3] = 0;

		koordX[2][3] = 0;
		koordY[2][3] = 1;

		koordX[3][3] = 1;
		koordY[3][3] = 1;

		width[3] = 2;
		height[3] = 2;
	}

	/**
	 * Copies the AWT red components into a new SWT RGB on every call.
	 */
	@Override
	public RGB getColor() {
		java.awt.Color baseColor = Color.red;
		return new RGB(baseColor.getRed(), baseColor.getGreen(), baseColor
				.getBlue());
	}

}
