package com.melviza.lcd.awt;

import com.melviza.lcd.DefaultLCDCharacterSet;
import com.melviza.lcd.LCDCharacterSet;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JPanel;

public class LCDDisplay extends JPanel {

	/**
	 * Normal constructor.
	 * 
	 * @param displayWidth the number of horizontal cells
	 * @param displayHeight the number of vertical cells
	 */
	public LCDDisplay(int displayWidth, int displayHeight) {
		this(displayWidth, displayHeight, DEFAULT_CELL_PIXEL_WIDTH,
				DEFAULT_CELL_PIXEL_HEIGHT, DEFAULT_CELL_HORIZONTAL_PIXEL_SPACING,
				DEFAULT_CELL_VERTICAL_PIXEL_SPACING, DEFAULT_CELL_TOP_BORDER,
				DEFAULT_CELL_BOTTOM_BORDER, DEFAULT_CELL_LEFT_BORDER,
				DEFAULT_CELL_RIGHT_BORDER, DEFAULT_DISPLAY_TOP_BORDER,
				DEFAULT_DISPLAY_BOTTOM_BORDER, DEFAULT_DISPLAY_LEFT_BORDER,
				DEFAULT_DISPLAY_RIGHT_BORDER, DEFAULT_INSERT,
				DEFAULT_CELL_BACKGROUND_COLOR, DEFAULT_CELL_PIXEL_ON_COLOR,
				DEFAULT_CELL_PIXEL_OFF_COLOR, DEFAULT_BACKLIT_BACKGROUND_COLOR,
				DEFAULT_BACKLIT_PIXEL_ON_COLOR, DEFAULT_BACKLIT_PIXEL_OFF_COLOR);
	}

	/**
	 * Normal constructor.
	 * 
	 * @param displayWidth the number of horizontal cells
	 * @param displayHeight the number of vertical cells
	 * @param cellPixelWidth the number of horizontal pixels in a cell
	 * @param cellPixelHeight the number of vertical pixels in a cell
	 * @param cellHorizontalPixelSpacing the blank pixels between each horizontal
	 * pixel in the cell
	 * @param cellVerticalPixelSpacing the blank pixels between each vertical
	 * pixel in the cell
	 * @param cellTopBorder the number of blank pixels above the cell
	 * @param cellBottomBorder the number of blank pixels below the cell
	 * @param cellLeftBorder the number of blank pixels to the left of the cell
	 * @param cellRightBorder the number of blank pixels to the right of the cell
	 * @param displayTopBorder the blank space above the entire display
	 * @param displayBottomBorder the blank space below the entire display
	 * @param displayLeftBorder the blank space to the left of the entire
	 * display
	 * @param displayRightBorder the blank space to the right of the entire
	 * display
	 * @param insert whether the display starts in insert mode or overwrite mode
	 */
	public LCDDisplay(int displayWidth, int displayHeight,
			int cellPixelWidth, int cellPixelHeight,
			int cellHorizontalPixelSpacing, int cellVerticalPixelSpacing,
			int cellTopBorder, int cellBottomBorder, int cellLeftBorder,
			int cellRightBorder, int displayTopBorder, int displayBottomBorder,
			int displayLeftBorder, int displayRightBorder, boolean insert) {
		this(displayWidth, displayHeight, cellPixelWidth, cellPixelHeight,
			cellHorizontalPixelSpacing, cellVerticalPixelSpacing,
			cellTopBorder, cellBottomBorder, cellLeftBorder,
			cellRightBorder, displayTopBorder, displayBottomBorder,
			displayLeftBorder, displayRightBorder, insert,
			DEFAULT_CELL_BACKGROUND_COLOR, DEFAULT_CELL_PIXEL_ON_COLOR,
			DEFAULT_CELL_PIXEL_OFF_COLOR, DEFAULT_BACKLIT_BACKGROUND_COLOR,
			DEFAULT_BACKLIT_PIXEL_ON_COLOR, DEFAULT_BACKLIT_PIXEL_OFF_COLOR);
	}

	/**
	 * Normal constructor.
	 * 
	 * @param displayWidth the number of horizontal cells
	 * @param displayHeight the number of vertical cells
	 * @param cellPixelWidth the number of horizontal pixels in a cell
	 * @param cellPixelHeight the number of vertical pixels in a cell
	 * @param cellHorizontalPixelSpacing the blank pixels between each horizontal
	 * pixel in the cell
	 * @param cellVerticalPixelSpacing the blank pixels between each vertical
	 * pixel in the cell
	 * @param cellTopBorder the number of blank pixels above the cell
	 * @param cellBottomBorder the number of blank pixels below the cell
	 * @param cellLeftBorder the number of blank pixels to the left of the cell
	 * @param cellRightBorder the number of blank pixels to the right of the cell
	 * @param displayTopBorder the blank space above the entire display
	 * @param displayBottomBorder the blank space below the entire display
	 * @param displayLeftBorder the blank space to the left of the entire
	 * display
	 * @param displayRightBorder the blank space to the right of the entire
	 * display
	 * @param insert whether the display starts in insert mode or overwrite mode
	 * @param cellBackgroundColor the color of the background of the cell
	 * @param cellPixelOnColor the color of a pixel in the "on" state
	 * @param cellPixelOffColor the color of a pixel in the "off" state
	 * @param backlitBackgroundColor the color of the background of the cell
	 * when the backlight is on
	 * @param backlitPixelOnColor the color of a pixel in the "on" state
	 * when the backlight is on
	 * @param backlitPixelOffColor the color of a pixel in the "off" state
	 * when the backlight is on
	 */
	public LCDDisplay(int displayWidth, int displayHeight,
			int cellPixelWidth, int cellPixelHeight,
			int cellHorizontalPixelSpacing, int cellVerticalPixelSpacing,
			int cellTopBorder, int cellBottomBorder, int cellLeftBorder,
			int cellRightBorder, int displayTopBorder, int displayBottomBorder,
			int displayLeftBorder, int displayRightBorder, boolean insert,
			Color cellBackgroundColor, Color cellPixelOnColor,
			Color cellPixelOffColor, Color backlitBackgroundColor,
			Color backlitPixelOnColor, Color backlitPixelOffColor) {
		this.displayWidth = displayWidth;
		this.displayHeight = displayHeight;
		this.cellBackgroundColor = cellBackgroundColor;
		setBackground(cellBackgroundColor);
		this.cellPixelOnColor = cellPixelOnColor;
		this.cellPixelOffColor = cellPixelOffColor;
		this.backlitBackgroundColor = backlitBackgroundColor;
		this.backlitPixelOnColor = backlitPixelOnColor;
		this.backlitPixelOffColor = backlitPixelOffColor;
		this.cellPixelWidth = cellPixelWidth;
		this.cellPixelHeight = cellPixelHeight;
		this.cellHorizontalPixelSpacing = cellHorizontalPixelSpacing;
		this.cellVerticalPixelSpacing = cellVerticalPixelSpacing;
		this.cursorX = 0;
		this.cursorY = 0;
		this.contrast = DEFAULT_CONTRAST;
		this.cellTopBorder = cellTopBorder;
		this.cellBottomBorder = cellBottomBorder;
		this.cellLeftBorder = cellLeftBorder;
		this.cellRightBorder = cellRightBorder;
		this.displayTopBorder = displayTopBorder;
		this.displayBottomBorder = displayBottomBorder;
		this.displayLeftBorder = displayLeftBorder;
		this.displayRightBorder = displayRightBorder;
		this.cursorBehavior = DEFAULT_CURSOR_BEHAVIOR;
		this.cursorType  = DEFAULT_CURSOR_TYPE;
		this.scrollBehavior = DEFAULT_SCROLL_BEHAVIOR;
		this.crlfBehavior = DEFAULT_CRLF_BEHAVIOR;
		this.insert = insert;
		this.inverted = DEFAULT_INVERSION;
		this.cellShadow = DEFAULT_SHADOW;
		this.backlight = DEFAULT_BACKLIGHT;
		this.lastChar = '\u0000';
		this.characterSet = new DefaultLCDCharacterSet();
		this.cellWidth = this.characterSet.getWidth();
		this.cellHeight = this.characterSet.getHeight();
		this.threadGroup = new ThreadGroup("LCDThreadGroup");
		setLayout(null);
		createCells();
		addCells();
		updateSize();
		// a cursor that follows focus shows only while the display has it
		addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				cursorEnabled = true;
				startCursor();
			}
			public void focusLost(FocusEvent e) {
				cursorEnabled = false;
				if (cursorFollowsFocus)
					stopCursor();
			}
		});
	}

	/**
	 * Simpler constructor.
	 * 
	 * @param displayWidth the number of horizontal cells
	 * @param displayHeight the number of vertical cells
	 * @param cellBackgroundColor the color of the background of the cell
	 * @param cellPixelOnColor the color of a pixel in the "on" state
	 * @param cellPixelOffColor the color of a pixel in the "off" state
	 */
	public LCDDisplay(int displayWidth, int displayHeight,
			Color cellBackgroundColor, Color cellPixelOnColor,
			Color cellPixelOffColor) {
		this(displayWidth, displayHeight, DEFAULT_CELL_PIXEL_WIDTH,
				DEFAULT_CELL_PIXEL_HEIGHT, DEFAULT_CELL_HORIZONTAL_PIXEL_SPACING,
				DEFAULT_CELL_VERTICAL_PIXEL_SPACING, DEFAULT_CELL_TOP_BORDER,
				DEFAULT_CELL_BOTTOM_BORDER, DEFAULT_CELL_LEFT_BORDER,
				DEFAULT_CELL_RIGHT_BORDER, DEFAULT_DISPLAY_TOP_BORDER,
				DEFAULT_DISPLAY_BOTTOM_BORDER, DEFAULT_DISPLAY_LEFT_BORDER,
				DEFAULT_DISPLAY_RIGHT_BORDER, DEFAULT_INSERT,
				cellBackgroundColor, cellPixelOnColor, cellPixelOffColor,
				DEFAULT_BACKLIT_BACKGROUND_COLOR,
				DEFAULT_BACKLIT_PIXEL_ON_COLOR, DEFAULT_BACKLIT_PIXEL_OFF_COLOR);
	}

	/**
	 * Simpler constructor.
	 * 
	 * @param displayWidth the number of horizontal cells
	 * @param displayHeight the number of vertical cells
	 * @param cellBackgroundColor the color of the background of the cell
	 * @param cellPixelOnColor the color of a pixel in the "on" state
	 * @param cellPixelOffColor the color of a pixel in the "off" state
	 * @param backlitBackgroundColor the color of the background of the cell
	 * when the backlight is on
	 * @param backlitPixelOnColor the color of a pixel in the "on" state
	 * when the backlight is on
	 * @param backlitPixelOffColor the color of a pixel in the "off" state
	 * when the backlight is on
	 */
	public LCDDisplay(int displayWidth, int displayHeight,
			Color cellBackgroundColor, Color cellPixelOnColor,
			Color cellPixelOffColor, Color backlitBackgroundColor,
			Color backlitPixelOnColor, Color backlitPixelOffColor) {
		this(displayWidth, displayHeight, DEFAULT_CELL_PIXEL_WIDTH,
				DEFAULT_CELL_PIXEL_HEIGHT, DEFAULT_CELL_HORIZONTAL_PIXEL_SPACING,
				DEFAULT_CELL_VERTICAL_PIXEL_SPACING, DEFAULT_CELL_TOP_BORDER,
				DEFAULT_CELL_BOTTOM_BORDER, DEFAULT_CELL_LEFT_BORDER,
				DEFAULT_CELL_RIGHT_BORDER, DEFAULT_DISPLAY_TOP_BORDER,
				DEFAULT_DISPLAY_BOTTOM_BORDER, DEFAULT_DISPLAY_LEFT_BORDER,
				DEFAULT_DISPLAY_RIGHT_BORDER, DEFAULT_INSERT,
				cellBackgroundColor, cellPixelOnColor, cellPixelOffColor,
				backlitBackgroundColor, backlitPixelOnColor,
				backlitPixelOffColor);
	}

	public static final int DEFAULT_DISPLAY_WIDTH = 16,

	DEFAULT_DISPLAY_HEIGHT = 2,

	// cursor types
	NO_CURSOR = 0, BLOCK_CURSOR = 1, BLINKING_BLOCK_CURSOR = 2,
	UNDERLINE_CURSOR = 3, BLINKING_UNDERLINE_CURSOR = 4,

	// CR/LF behavior
	IGNORE_CR_AND_LF = 0, ENCODE_CR_AS_CRLF_IGNORE_LF = 1,
	ENCODE_LF_AS_CRLF_IGNORE_CR = 2, RESPECT_CR_AND_LF = 3,
	ENCODE_EVERYTHING_AS_CRLF = 4,

	// cursor overflow behavior
	NO_WRAP_CURSOR = 0, // ignore overflow
	WRAP_CURSOR_HORIZONTALLY = 1, // wrap horizontally, ignore vertically
	WRAP_CURSOR_VERTICALLY = 2, // wrap vertically, ignore horizontally
	WRAP_CURSOR_HORIZONTALLY_AND_VERTICALLY = 3, // wrap both, don't notice
													// increment and decrement
	WRAP_CURSOR_HORIZONTALLY_AND_VERTICALLY_WITH_INCREMENT_AND_DECREMENT = 4,

	// scrolling behavior
	NO_SCROLL = 0, // Ignore writing past last row
	VERTICAL_SCROLL = 1, // Scroll characters up one line
	HORIZONTAL_SCROLL = 2; // Scroll characters to the left one
							// position on writing past the last column

	public static final Color DEFAULT_CELL_BACKGROUND_COLOR =
			new Color(165, 170, 140);

	public static final Color DEFAULT_CELL_PIXEL_ON_COLOR =
			new Color(0, 0, 0);

	public static final Color DEFAULT_CELL_PIXEL_OFF_COLOR =
			new Color(160, 165, 135);

	public static boolean DEFAULT_INVERSION = false, DEFAULT_INSERT = false,
			DEFAULT_SHADOW = false;

	public static final int DEFAULT_CURSOR_BEHAVIOR = NO_WRAP_CURSOR,
			DEFAULT_CONTRAST = 1;

	public static final boolean DEFAULT_BACKLIGHT = false;

	public static final Color DEFAULT_BACKLIT_BACKGROUND_COLOR =
			new Color(0, 255, 100);

	public static final Color DEFAULT_BACKLIT_PIXEL_ON_COLOR =
			new Color(0, 0, 0);

	public static final Color DEFAULT_BACKLIT_PIXEL_OFF_COLOR =
			new Color(0, 250, 95);

	public static final int DEFAULT_CELL_PIXEL_WIDTH = 2,
			DEFAULT_CELL_PIXEL_HEIGHT = 3, DEFAULT_CELL_TOP_BORDER = 1,
			DEFAULT_CELL_BOTTOM_BORDER = 1, DEFAULT_CELL_LEFT_BORDER = 1,
			DEFAULT_CELL_RIGHT_BORDER = 1, DEFAULT_CELL_HORIZONTAL_PIXEL_SPACING = 1,
			DEFAULT_CELL_VERTICAL_PIXEL_SPACING = 1;

	public static final boolean DEFAULT_CELL_SHADOW = false;

	public static final int DEFAULT_DISPLAY_TOP_BORDER = 5,
			DEFAULT_DISPLAY_BOTTOM_BORDER = 5, DEFAULT_DISPLAY_LEFT_BORDER = 5,
			DEFAULT_DISPLAY_RIGHT_BORDER = 5;

	public static final int DEFAULT_CURSOR_TYPE = NO_CURSOR;

	public static final int DEFAULT_CRLF_BEHAVIOR = ENCODE_CR_AS_CRLF_IGNORE_LF;

	public static final int DEFAULT_SCROLL_BEHAVIOR = NO_SCROLL;

	/** The bean property change support. */
	protected transient PropertyChangeSupport propertyChange;

	private LCDCell[][] cells;

	private LCDCharacterSet characterSet;

	private Color cellBackgroundColor, cellPixelOffColor, cellPixelOnColor,
			backlitBackgroundColor, backlitPixelOnColor, backlitPixelOffColor;

	private ThreadGroup threadGroup;

	private char[][] characters;

	private char lastChar;

	private int displayWidth, displayHeight, cellPixelWidth, cellPixelHeight,
			cellHorizontalPixelSpacing, cellVerticalPixelSpacing, cellTopBorder,
			cellBottomBorder, cellLeftBorder, cellRightBorder, cursorX,
			cursorY, cursorType, contrast, cursorBehavior, displayTopBorder,
			displayBottomBorder, displayLeftBorder, displayRightBorder,
			cellWidth, cellHeight, crlfBehavior, scrollBehavior;

	private BlinkerThread blinkerThread;

	private CursorThread cursorThread;

	private boolean insert, inverted, cellShadow;

	private volatile boolean backlight;

	private boolean editEnabled = false;

	private boolean cursorFollowsFocus = false;

	private boolean cursorEnabled = false;

	/** Whether the class behaves as a bean or not. */
	protected boolean fieldIsBean = true;

	/**
	 * Simplest constructor.
	 */
	public LCDDisplay() {
		this(DEFAULT_DISPLAY_WIDTH, DEFAULT_DISPLAY_HEIGHT,
				DEFAULT_CELL_PIXEL_WIDTH, DEFAULT_CELL_PIXEL_HEIGHT,
				DEFAULT_CELL_HORIZONTAL_PIXEL_SPACING,
				DEFAULT_CELL_VERTICAL_PIXEL_SPACING, DEFAULT_CELL_TOP_BORDER,
				DEFAULT_CELL_BOTTOM_BORDER, DEFAULT_CELL_LEFT_BORDER,
				DEFAULT_CELL_RIGHT_BORDER, DEFAULT_DISPLAY_TOP_BORDER,
				DEFAULT_DISPLAY_BOTTOM_BORDER, DEFAULT_DISPLAY_LEFT_BORDER,
				DEFAULT_DISPLAY_RIGHT_BORDER, DEFAULT_INSERT,
				DEFAULT_CELL_BACKGROUND_COLOR, DEFAULT_CELL_PIXEL_ON_COLOR,
				DEFAULT_CELL_PIXEL_OFF_COLOR, DEFAULT_BACKLIT_BACKGROUND_COLOR,
				DEFAULT_BACKLIT_PIXEL_ON_COLOR, DEFAULT_BACKLIT_PIXEL_OFF_COLOR);
	}

	/**
	 * Add all the cells.
	 */
	private final void addCells() {
		for (int y = 0; y < displayHeight; y++)
			for (int x = 0; x < displayWidth; x++)
				add(cells[x][y]);
	}

	/**
	 * Add a property change listener.
	 *
	 * @param listener the listener
	 */
	public synchronized void
		addPropertyChangeListener(PropertyChangeListener listener) {
		getPropertyChange().addPropertyChangeListener(listener);
	}

	/**
	 * Backspace. Also deletes the prior character.
	 */
	public final void backspace() {
		int x = cursorX, y = cursorY;
		x--;
		if (x == -1) {
			x = displayWidth-1;
			y--;
			if (y == -1)
				y = displayHeight-1;
			setCursorYPosition(y);
		}
		setCursorXPosition(x);
		cells[x][y].clearCell();
		characters[y][x] = ' ';
		if (cursorThread != null)
			synchronized(cursorThread) {
				cursorThread.notify();
			}
	}

	/**
	 * Update the size of the LCDDisplay based on border widths, display
	 * dimensions, etc. Also updates the positions of the LCDCells and repaints.
	 */
	private final void updateSize() {
		setSize(
			(getCellLeftBorder() +
				getCellRightBorder() +
				((cellWidth)*getCellPixelWidth()) +
				((cellWidth-1)*getCellHorizontalPixelSpacing())) *
				(displayWidth) +
				(displayLeftBorder + displayRightBorder),
			(getCellTopBorder() + getCellBottomBorder() +
				((cellHeight)*getCellPixelHeight()) +
				((cellHeight-1)*getCellVerticalPixelSpacing())) *
			(displayHeight) +
				(displayTopBorder + displayBottomBorder)
			);
		layoutCells();
		repaint();
	}

	/**
	 * Clear the display.
	 */
	public final void clearDisplay() {
		for (int y = 0; y < displayHeight; y++)
			for (int x = 0; x < displayWidth; x++) {
				cells[x][y].clearCell();
				characters[y][x] = ' ';
			}
		setCursorXPosition(0);
		setCursorYPosition(0);
		if (cursorThread != null)
			synchronized(cursorThread) {
				cursorThread.notify();
			}
	}

	/**
	 * Clears a row starting at a given position in the row. Subsequent rows are
	 * not cleared.
	 * 
	 * @param x the start of the row
	 * @param y the row number
	 */
	private final void clearRowFrom(int x, int y) {
		for (int x0 = x; x0 < displayWidth; x0++) {
			cells[x0][y].clearCell();
			characters[y][x0] = ' ';
		}
	}

	/**
	 * Decrement the contrast by one, if at all possible.
	 * 
	 * @return true if a change was made, false if contrast was already as low as
	 * possible
	 */
	public final boolean contrastDown() {
		if (contrast > 0) {
			setContrast(contrast-1);
			return true;
		}
		return false;
	}

	/**
	 * Increment the contrast by one, if at all possible.
	 * 
	 * @return true if a change was made, false if contrast was already as high
	 * as possible
	 */
	public final boolean contrastUp() {
		if (contrast < 16) {
			setContrast(contrast+1);
			return true;
		}
		return false;
	}

	/**
	 * Create the cells. The first cell is unique, but all others are copies of
	 * this one.
	 */
	private final void createCells() {
		cells = new LCDCell[displayWidth][displayHeight];
		for (int y = 0; y < displayHeight; y++)
			for (int x = 0; x < displayWidth; x++) {
				if ((x == 0) && (y == 0)) {
					cells[x][y] = new LCDCell(cellWidth, cellHeight,
						cellPixelWidth, cellPixelHeight, cellTopBorder,
						cellBottomBorder, cellLeftBorder, cellRightBorder,
						cellHorizontalPixelSpacing, cellVerticalPixelSpacing,
						inverted, LCDCell.DEFAULT_UNDERLINE, backlight,
						cellShadow, cellBackgroundColor, cellPixelOnColor,
						cellPixelOffColor, backlitBackgroundColor,
						backlitPixelOnColor, backlitPixelOffColor);
					cells[x][y].setIsBean(fieldIsBean);
				}
				else {
					cells[x][y] = new LCDCell(cells[0][0]);
				}
			}
		characters = new char[displayHeight][displayWidth];
		for (int y = 0; y < displayHeight; y++)
			for (int x = 0; x < displayWidth; x++)
				characters[y][x] = ' ';
	}

	/**
	 * Cursoring down.
	 */
	public final void cursorDown() {
		int x = cursorX, y = cursorY;
		y++;
		if (y == displayHeight)
		{
			switch (cursorBehavior) {
				case NO_WRAP_CURSOR:		y--;
											break;
				case WRAP_CURSOR_HORIZONTALLY:
											y--;
											break;
				case WRAP_CURSOR_VERTICALLY:
											y = 0;
											break;
				case WRAP_CURSOR_HORIZONTALLY_AND_VERTICALLY:
											y = 0;
											break;
				case WRAP_CURSOR_HORIZONTALLY_AND_VERTICALLY_WITH_INCREMENT_AND_DECREMENT:
											y = 0;
											x++;
											if (x == displayWidth)
												x = 0;
											setCursorXPosition(x);
											break;
			}
		}
		setCursorYPosition(y);
		if (cursorThread != null)
			synchronized(cursorThread) {
				cursorThread.notify();
			}
	}

	/**
	 * Cursoring left.
	 */
	public final void cursorLeft() {
		int x = cursorX, y = cursorY;
		x--;
		if (x == -1)
		{
			switch (cursorBehavior) {
				case NO_WRAP_CURSOR:		x++;
											break;
				case WRAP_CURSOR_HORIZONTALLY:
											x = displayWidth-1;
											break;
				case WRAP_CURSOR_VERTICALLY:
											x++;
											break;
				case WRAP_CURSOR_HORIZONTALLY_AND_VERTICALLY:
											x = displayWidth-1;
											break;
				case WRAP_CURSOR_HORIZONTALLY_AND_VERTICALLY_WITH_INCREMENT_AND_DECREMENT:
											x = displayWidth-1;
											y--;
											if (y == -1)
												y = displayHeight-1;
											setCursorYPosition(y);
											break;
			}
		}
		setCursorXPosition(x);
		if (cursorThread != null)
			synchronized(cursorThread) {
				cursorThread.notify();
			}
	}

	/**
	 * Cursoring right.
	 */
	public final void cursorRight() {
		int x = cursorX, y = cursorY;
		x++;
		if (x == displayWidth)
		{
			switch (cursorBehavior) {
				case NO_WRAP_CURSOR:		x--;
											break;
				case WRAP_CURSOR_HORIZONTALLY:
											x = 0;
											break;
				case WRAP_CURSOR_VERTICALLY:
											x--;
											break;
				case WRAP_CURSOR_HORIZONTALLY_AND_VERTICALLY:
											x = 0;
											break;
				case WRAP_CURSOR_HORIZONTALLY_AND_VERTICALLY_WITH_INCREMENT_AND_DECREMENT:
											x = 0;
											y++;
											if (y == displayHeight)
												y = 0;
											setCursorYPosition(y);
											break;
			}
		}
		setCursorXPosition(x);
		if (cursorThread != null)
			synchronized(cursorThread) {
				cursorThread.notify();
			}
	}

	/**
	 * Cursoring up.
	 */
	public final void cursorUp() {
		int x = cursorX, y = cursorY;
		y--;
		if (y == -1)
		{
			switch (cursorBehavior) {
				case NO_WRAP_CURSOR:		y++;
											break;
				case WRAP_CURSOR_HORIZONTALLY:
											y++;
											break;
				case WRAP_CURSOR_VERTICALLY:
											y = displayHeight-1;
											break;
				case WRAP_CURSOR_HORIZONTALLY_AND_VERTICALLY:
											y = displayHeight-1;
											break;
				case WRAP_CURSOR_HORIZONTALLY_AND_VERTICALLY_WITH_INCREMENT_AND_DECREMENT:
											y = displayHeight-1;
											x--;
											if (x == -1)
												x = displayWidth-1;
											setCursorXPosition(x);
											break;
			}
		}
		setCursorYPosition(y);
		if (cursorThread != null)
			synchronized(cursorThread) {
				cursorThread.notify();
			}
	}

	/**
	 * Draw a line between two pixels.
	 */
	public void drawLine(int x1, int y1, int x2, int y2) {
		// bounds of the display in LCD pixels
		int width = cellWidth * displayWidth;
		int height = cellHeight * displayHeight;
		int offset = 0, sign = 1, step = 1;
		// horizontal line step
		int xstep = x1 > x2 ? -1 : 1;
		// vertical line step
		int ystep = y1 > y2 ? -1 : 1;
		if (Math.abs(x2 - x1) >= Math.abs(y2 - y1)) {
			float x, y;
			x = x1;
			y = y1;
			while (((int) x != x2 + xstep) && ((int) x >= 0)) {
				int col = (int) x;
				int row = Math.round(y);
				if ((col<width) && (row<height)) {
					setLCDPixel(col, row, true);
				}
				x += xstep;
				y += (float) (y2 - y1) / Math.max(1, Math.abs(x2 - x1));
			}
		}
		else {
			float y, x;
			y = y1;
			x = x1;
			while (((int) y != y2 + ystep) && ((int) y >= 0)) {
				int col = Math.round(x);
				int row = (int) y;
				if ((col<width) && (row<height)) {
					setLCDPixel(col, row, true);
				}
				y += ystep;
				x += (float) (x2 - x1) / Math.abs(y2 - y1);
			}
		}
	}

	/**
	 * Fire a property change.
	 *
	 * @param propertyName the property name
	 * @param oldValue the old value
	 * @param newValue the new value
	 */
	public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		getPropertyChange().firePropertyChange(propertyName, oldValue, newValue);
	}

	/**
	 * Get the backlight state.
	 *
	 * @return the boolean
	 */
	public boolean getBacklight() {
		return backlight;
	}

	/**
	 * Get the backlit background color.
	 *
	 * @return the color
	 */
	public final Color getBacklitBackgroundColor() {
		return backlitBackgroundColor;
	}

	/**
	 * Get the backlit pixel off color.
	 *
	 * @return the color
	 */
	public final Color getBacklitPixelOffColor() {
		return backlitPixelOffColor;
	}

	/**
	 * Get the backlit pixel on color.
	 *
	 * @return the color
	 */
	public final Color getBacklitPixelOnColor() {
		return backlitPixelOnColor;
	}

	/**
	 * Get the {@link LCDCell} at a given location. Mainly useful if you want to
	 * attach listeners to an individual cell.
	 * 
	 * @param x the horizontal column
	 * @param y the vertical row
	 * @return the cell
	 */
	public final LCDCell getCell(int x, int y) {
		return cells[x][y];
	}

	/**
	 * Get the background color of the cell.
	 *
	 * @return the color
	 */
	public final Color getCellBackgroundColor() {
		return cellBackgroundColor;
	}

	/**
	 * Get the cell bottom border width in pixels.
	 *
	 * @return the int
	 */
	public final int getCellBottomBorder() {
		return cellBottomBorder;
	}

	/**
	 * Get the height, in character pixels.
	 *
	 * @return the int
	 */
	public int getCellHeight() {
		return cellHeight;
	}

	/**
	 * Get the LCD pixel horizontal spacing within the cell in pixels.
	 *
	 * @return the int
	 */
	public final int getCellHorizontalPixelSpacing() {
		return cellHorizontalPixelSpacing;
	}

	/**
	 * Get the cell left border width in pixels.
	 *
	 * @return the int
	 */
	public final int getCellLeftBorder() {
		return cellLeftBorder;
	}

	/**
	 * Get the LCD pixel height in pixels.
	 *
	 * @return the int
	 */
	public final int getCellPixelHeight() {
		return cellPixelHeight;
	}

	/**
	 * Get the LCD pixel off color.
	 *
	 * @return the color
	 */
	public final Color getCellPixelOffColor() {
		return cellPixelOffColor;
	}

	/**
	 * Get the LCD pixel on color.
	 *
	 * @return the color
	 */
	public final Color getCellPixelOnColor() {
		return cellPixelOnColor;
	}

	/**
	 * Get the LCD pixel width in pixels.
	 *
	 * @return the int
	 */
	public final int getCellPixelWidth() {
		return cellPixelWidth;
	}

	/**
	 * Get the cell right border width in pixels.
	 *
	 * @return the int
	 */
	public final int getCellRightBorder() {
		return cellRightBorder;
	}

	/**
	 * Get whether the cells are using a shadow mode.
	 *
	 * @return the boolean
	 */
	public final boolean getCellShadow() {
		return cellShadow;
	}

	/**
	 * Get the cell top border width in pixels.
	 *
	 * @return the int
	 */
	public final int getCellTopBorder() {
		return cellTopBorder;
	}

	/**
	 * Get the LCD pixel vertical spacing within the cell, in pixels.
	 *
	 * @return the int
	 */
	public final int getCellVerticalPixelSpacing() {
		return cellVerticalPixelSpacing;
	}

	/**
	 * Get the width, in character pixels.
	 *
	 * @return the int
	 */
	public int getCellWidth() {
		return cellWidth;
	}

	/**
	 * Get a character at a given position.
	 * 
	 * @param x the horizontal position
	 * @param y the vertical position
	 * @return the character
	 */
	public char getCharacter(int x, int y) {
		if ((x >= 0) && (x < displayWidth) && (y >= 0) && (y < displayHeight))
			return characters[y][x];
		return ' ';
	}

	/**
	 * Get the contrast.
	 *
	 * @return the int
	 */
	public int getContrast() {
		return contrast;
	}

	/**
	 * Get how CR and LF characters are interpreted.
	 *
	 * @return the int
	 */
	public final int getCRLFBehavior() {
		return crlfBehavior;
	}

	/**
	 * Get the cursor behavior when reaching the edge.
	 *
	 * @return the int
	 */
	public final int getCursorBehavior() {
		return cursorBehavior;
	}

	/**
	 * Get whether the cursor follows focus.
	 *
	 * @return the boolean
	 */
	public boolean getCursorFollowsFocus() {
		return cursorFollowsFocus;
	}

	/**
	 * Get the cursor type.
	 *
	 * @return the int
	 */
	public int getCursorType() {
		return cursorType;
	}

	/**
	 * Get the cursor's X coordinate (horizontal cell number).
	 *
	 * @return the int
	 */
	public final int getCursorXPosition() {
		return cursorX;
	}

	/**
	 * Get the cursor's Y coordinate (vertical cell number).
	 *
	 * @return the int
	 */
	public final int getCursorYPosition() {
		return cursorY;
	}

	/**
	 * Get the blank space size at the bottom in pixels.
	 *
	 * @return the int
	 */
	public final int getDisplayBottomBorder() {
		return displayBottomBorder;
	}

	/**
	 * Get a String containing all the characters in the display.
	 *
	 * @return all the cell characters
	 */
	public String getDisplayCharacters() {
		String s = "";
		for (int y = 0; y < displayHeight; y++) {
			s += new String(characters[y]);
		}
		return s;
	}

	/**
	 * Get the number of rows.
	 *
	 * @return the int
	 */
	public final int getDisplayHeight() {
		return displayHeight;
	}

	/**
	 * Get the LCDCharacterSet used by the cells.
	 *
	 * @return the character set
	 */
	public final LCDCharacterSet getDisplayLCDCharacterSet() {
		return characterSet;
	}

	/**
	 * Get the blank space size at the left in pixels.
	 *
	 * @return the int
	 */
	public final int getDisplayLeftBorder() {
		return displayLeftBorder;
	}

	/**
	 * Get the blank space size at the right in pixels.
	 *
	 * @return the int
	 */
	public final int getDisplayRightBorder() {
		return displayRightBorder;
	}

	/**
	 * Get the blank space size at the top in pixels.
	 *
	 * @return the int
	 */
	public final int getDisplayTopBorder() {
		return displayTopBorder;
	}

	/**
	 * Get the number of columns.
	 *
	 * @return the int
	 */
	public final int getDisplayWidth() {
		return displayWidth;
	}

	/**
	 * Get whether edit mode is enabled.
	 *
	 * @return the boolean
	 */
	public boolean getEditEnabled() {
		return editEnabled;
	}

	/**
	 * Get whether the display is set for insertion.
	 *
	 * @return the boolean
	 */
	public final boolean getInsert() {
		return insert;
	}

	/**
	 * Get whether the display is inverted. An inverted display flips ALL the
	 * pixels in the display. Use LCDCell setInverted to invert only one cell.
	 *
	 * @return the boolean
	 */
	public final boolean getInverted() {
		return inverted;
	}

	/**
	 * Get whether the class behaves as a bean.
	 *
	 * @return whether the class behaves as a bean
	 */
	public boolean getIsBean() {
		return fieldIsBean;
	}

	/**
	 * Determine whether an LCD pixel is set.
	 * 
	 * @param col the column number
	 * @param row the row number
	 * @return whether the individual LCD pixel is set in that location
	 */
	public final boolean getLCDPixel(int col, int row) {
		int col0 = col / cells[0][0].getCellWidth();
		int row0 = row / cells[0][0].getCellHeight();
		if (!((col < 0) || (col0 >= displayWidth) ||
			(row < 0) || (row0 >= displayHeight))) {
			col = col % cells[0][0].getCellWidth();
			row = row % cells[0][0].getCellHeight();
			return cells[col0][row0].getLCDPixel(col, row);
		}
		return false;
	}

	/**
	 * Get a line of characters from the display.
	 * 
	 * @param row the row
	 * @return a String containing the line of characters
	 */
	public String getLineCharacters(int row) {
		if ((row >= 0) && (row < displayHeight))
			return new String(characters[row]);
		return null;
	}

	/**
	 * Get the display's minimum size.
	 *
	 * @return the dimension
	 */
	public final Dimension getMinimumSize() {
		return getSize();
	}

	/**
	 * Gets the display as an output stream in order to print characters to it
	 * using an output stream.
	 * 
	 * @return an output stream whose output goes to a LCDDisplay
	 */
	public final LCDOutputStream getOutputStream() {
		 return new LCDOutputStream(this);
	}
	
	/**
	 * Get the display's preferred size.
	 *
	 * @return the dimension
	 */
	public final Dimension getPreferredSize() {
		return getMinimumSize();
	}

	/**
	 * Gets the property change.
	 *
	 * @return the property change support
	 */
	protected PropertyChangeSupport getPropertyChange() {
		if (propertyChange == null) {
			propertyChange = new PropertyChangeSupport(this);
		}
		return propertyChange;
	}

	/**
	 * Get the scrolling behavior.
	 *
	 * @return the int
	 */
	public final int getScrollBehavior() {
		return scrollBehavior;
	}

	/**
	 * Get the ThreadGroup created for the display.
	 * 
	 * @return the ThreadGroup for the class
	 */
	public ThreadGroup getThreadGroup() {
		return threadGroup;
	}

	/**
	 * Scroll the entire display to the left one character position.
	 */
	public final void horizontalScroll() {
		for (int y = 0; y < displayHeight; y++)
			for (int x = 0; x < displayWidth; x++) {
				if (x+1 == displayWidth) {
					if (y+1 != displayHeight) {
						cells[x][y].setCurrentLCDCharacter(
							cells[0][y+1].getCurrentLCDCharacter());
						characters[y][x] = characters[y+1][0];
					}
				}
				else {
					cells[x][y].setCurrentLCDCharacter(
						cells[x+1][y].getCurrentLCDCharacter());
					characters[y][x] = characters[y][x+1];
				}
			}
		cells[displayWidth-1][displayHeight-1].
			setCurrentLCDCharacter(null);
		characters[displayHeight-1][displayWidth-1] = ' ';
		if (cursorThread != null)
			synchronized(cursorThread) {
				cursorThread.notify();
			}
	}

	/**
	 * Sets that the display is focus traversable.
	 *
	 * @return always true
	 */
	public boolean isFocusTraversable() {
		return true;
	}

	/**
	 * Print a character at the current cursor position.
	 * Also advances and may scroll the LCDDisplay.
	 * 
	 * @param c the character to print
	 */
	public final void LCDprint(char c) {
		LCDprint(cursorX, cursorY, c);
	}

	/**
	 * Print a character at a given position.
	 * Also advances and may scroll the LCDDisplay.
	 * 
	 * @param x the horizontal position
	 * @param y the vertical position
	 * @param c the character to print
	 */
	public final void LCDprint(int x, int y, char c) {
		lowLevelPrint(x, y, c, insert);
	}

	/**
	 * Print a string at the current cursor position.
	 * May advance and may scroll the LCDDisplay.
	 * 
	 * @param s the string to print
	 */
	public final void LCDprint(String s) {
		LCDprint(cursorX, cursorY, s);
	}

	/**
	 * Print a string at a given position.
	 * May advance and may scroll the LCDDisplay.
	 * 
	 * @param x the horizontal position
	 * @param y the vertical position
	 * @param s the string to print
	 */
	public final void LCDprint(int x, int y, String s) {
		int len = s.length();
		if (insert)
			shiftCharacters(x, y, len);
		setCursorXPosition(x);
		setCursorYPosition(y);
		for (int i = 0; i < len; i++) {
			lowLevelPrint(s.charAt(i), false);
		}
	}

	/**
	 * Shift characters to make room for inserted characters.
	 * 
	 * @param x the offset to insert at
	 * @param y the row number
	 * @param incr by how much to shift
	 */
	private final void shiftCharacters(int x, int y, int incr) {
		for (
			int i = (displayHeight * displayWidth) - 1;
			i >= (y * displayWidth) + x;
			i--)
			if (i - incr >= 0) {
				int col = i % displayWidth, row = i / displayWidth;
				int col0 = (i - incr) % displayWidth;
				int row0 = (i - incr) / displayWidth;
				cells[col][row].
					setCurrentLCDCharacter(cells[col0][row0].
						getCurrentLCDCharacter());
				characters[row][col] = characters[row0][col0];
			}
		for (int i = y * displayWidth + x; i < y * displayWidth + x + incr; i++) {
			cells[i % displayWidth][i / displayWidth].clearCell();
			characters[i / displayWidth][i % displayWidth] = ' ';
		}
	}

	/**
	 * Internal character printing routine at the current cursor position.
	 * 
	 * @param c the character to print
	 * @param insert whether to print using insertion mode
	 */
	public final void lowLevelPrint(char c, boolean insert) {
		lowLevelPrint(cursorX, cursorY, c, insert);
	}

	/**
	 * Internal character printing routine.
	 * 
	 * NOTE: Nothing is printed if the position is outside the display. After
	 * printing, the position is compared with the width and height fields to
	 * determine if advancing or scrolling is required.
	 * 
	 * @param x the horizontal position to print to
	 * @param y the vertical position to print to
	 * @param c the character to print
	 * @param insert whether to print using insertion mode
	 */
	public final void lowLevelPrint(int x, int y, char c, boolean insert) {
		if ((x >= 0) && (x < displayWidth) && (y >= 0) && (y < displayHeight)) {
			if (insert)
				shiftCharacters(x, y, 1);
			if ((c == '\n') || (c == '\r')) {
				switch (crlfBehavior) {
				case IGNORE_CR_AND_LF:
					break;
				case ENCODE_CR_AS_CRLF_IGNORE_LF:
					if (c == '\n') {
						clearRowFrom(x, y);
						if ((scrollBehavior != VERTICAL_SCROLL) ||
							(y != displayHeight-1))
							cursorDown();
						else {
							verticalScroll();
						}
						x = 0;
					}
					break;
				case ENCODE_LF_AS_CRLF_IGNORE_CR:
					if (c == '\r') {
						clearRowFrom(x, y);
						if ((scrollBehavior == VERTICAL_SCROLL) && (y == displayHeight-1))
							verticalScroll();
						else
							cursorDown();
						x = 0;
					}
					break;
				case RESPECT_CR_AND_LF:
					if (c == '\n') {
						clearRowFrom(x, y);
						x = 0;
					}
					else {
						// CR
						if ((scrollBehavior == VERTICAL_SCROLL) && (y == displayHeight-1))
							verticalScroll();
						else
							cursorDown();
					}
					break;
				case ENCODE_EVERYTHING_AS_CRLF:
					if ((lastChar != '\r') && (lastChar != '\n')) {
						clearRowFrom(x, y);
						x = 0;
						if ((scrollBehavior == VERTICAL_SCROLL) && (y == displayHeight-1))
							verticalScroll();
						else
							cursorDown();
						lastChar = c;
					}
					else {
						// don't print CR or LF;
						// most likely second char in a CRLF
						lastChar = '\u0000';
					}
					break;
				}
			} else {
				cells[x][y].setCurrentLCDCharacter(characterSet.getCharacter(c));
				characters[y][x] = c;
				x++;
				lastChar = c;
			}
			if (x == displayWidth) {
				x = 0;
				y++;
				if (y == displayHeight) {
					y = 0;
					switch (scrollBehavior) {
					case NO_SCROLL:
						y = 0;
						break;
					case VERTICAL_SCROLL:
						y = displayHeight - 1;
						verticalScroll();
						break;
					case HORIZONTAL_SCROLL:
						y = displayHeight - 1;
						x = displayWidth - 1;
						horizontalScroll();
						break;
					}
				}
				setCursorYPosition(y);
			}
			setCursorXPosition(x);
			if (cursorThread != null)
				synchronized (cursorThread) {
					cursorThread.notify();
				}
		}
	}

	/**
	 * Compute the location of each cell and apply the setLocation method.
	 */
	private final void layoutCells() {
		for (int y = 0; y < displayHeight; y++)
			for (int x = 0; x < displayWidth; x++)
				cells[x][y].setLocation(
					(cellLeftBorder + cellRightBorder +
						((cellWidth)*cellPixelWidth) +
						((cellWidth-1)*cellHorizontalPixelSpacing)) *
						(x) + (displayLeftBorder),
					(cellTopBorder + cellBottomBorder +
						((cellHeight)*cellPixelHeight) +
						((cellHeight-1)*cellVerticalPixelSpacing)) *
					(y) + (displayTopBorder));
	}

	/**
	 * Remove all the LCDCells.
	 */
	private final void removeCells() {
		removeAll();
	}

	/**
	 * Remove a property change listener.
	 *
	 * @param listener the listener
	 */
	public final synchronized void
		removePropertyChangeListener(PropertyChangeListener listener) {
		getPropertyChange().removePropertyChangeListener(listener);
	}

	/**
	 * Set whether the backlight is on.
	 *
	 * @param backlight whether to turn on or off the backlight
	 */
	public void setBacklight(boolean backlight) {
		boolean oldBacklight = this.backlight;
		this.backlight = backlight;
		for (int y = 0; y < displayHeight; y++)
			for (int x = 0; x < displayWidth; x++)
				cells[x][y].setBacklight(this.backlight);
		if (backlight)
			setBackground(backlitBackgroundColor);
		else
			setBackground(cellBackgroundColor);
		repaint();
		if (fieldIsBean)
			firePropertyChange(
				"backlight", new Boolean(oldBacklight), new Boolean(backlight));
	}

	/**
	 * Sets the color to use when the backlight is on for the background
	 * of the cell. This background fills the entire cell, while pixel
	 * on and off colors only paint the pixels.
	 * 
	 * @param backlitBackgroundColor the color to use
	 */
	public final void setBacklitBackgroundColor(Color backlitBackgroundColor) {
		Color oldBacklitBackgroundColor = this.backlitBackgroundColor;
		this.backlitBackgroundColor = backlitBackgroundColor;
		if (backlight)
			setBackground(this.backlitBackgroundColor);
		for (int y = 0; y < displayHeight; y++)
			for (int x = 0; x < displayWidth; x++)
				cells[x][y].setBacklitBackgroundColor(this.backlitBackgroundColor);
		if (fieldIsBean)
			firePropertyChange("backlitBackgroundColor",
				oldBacklitBackgroundColor, backlitBackgroundColor);
	}

	/**
	 * Set the backlit pixel off color.
	 *
	 * @param backlitPixelOffColor the new backlit pixel off color
	 */
	public final void setBacklitPixelOffColor(Color backlitPixelOffColor) {
		Color oldBacklitPixelOffColor = this.backlitPixelOffColor;
		this.backlitPixelOffColor = backlitPixelOffColor;
		for (int y = 0; y < displayHeight; y++)
			for (int x = 0; x < displayWidth; x++)
				cells[x][y].setBacklitPixelOffColor(this.backlitPixelOffColor);
		if (fieldIsBean)
			firePropertyChange("backlitPixelOffColor",
				oldBacklitPixelOffColor, backlitPixelOffColor);
	}

	/**
	 * Set the backlit pixel on color.
	 *
	 * @param backlitPixelOnColor the new backlit pixel on color
	 */
	public final void setBacklitPixelOnColor(Color backlitPixelOnColor) {
		Color oldBacklitPixelOnColor = this.backlitPixelOnColor;
		this.backlitPixelOnColor = backlitPixelOnColor;
		for (int y = 0; y < displayHeight; y++)
			for (int x = 0; x < displayWidth; x++)
				cells[x][y].setBacklitPixelOnColor(this.backlitPixelOnColor);
		if (fieldIsBean)
			firePropertyChange("backlitPixelOnColor",
				oldBacklitPixelOnColor, backlitPixelOnColor);
	}

	/**
	 * Set the background color of cells in order to change the background
	 * color of the entire display.
	 * 
	 * @param newVal the color to set
	 */
	public final void setCellBackgroundColor(Color newVal) {
		Color oldVal = this.cellBackgroundColor;
		this.cellBackgroundColor = newVal;
		if (!backlight)
			setBackground(newVal);
		repaint();
		for (int y = 0; y < displayHeight; y++)
			for (int x = 0; x < displayWidth; x++)
				cells[x][y].setCellBackgroundColor(newVal);
		if (fieldIsBean)
			firePropertyChange("cellBackgroundColor", oldVal, newVal);
	}

	/**
	 * Set the cell bottom border width in pixels.
	 *
	 * @param cellBottomBorder the bottom border width in pixels
	 */
	public final void setCellBottomBorder(int cellBottomBorder) {
		int oldCellBottomBorder = this.cellBottomBorder;
		this.cellBottomBorder = cellBottomBorder;
		for (int y = 0; y < displayHeight; y++)
			for (int x = 0; x < displayWidth; x++)
				cells[x][y].setBottomBorder(cellBottomBorder);
		updateSize();
		if (fieldIsBean)
			firePropertyChange("cellBottomBorder",
				new Integer(oldCellBottomBorder), new Integer(cellBottomBorder));
	}

	/**
	 * Set the height, in character pixels.
	 *
	 * @param cellHeight the new height
	 */
	public void setCellHeight(int cellHeight) {
		int oldCellHeight = this.cellHeight;
		this.cellHeight = cellHeight;
		for (int y = 0; y < displayHeight; y++)
			for (int x = 0; x < displayWidth; x++)
				cells[x][y].setCellHeight(cellHeight);
		updateSize();
		if (fieldIsBean)
			firePropertyChange("cellHeight",
				new Integer(oldCellHeight), new Integer(cellHeight));
	}

	/**
	 * Set the horizontal LCD pixel spacing within the cell in pixels.
	 *
	 * @param cellHorizontalPixelSpacing the horizontal pixel spacing
	 */
	public final void setCellHorizontalPixelSpacing(
			int cellHorizontalPixelSpacing) {
		int oldCellHorizontalPixelSpacing = this.cellHorizontalPixelSpacing;
		this.cellHorizontalPixelSpacing = cellHorizontalPixelSpacing;
		for (int y = 0; y < displayHeight; y++)
			for (int x = 0; x < displayWidth; x++)
				cells[x][y].setHorizontalPixelSpacing(cellHorizontalPixelSpacing);
		updateSize();
		if (fieldIsBean)
			firePropertyChange("cellHorizontalPixelSpacing",
				new Integer(oldCellHorizontalPixelSpacing),
				new Integer(cellHorizontalPixelSpacing));
	}

	/**
	 * Set the cell left border width in pixels.
	 *
	 * @param cellLeftBorder the pixel width
	 */
	public final void setCellLeftBorder(int cellLeftBorder) {
		int oldCellLeftBorder = this.cellLeftBorder;
		this.cellLeftBorder = cellLeftBorder;
		for (int y = 0; y < displayHeight; y++)
			for (int x = 0; x < displayWidth; x++)
				cells[x][y].setLeftBorder(cellLeftBorder);
		updateSize();
		if (fieldIsBean)
			firePropertyChange("cellLeftBorder",
				new Integer(oldCellLeftBorder), new Integer(cellLeftBorder));
	}

	/**
	 * Set the LCD pixel height in pixels.
	 *
	 * @param cellPixelHeight the LCD pixel height
	 */
	public final void setCellPixelHeight(int cellPixelHeight) {
		int oldCellPixelHeight = this.cellPixelHeight;
		this.cellPixelHeight = cellPixelHeight;
		for (int y = 0; y < displayHeight; y++)
			for (int x = 0; x < displayWidth; x++)
				cells[x][y].setPixelHeight(cellPixelHeight);
		updateSize();
		if (fieldIsBean)
			firePropertyChange("cellPixelHeight",
				new Integer(oldCellPixelHeight), new Integer(cellPixelHeight));
	}

	/**
	 * Set the pixel off color.
	 *
	 * @param cellPixelOffColor the new pixel off color
	 */
	public final void setCellPixelOffColor(Color cellPixelOffColor) {
		Color oldCellPixelOffColor = this.cellPixelOffColor;
		this.cellPixelOffColor = cellPixelOffColor;
		for (int y = 0; y < displayHeight; y++)
			for (int x = 0; x < displayWidth; x++)
				cells[x][y].setPixelOffColor(cellPixelOffColor);
		if (fieldIsBean)
			firePropertyChange("cellPixelOffColor",
				oldCellPixelOffColor, cellPixelOffColor);
	}

	/**
	 * Set the pixel on color.
	 *
	 * @param cellPixelOnColor the new pixel on color
	 */
	public final void setCellPixelOnColor(Color cellPixelOnColor) {
		Color oldCellPixelOnColor = this.cellPixelOnColor;
		this.cellPixelOnColor = cellPixelOnColor;
		for (int y = 0; y < displayHeight; y++)
			for (int x = 0; x < displayWidth; x++)
				cells[x][y].setPixelOnColor(cellPixelOnColor);
		if (fieldIsBean)
			firePropertyChange("cellPixelOnColor",
				oldCellPixelOnColor, cellPixelOnColor);
	}

	/**
	 * Set the LCD pixel width in pixels.
	 *
	 * @param cellPixelWidth the LCD pixel width
	 */
	public final void setCellPixelWidth(int cellPixelWidth) {
		int oldCellPixelWidth = this.cellPixelWidth;
		this.cellPixelWidth = cellPixelWidth;
		for (int y = 0; y < displayHeight; y++)
			for (int x = 0; x < displayWidth; x++)
				cells[x][y].setPixelWidth(cellPixelWidth);
		updateSize();
		if (fieldIsBean)
			firePropertyChange("cellPixelWidth",
				new Integer(oldCellPixelWidth), new Integer(cellPixelWidth));
	}

	/**
	 * Set the cell right border width in pixels.
	 *
	 * @param cellRightBorder the pixel width
	 */
	public final void setCellRightBorder(int cellRightBorder) {
		int oldCellRightBorder = this.cellRightBorder;
		this.cellRightBorder = cellRightBorder;
		for (int y = 0; y < displayHeight; y++)
			for (int x = 0; x < displayWidth; x++)
				cells[x][y].setRightBorder(cellRightBorder);
		updateSize();
		if (fieldIsBean)
			firePropertyChange("cellRightBorder",
				new Integer(oldCellRightBorder), new Integer(cellRightBorder));
	}

	/**
	 * Set the cell shadowing mode.
	 * 
	 * @param cellShadow whether to use a cell shadow mode
	 */
	public final void setCellShadow(boolean cellShadow) {
		boolean oldCellShadow = this.cellShadow;
		this.cellShadow = cellShadow;
		for (int y = 0; y < displayHeight; y++)
			for (int x = 0; x < displayWidth; x++)
				cells[x][y].setShadow(this.cellShadow);
		if (fieldIsBean)
			firePropertyChange(
				"cellShadow", new Boolean(oldCellShadow), new Boolean(cellShadow));
	}

	/**
	 * Set the cell top border width in pixels.
	 *
	 * @param cellTopBorder the pixel width
	 */
	public final void setCellTopBorder(int cellTopBorder) {
		int oldCellTopBorder = this.cellTopBorder;
		this.cellTopBorder = cellTopBorder;
		for (int y = 0; y < displayHeight; y++)
			for (int x = 0; x < displayWidth; x++)
				cells[x][y].setTopBorder(cellTopBorder);
		updateSize();
		if (fieldIsBean)
			firePropertyChange("cellTopBorder",
				new Integer(oldCellTopBorder), new Integer(cellTopBorder));
	}

	/**
	 * Set the vertical LCD pixel spacing within the cell, in pixels.
	 *
	 * @param cellVerticalPixelSpacing the vertical pixel spacing
	 */
	public final void setCellVerticalPixelSpacing(
			int cellVerticalPixelSpacing) {
		int oldCellVerticalPixelSpacing = this.cellVerticalPixelSpacing;
		this.cellVerticalPixelSpacing = cellVerticalPixelSpacing;
		for (int y = 0; y < displayHeight; y++)
			for (int x = 0; x < displayWidth; x++)
				cells[x][y].setVerticalPixelSpacing(cellVerticalPixelSpacing);
		updateSize();
		if (fieldIsBean)
			firePropertyChange("cellVerticalPixelSpacing",
				new Integer(oldCellVerticalPixelSpacing),
				new Integer(cellVerticalPixelSpacing));
	}

	/**
	 * Set the width, in character pixels.
	 *
	 * @param cellWidth the new width
	 */
	public void setCellWidth(int cellWidth) {
		int oldCellWidth = this.cellWidth;
		this.cellWidth = cellWidth;
		for (int y = 0; y < displayHeight; y++)
			for (int x = 0; x < displayWidth; x++)
				cells[x][y].setCellWidth(cellWidth);
		updateSize();
		if (fieldIsBean)
			firePropertyChange("cellWidth",
				new Integer(oldCellWidth), new Integer(cellWidth));
	}

	/**
	 * Set the LCD contrast. This setting applies to all the cells.
	 * 
	 * @param contrast the new contrast
	 */
	public void setContrast(int contrast) {
		int oldContrast = this.contrast;
		this.contrast = contrast;
		for (int y = 0; y < displayHeight; y++)
			for (int x = 0; x < displayWidth; x++)
				cells[x][y].setContrast(this.contrast);
		if (fieldIsBean)
			firePropertyChange("contrast",
				new Integer(oldContrast), new Integer(contrast));
	}

	/**
	 * Set how CR and LF symbols are interpreted.
	 *
	 * @param crlfBehavior the new CRLF behavior setting
	 */
	public final void setCRLFBehavior(int crlfBehavior) {
		int oldCrLfBehavior = this.crlfBehavior;
		this.crlfBehavior = crlfBehavior;
		if (fieldIsBean)
			firePropertyChange("CRLFBehavior",
				new Integer(oldCrLfBehavior), new Integer(crlfBehavior));
	}

	/**
	 * Set the cursor behavior upon reaching the edge of the display.
	 *
	 * @param value the new cursor behavior setting
	 */
	public final void setCursorBehavior(int value) {
		int oldValue = cursorBehavior;
		cursorBehavior = value;
		if (fieldIsBean)
			firePropertyChange("cursorBehavior",
				new Integer(oldValue), new Integer(value));
	}

	/**
	 * Set whether the cursor follows focus.
	 *
	 * @param value the new cursor follows focus setting
	 */
	public void setCursorFollowsFocus(boolean value) {
		boolean oldValue = cursorFollowsFocus;
		cursorFollowsFocus = value;
		if (fieldIsBean)
			firePropertyChange("cursorFollowsFocus",
				new Boolean(oldValue), new Boolean(value));
	}

	/**
	 * Set the cursor type.
	 *
	 * @param value the new cursor type
	 */
	public void setCursorType(int value) {
		int oldValue = cursorType;
		cursorType = value;
		if (value != NO_CURSOR) {
			if (cursorThread != null)
				synchronized(cursorThread) {
					cursorThread.notify();
				}
			else
				startCursor();
		}
		else {
			if (cursorThread != null)
				stopCursor();
		}
		if (fieldIsBean)
			firePropertyChange("cursorType",
				new Integer(oldValue), new Integer(value));
	}

	/**
	 * Set the X coordinate of the cursor (horizontal cell number).
	 * Only effective if the value is in range.
	 *
	 * @param value the new X coordinate of the cursor
	 */
	public final void setCursorXPosition(int value) {
		if ((value >= 0) && (value < displayWidth)) {
			int oldValue = cursorX;
			cursorX = value;
			if (cursorThread != null)
				synchronized(cursorThread) {
					cursorThread.notify();
				}
			if (fieldIsBean)
				firePropertyChange("cursorXPosition", new Integer(oldValue),
					new Integer(value));
		}
	}

	/**
	 * Set the Y coordinate of the cursor (vertical cell number).
	 * Only effective if the value is in range.
	 *
	 * @param value the new Y coordinate of the cursor
	 */
	public final void setCursorYPosition(int value) {
		if ((value >= 0) && (value < displayHeight)) {
			int oldValue = cursorY;
			cursorY = value;
			if (cursorThread != null)
				synchronized(cursorThread) {
					cursorThread.notify();
				}
			if (fieldIsBean)
				firePropertyChange("cursorYPosition", new Integer(oldValue),
					new Integer(value));
		}
	}

	/**
	 * Set the blank space size at the bottom in pixels.
	 *
	 * @param displayBottomBorder the new display bottom border size in pixels
	 */
	public final void setDisplayBottomBorder(int displayBottomBorder) {
		int oldDisplayBottomBorder = this.displayBottomBorder;
		this.displayBottomBorder = displayBottomBorder;
		updateSize();
		if (fieldIsBean)
			firePropertyChange("displayBottomBorder",
				new Integer(oldDisplayBottomBorder),
				new Integer(displayBottomBorder));
	}

	/**
	 * Set the number of rows. Will cause all the cells to be recreated, so
	 * will be slow.
	 *
	 * @param height the new number of rows
	 */
	public final void setDisplayHeight(int height) {
		int oldHeight = this.displayHeight;
		this.displayHeight = height;
		removeCells(); // removes all the old cells
		createCells(); // creates a single cell and then replicates it
		addCells(); // actually adds the cells to the display
		updateSize();
		if (fieldIsBean)
			firePropertyChange("displayHeight",
				new Integer(oldHeight), new Integer(height));
	}

	/**
	 * Set the character set used for this display.
	 *
	 * @param characterSet the new character set
	 */
	public final void setDisplayLCDCharacterSet(LCDCharacterSet characterSet) {
		LCDCharacterSet oldCharacterSet = this.characterSet;
		this.characterSet = characterSet;
		if (fieldIsBean)
			firePropertyChange("displayLCDCharacterSet",
				oldCharacterSet, characterSet);
	}

	/**
	 * Set the display left border in pixels.
	 *
	 * @param displayLeftBorder the new display left border
	 */
	public final void setDisplayLeftBorder(int displayLeftBorder) {
		int oldDisplayLeftBorder = this.displayLeftBorder;
		this.displayLeftBorder = displayLeftBorder;
		updateSize();
		if (fieldIsBean)
			firePropertyChange("displayLeftBorder",
				new Integer(oldDisplayLeftBorder),
				new Integer(displayLeftBorder));
	}

	/**
	 * Set the display right border in pixels.
	 *
	 * @param displayRightBorder the new display right border
	 */
	public final void setDisplayRightBorder(int displayRightBorder) {
		int oldDisplayRightBorder = this.displayRightBorder;
		this.displayRightBorder = displayRightBorder;
		updateSize();
		if (fieldIsBean)
			firePropertyChange("displayRightBorder",
				new Integer(oldDisplayRightBorder),
				new Integer(displayRightBorder));
	}

	/**
	 * Set the display top border in pixels.
	 *
	 * @param displayTopBorder the new display top border
	 */
	public final void setDisplayTopBorder(int displayTopBorder) {
		int oldDisplayTopBorder = this.displayTopBorder;
		this.displayTopBorder = displayTopBorder;
		updateSize();
		if (fieldIsBean)
			firePropertyChange("displayTopBorder",
				new Integer(oldDisplayTopBorder),
				new Integer(displayTopBorder));
	}

	/**
	 * Set the number of cell columns. Will cause all the cells to be recreated,
	 * so will be slow.
	 *
	 * @param width the new display width
	 */
	public final void setDisplayWidth(int width) {
		int oldWidth = this.displayWidth;
		displayWidth = width;
		removeCells(); // removes all the old cells
		createCells(); // creates a single cell and then replicates it
		addCells(); // actually adds the cells to the display
		updateSize();
		if (fieldIsBean)
			firePropertyChange("displayWidth",
				new Integer(oldWidth), new Integer(width));
	}

	/**
	 * Set whether edit mode is enabled.
	 *
	 * @param value setting for enabled edit mode
	 */
	public void setEditEnabled(boolean value) {
		boolean oldValue = editEnabled;
		editEnabled = value;
		if (fieldIsBean)
			firePropertyChange(
				"editEnabled", new Boolean(oldValue), new Boolean(value));
	}

	/**
	 * Set whether the display is set for insertion.
	 *
	 * @param insert the new insert setting
	 */
	public final void setInsert(boolean insert) {
		boolean oldInsert = this.insert;
		this.insert = insert;
		if (fieldIsBean)
			firePropertyChange("insert",
				new Boolean(oldInsert), new Boolean(insert));
	}

	/**
	 * Set whether a specific cell is to be inverted. If inverted, all its
	 * pixels are flipped; that which is on is turned off and that which is off
	 * is turned on.
	 *
	 * @param col the column number
	 * @param row the row number
	 * @param inverted whether the cell is inverted
	 */
	public final void setInverted(int col, int row, boolean inverted) {
		if ((col < 0) || (col >= displayWidth) || (row < 0) ||
			(row >= displayHeight))
			return;
		cells[col][row].setInverted(inverted);
	}

	/**
	 * Set whether the display is inverted. An inverted display flips ALL the
	 * pixels in the display. Use LCDCell's setInverted to invert only one
	 * cell at a time.
	 *
	 * @param value the new inverted setting
	 */
	public final void setInverted(boolean value) {
		boolean oldValue = inverted;
		inverted = value;
		for (int y = 0; y < displayHeight; y++)
			for (int x = 0; x < displayWidth; x++)
				cells[x][y].setInverted(inverted);
		if (fieldIsBean)
			firePropertyChange("inverted",
				new Boolean(oldValue), new Boolean(value));
	}

	/**
	 * Set whether the class behaves as a bean.
	 *
	 * @param fieldIsBean whether the class behaves as a bean
	 */
	public void setIsBean(boolean fieldIsBean) {
		this.fieldIsBean = fieldIsBean;
		for (int y = 0; y < displayHeight; y++)
			for (int x = 0; x < displayWidth; x++)
				cells[x][y].setIsBean(fieldIsBean);
	}

	/**
	 * Set an individual LCD pixel for a given cell.
	 * 
	 * @param col the column number
	 * @param row the row number
	 * @param on whether to set that individual LCD pixel
	 */
	public final void setLCDPixel(int col, int row, boolean on) {
		int col0 = col / cells[0][0].getCellWidth();
		int row0 = row / cells[0][0].getCellHeight();
		if ((col < 0) || (col0 >= displayWidth) || (row < 0) || (row0 >= displayHeight))
			return;
		col = col % cells[0][0].getCellWidth();
		row = row % cells[0][0].getCellHeight();
		if (on)
			cells[col0][row0].setLCDPixel(col, row, true);
		else
			cells[col0][row0].setLCDPixel(col, row, false);
	}

	/**
	 * Set the scrolling behavior.
	 *
	 * @param value the new scroll behavior
	 */
	public final void setScrollBehavior(int value) {
		int oldValue = scrollBehavior;
		scrollBehavior = value;
		if (fieldIsBean)
			firePropertyChange("scrollBehavior",
				new Integer(oldValue), new Integer(value));
	}

	/**
	 * Start the cursor controller and the cursor blinker threads.
	 */
	public final void startCursor() {
		if (cursorFollowsFocus) {
			if (cursorEnabled) {
				if ((cursorType != NO_CURSOR) && (cursorThread == null)) {
					cursorThread = new CursorThread();
					cursorThread.start();
					blinkerThread = new BlinkerThread();
					blinkerThread.start();
				}
			}
		}
		else if ((cursorType != NO_CURSOR) && (cursorThread == null)) {
			cursorThread = new CursorThread();
			cursorThread.start();
			blinkerThread = new BlinkerThread();
			blinkerThread.start();
		}
	}

	/**
	 * Stop the cursor threads.
	 */
	public final void stopCursor() {
		if (blinkerThread != null) {
			blinkerThread.stop();
			try {
				blinkerThread.join();
			} catch (InterruptedException e) {
				// ignore
			}
			blinkerThread = null;
		}
		if (cursorThread != null) {
			synchronized(cursorThread) {
				cursorThread.notify();
			}
			cursorThread.stop();
			synchronized(cursorThread) {
				cursorThread.notify();
			}
			try {
				cursorThread.join();
			} catch (InterruptedException e) {
				// ignore
			}
			cursorThread = null;
		}
	}

	/**
	 * Toggle the backlight.
	 */
	public final void toggleBacklight() {
		setBacklight(!backlight);	
	}

	/**
	 * Toggle insertion mode.
	 */
	public final void toggleInsert() {
		setInsert(!getInsert());
	}

	/**
	 * Scroll the entire display up one row.
	 */
	public final void verticalScroll() {
		for (int y = 1; y < displayHeight; y++)
			for (int x = 0; x < displayWidth; x++)
				cells[x][y-1].setCurrentLCDCharacter(cells[x][y].getCurrentLCDCharacter());
		for (int y = 1; y < displayHeight; y++)
			characters[y-1] = characters[y].clone();
		clearRowFrom(0, displayHeight-1);
		if (cursorThread != null)
			synchronized(cursorThread) {
				cursorThread.notify();
			}
	}

	/**
	 * An instance-bound thread which manages how the cursor appears.
	 * Cursors can be:
	 * 
	 * 0. none (off)
	 * 1. the entire block is inverted
	 * 2. the entire block is inverted but also flashes
	 * 3. an underline appears underneath the symbol
	 * 4. underlining appears and disappears as with (3) in synch with (2)
	 * 
	 * The thread waits to be notified; on each notification it either moves
	 * the cursor, redraws it after a type change, or toggles it.
	 */
	class CursorThread extends Thread {
		
		// saved state of the cell under the cursor
		private int savedX;
		private int savedY;
		private boolean savedInverted;
		private int savedUnderline;
		private int cellHeight;
		public boolean cursorState;
		public boolean newCursorState;
		private int type;
		private int savedType;
		private final LCDDisplay display = LCDDisplay.this;
		
		/**
		 * Constructor.
		 */
		public CursorThread() {
			super("CursorController");
			// daemon, like its blinker: a display disposed or removed with its
			// cursor on must not keep the program running
			setDaemon(true);
		}

		/**
		 * Erase the cursor for the blinking phase.
		 */
		private synchronized void eraseCursor() {
			if (type == BLOCK_CURSOR)
				display.getCell(savedX, savedY).setInverted(!savedInverted);
			if (type == BLINKING_BLOCK_CURSOR)
				display.getCell(savedX, savedY).setInverted(savedInverted);
			if (type == UNDERLINE_CURSOR)
				display.getCell(savedX, savedY).setInverted(savedInverted);
			if (type == BLINKING_UNDERLINE_CURSOR)
				display.getCell(savedX, savedY).setUnderline(savedUnderline);
			cursorState = false;
		}

		/**
		 * Draw the cursor according to the current cursor type.
		 */
		private synchronized void drawCursor() {
			type = display.getCursorType();
			if (type == BLOCK_CURSOR)
				display.getCell(savedX, savedY).setInverted(!savedInverted);
			if (type == BLINKING_BLOCK_CURSOR)
				display.getCell(savedX, savedY).setInverted(!savedInverted);
			if (type == UNDERLINE_CURSOR)
				display.getCell(savedX, savedY).setUnderline(1);
			if (type == BLINKING_UNDERLINE_CURSOR)
				display.getCell(savedX, savedY).setUnderline(1);
			cursorState = true;
		}
		
		/**
		 * Restore the saved state of the cell under the cursor.
		 */
		private synchronized void restoreCursor() {
			if (type == BLOCK_CURSOR)
				display.getCell(savedX, savedY).setInverted(savedInverted);
			if (type == BLINKING_BLOCK_CURSOR)
				display.getCell(savedX, savedY).setInverted(savedInverted);
			if (type == UNDERLINE_CURSOR)
				display.getCell(savedX, savedY).setUnderline(savedUnderline);
			if (type == BLINKING_UNDERLINE_CURSOR)
				display.getCell(savedX, savedY).setUnderline(savedUnderline);
			cursorState = false;
		}

		/**
		 * Apply a cursor action: 0 save, 1 draw, 2 erase, 3 restore and save,
		 * 4 restore.
		 * 
		 * @param actionNumber the action to apply
		 */
		private synchronized void applyAction(int actionNumber) {
			if (actionNumber == 0)
				saveCursorState();
			if (actionNumber == 1)
				drawCursor();
			if (actionNumber == 2)
				eraseCursor();
			if (actionNumber == 3) {
				restoreCursor();
				saveCursorState();
			}
			if (actionNumber == 4)
				restoreCursor();
		}
		
		/**
		 * Run the cursor.
		 */
		public void run() {
			runCursor();
		}
	
		/**
		 * Save the cursor state, draw it, then react to each notification.
		 */
		private synchronized void runCursor() {
			cellHeight = display.getCell(savedX, savedY).getCellHeight();
			applyAction(0);
			applyAction(1);
			for (;;) {
				try {
					wait();
				} catch (ThreadDeath e) {
					applyAction(4);
					throw e;
				} catch (InterruptedException e) {
					// ignore
				}
				// the cursor moved
				if ((display.cursorX != savedX) ||
					(display.cursorY != savedY)) {
					applyAction(3);
					applyAction(1);
					continue;
				}
				// the cursor type changed
				if (display.getCursorType() != savedType) {
					applyAction(3);
					applyAction(1);
					continue;
				}
				if (cursorState)
					applyAction(2);
				else {
					applyAction(1);
				}
			}
		}

		/**
		 * Save the current cursor state.
		 */
		private synchronized void saveCursorState() {
			savedX = display.getCursorXPosition();
			savedY = display.getCursorYPosition();
			savedInverted = display.getCell(savedX, savedY).getInverted();
			savedUnderline = display.getCell(savedX, savedY).getUnderline();
			cursorState = false;
			savedType = display.getCursorType();
		}
	}
	
	/**
	 * Instance-bound class that performs the blinking.
	 * The period is 1/2 second.
	 */
	class BlinkerThread extends Thread {
	
		private final LCDDisplay display = LCDDisplay.this;
	
		/**
		 * Constructor.
		 */
		BlinkerThread() {
			super("CursorBlinker");
			setDaemon(true);
		}

		/**
		 * Run the thread.
		 */
		public void run() {
			for (;;) {
				try {
					Thread.sleep(1000/2); // half a second
				} catch (InterruptedException e) {
					// ignore
				}
				synchronized(display.cursorThread) {
					display.cursorThread.notify();
				}
			}
		}
	}
}
