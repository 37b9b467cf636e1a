package com.melviza.lcd.awt;

import com.melviza.lcd.LCDCharacter;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * One character cell of an {@link LCDDisplay}. The cell is cellWidth by
 * cellHeight LCD pixels, each pixelWidth by pixelHeight screen pixels, apart
 * by the pixel spacings, inside its borders. It shows an {@link LCDCharacter};
 * changing one of its pixels leaves the character set untouched.
 */
public class LCDCell extends JComponent {

	/** The underline of a new cell: none. */
	public static final int DEFAULT_UNDERLINE = 0;

	private LCDCharacter character;

	private Color cellBackgroundColor, pixelOnColor, pixelOffColor,
			backlitBackgroundColor, backlitPixelOnColor, backlitPixelOffColor;

	private int cellWidth, cellHeight, pixelWidth, pixelHeight, topBorder,
			bottomBorder, leftBorder, rightBorder, horizontalPixelSpacing,
			verticalPixelSpacing, contrast = LCDDisplay.DEFAULT_CONTRAST;

	// also changed by the cursor thread
	private volatile int underline;

	private volatile boolean inverted;

	private boolean backlight, shadow, isBean = true;

	/**
	 * Normal constructor. The cell shows a blank character.
	 * 
	 * @param cellWidth the number of horizontal LCD pixels
	 * @param cellHeight the number of vertical LCD pixels
	 * @param pixelWidth the width of an LCD pixel in pixels
	 * @param pixelHeight the height of an LCD pixel in pixels
	 * @param topBorder the number of blank pixels above the LCD pixels
	 * @param bottomBorder the number of blank pixels below the LCD pixels
	 * @param leftBorder the number of blank pixels left of the LCD pixels
	 * @param rightBorder the number of blank pixels right of the LCD pixels
	 * @param horizontalPixelSpacing the blank pixels between two LCD pixels
	 * of a row
	 * @param verticalPixelSpacing the blank pixels between two LCD pixels of
	 * a column
	 * @param inverted whether lit and unlit pixels are swapped
	 * @param underline non-zero to light the bottom row of LCD pixels
	 * @param backlight whether the backlight is on
	 * @param shadow whether lit pixels cast a shadow
	 * @param cellBackgroundColor the color of the background
	 * @param pixelOnColor the color of a lit pixel
	 * @param pixelOffColor the color of an unlit pixel
	 * @param backlitBackgroundColor the color of the background when the
	 * backlight is on
	 * @param backlitPixelOnColor the color of a lit pixel when the backlight
	 * is on
	 * @param backlitPixelOffColor the color of an unlit pixel when the
	 * backlight is on
	 */
	public LCDCell(int cellWidth, int cellHeight, int pixelWidth,
			int pixelHeight, int topBorder, int bottomBorder, int leftBorder,
			int rightBorder, int horizontalPixelSpacing,
			int verticalPixelSpacing, boolean inverted, int underline,
			boolean backlight, boolean shadow, Color cellBackgroundColor,
			Color pixelOnColor, Color pixelOffColor,
			Color backlitBackgroundColor, Color backlitPixelOnColor,
			Color backlitPixelOffColor) {
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		this.pixelWidth = pixelWidth;
		this.pixelHeight = pixelHeight;
		this.topBorder = topBorder;
		this.bottomBorder = bottomBorder;
		this.leftBorder = leftBorder;
		this.rightBorder = rightBorder;
		this.horizontalPixelSpacing = horizontalPixelSpacing;
		this.verticalPixelSpacing = verticalPixelSpacing;
		this.inverted = inverted;
		this.underline = underline;
		this.backlight = backlight;
		this.shadow = shadow;
		this.cellBackgroundColor = cellBackgroundColor;
		this.pixelOnColor = pixelOnColor;
		this.pixelOffColor = pixelOffColor;
		this.backlitBackgroundColor = backlitBackgroundColor;
		this.backlitPixelOnColor = backlitPixelOnColor;
		this.backlitPixelOffColor = backlitPixelOffColor;
		setOpaque(true);
		changed(null, null, null);
	}

	/**
	 * Copy constructor: a cell with the same settings and character.
	 * 
	 * @param cell the cell to copy
	 */
	public LCDCell(LCDCell cell) {
		this(cell.cellWidth, cell.cellHeight, cell.pixelWidth,
			cell.pixelHeight, cell.topBorder, cell.bottomBorder,
			cell.leftBorder, cell.rightBorder, cell.horizontalPixelSpacing,
			cell.verticalPixelSpacing, cell.inverted, cell.underline,
			cell.backlight, cell.shadow, cell.cellBackgroundColor,
			cell.pixelOnColor, cell.pixelOffColor, cell.backlitBackgroundColor,
			cell.backlitPixelOnColor, cell.backlitPixelOffColor);
		contrast = cell.contrast;
		isBean = cell.isBean;
		character = cell.character;
	}

	/**
	 * Give the cell its size, repaint it and, as a bean, fire the change.
	 * 
	 * @param name the property name, null for none
	 * @param oldValue the old value
	 * @param newValue the new value
	 */
	private void changed(String name, Object oldValue, Object newValue) {
		setSize(leftBorder + rightBorder + cellWidth * pixelWidth +
				(cellWidth - 1) * horizontalPixelSpacing,
			topBorder + bottomBorder + cellHeight * pixelHeight +
				(cellHeight - 1) * verticalPixelSpacing);
		repaint();
		if (isBean && (name != null))
			firePropertyChange(name, oldValue, newValue);
	}

	/**
	 * Mix two colors.
	 * 
	 * @param from the color at ratio 0
	 * @param to the color at ratio 1
	 * @param ratio how far from goes towards to, from 0 to 1
	 * @return the mixed color
	 */
	private static Color mix(Color from, Color to, float ratio) {
		return new Color(
			Math.round(from.getRed() + (to.getRed() - from.getRed()) * ratio),
			Math.round(from.getGreen() + (to.getGreen() - from.getGreen()) * ratio),
			Math.round(from.getBlue() + (to.getBlue() - from.getBlue()) * ratio));
	}

	/**
	 * Paint the background, the unlit pixels, the shadows of the lit pixels
	 * and the lit pixels.
	 * 
	 * @param g the graphics to paint with
	 */
	protected void paintComponent(Graphics g) {
		Color back = backlight ? backlitBackgroundColor : cellBackgroundColor;
		Color on = backlight ? backlitPixelOnColor : pixelOnColor;
		Color off = mix(backlight ? backlitPixelOffColor : pixelOffColor, on,
			Math.max(0, Math.min(16, contrast)) / 16f);
		g.setColor(back);
		g.fillRect(0, 0, getWidth(), getHeight());
		for (int pass = 0; pass < 3; pass++)
			for (int row = 0; row < cellHeight; row++)
				for (int col = 0; col < cellWidth; col++) {
					boolean lit = (getLCDPixel(col, row) != inverted) ||
						((underline != 0) && (row == cellHeight - 1));
					// pass 0 paints the unlit pixels, 1 the shadows, 2 the lit ones
					if (((pass == 0) == lit) || ((pass == 1) && !shadow))
						continue;
					int shift = (pass == 1) ? 1 : 0;
					g.setColor((pass == 0) ? off :
						(pass == 1) ? mix(on, back, 0.5f) : on);
					g.fillRect(
						leftBorder + col * (pixelWidth + horizontalPixelSpacing) + shift,
						topBorder + row * (pixelHeight + verticalPixelSpacing) + shift,
						pixelWidth, pixelHeight);
				}
	}

	/** Blank the cell. */
	public void clearCell() {
		setCurrentLCDCharacter(null);
	}

	/** Get the height, in LCD pixels. */
	public int getCellHeight() {
		return cellHeight;
	}

	/** Get the width, in LCD pixels. */
	public int getCellWidth() {
		return cellWidth;
	}

	/** Get the character shown (null when blank), with its changed pixels. */
	public LCDCharacter getCurrentLCDCharacter() {
		return character;
	}

	/** Get whether lit and unlit pixels are swapped. */
	public boolean getInverted() {
		return inverted;
	}

	/**
	 * Determine whether an LCD pixel of the character shown is set,
	 * regardless of inversion and underline.
	 * 
	 * @param col the column number
	 * @param row the row number
	 * @return whether the pixel is set
	 */
	public boolean getLCDPixel(int col, int row) {
		if ((character == null) || (col < 0) || (row < 0) ||
			(col >= character.getWidth()))
			return false;
		return ((character.getScanLine(row) >>
			(character.getWidth() - 1 - col)) & 1) != 0;
	}

	/** Get the underline, 0 for none. */
	public int getUnderline() {
		return underline;
	}

	/** Set whether the backlight is on. */
	public void setBacklight(boolean value) {
		boolean old = backlight;
		backlight = value;
		changed("backlight", old, value);
	}

	/** Set the background color when the backlight is on. */
	public void setBacklitBackgroundColor(Color value) {
		Color old = backlitBackgroundColor;
		backlitBackgroundColor = value;
		changed("backlitBackgroundColor", old, value);
	}

	/** Set the unlit pixel color when the backlight is on. */
	public void setBacklitPixelOffColor(Color value) {
		Color old = backlitPixelOffColor;
		backlitPixelOffColor = value;
		changed("backlitPixelOffColor", old, value);
	}

	/** Set the lit pixel color when the backlight is on. */
	public void setBacklitPixelOnColor(Color value) {
		Color old = backlitPixelOnColor;
		backlitPixelOnColor = value;
		changed("backlitPixelOnColor", old, value);
	}

	/** Set the bottom border in pixels. */
	public void setBottomBorder(int value) {
		int old = bottomBorder;
		bottomBorder = value;
		changed("bottomBorder", old, value);
	}

	/** Set the background color. */
	public void setCellBackgroundColor(Color value) {
		Color old = cellBackgroundColor;
		cellBackgroundColor = value;
		changed("cellBackgroundColor", old, value);
	}

	/** Set the height, in LCD pixels. */
	public void setCellHeight(int value) {
		int old = cellHeight;
		cellHeight = value;
		changed("cellHeight", old, value);
	}

	/** Set the width, in LCD pixels. */
	public void setCellWidth(int value) {
		int old = cellWidth;
		cellWidth = value;
		changed("cellWidth", old, value);
	}

	/**
	 * Set the contrast, from 0 to 16: unlit pixels are darkened towards the
	 * lit color by contrast/16.
	 *
	 * @param value the new contrast
	 */
	public void setContrast(int value) {
		int old = contrast;
		contrast = value;
		changed("contrast", old, value);
	}

	/** Set the character shown, null for a blank cell. */
	public void setCurrentLCDCharacter(LCDCharacter value) {
		LCDCharacter old = character;
		character = value;
		changed("currentLCDCharacter", old, value);
	}

	/** Set the horizontal spacing between LCD pixels, in pixels. */
	public void setHorizontalPixelSpacing(int value) {
		int old = horizontalPixelSpacing;
		horizontalPixelSpacing = value;
		changed("horizontalPixelSpacing", old, value);
	}

	/** Set whether lit and unlit pixels are swapped. */
	public void setInverted(boolean value) {
		boolean old = inverted;
		inverted = value;
		changed("inverted", old, value);
	}

	/** Set whether the class behaves as a bean. */
	public void setIsBean(boolean value) {
		isBean = value;
	}

	/**
	 * Set or clear an LCD pixel of this cell alone: the cell then shows a
	 * changed copy of its character.
	 * 
	 * @param col the column number
	 * @param row the row number
	 * @param on whether the pixel is set
	 */
	public void setLCDPixel(int col, int row, boolean on) {
		if ((col < 0) || (col >= cellWidth) || (row < 0) || (row >= cellHeight))
			return;
		LCDCharacter copy = new LCDCharacter(
			(character == null) ? ' ' : character.getCharacter(),
			cellWidth, cellHeight);
		for (int r = 0; r < cellHeight; r++)
			for (int c = 0; c < cellWidth; c++)
				if (((r == row) && (c == col)) ? on : getLCDPixel(c, r))
					copy.setScanLine(r,
						copy.getScanLine(r) | (1 << (cellWidth - 1 - c)));
		setCurrentLCDCharacter(copy);
	}

	/** Set the left border in pixels. */
	public void setLeftBorder(int value) {
		int old = leftBorder;
		leftBorder = value;
		changed("leftBorder", old, value);
	}

	/** Set the height of an LCD pixel in pixels. */
	public void setPixelHeight(int value) {
		int old = pixelHeight;
		pixelHeight = value;
		changed("pixelHeight", old, value);
	}

	/** Set the unlit pixel color. */
	public void setPixelOffColor(Color value) {
		Color old = pixelOffColor;
		pixelOffColor = value;
		changed("pixelOffColor", old, value);
	}

	/** Set the lit pixel color. */
	public void setPixelOnColor(Color value) {
		Color old = pixelOnColor;
		pixelOnColor = value;
		changed("pixelOnColor", old, value);
	}

	/** Set the width of an LCD pixel in pixels. */
	public void setPixelWidth(int value) {
		int old = pixelWidth;
		pixelWidth = value;
		changed("pixelWidth", old, value);
	}

	/** Set the right border in pixels. */
	public void setRightBorder(int value) {
		int old = rightBorder;
		rightBorder = value;
		changed("rightBorder", old, value);
	}

	/** Set whether lit pixels cast a shadow. */
	public void setShadow(boolean value) {
		boolean old = shadow;
		shadow = value;
		changed("shadow", old, value);
	}

	/** Set the top border in pixels. */
	public void setTopBorder(int value) {
		int old = topBorder;
		topBorder = value;
		changed("topBorder", old, value);
	}

	/** Set the underline: non-zero lights the bottom row of LCD pixels. */
	public void setUnderline(int value) {
		int old = underline;
		underline = value;
		changed("underline", old, value);
	}

	/** Set the vertical spacing between LCD pixels, in pixels. */
	public void setVerticalPixelSpacing(int value) {
		int old = verticalPixelSpacing;
		verticalPixelSpacing = value;
		changed("verticalPixelSpacing", old, value);
	}
}
