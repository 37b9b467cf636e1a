/*
 * Exercises LCDDisplay as a caller would on a 16 x 2 display: printing, cursors, colours, line
 * endings, scrolling, insertion, erasing and line drawing. Results are read back from the cells
 * rather than only from the display's getters: shown rebuilds the text from each cell's character,
 * lit gathers lit display pixels, and painted renders one cell into an image and samples a colour.
 * Failures go to an ErrorCollector so one run reports every mismatch.
 */
package com.melviza.lcd;

import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.*;

import com.melviza.lcd.awt.LCDCell;
import com.melviza.lcd.awt.LCDDisplay;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.PrintStream;
import java.util.TreeSet;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ErrorCollector;

/** The LCD widget used as its users use it (16 x 2 display, default 5 x 7 set). */
public class LCDDisplayTest {

	@Rule
	public ErrorCollector errors = new ErrorCollector();

	@Test
	public void textCursorBacklightColoursAndInversionShowOnTheCells() throws Exception {
		LCDDisplay lcd = new LCDDisplay(16, 2);
		lcd.LCDprint(0, 0, "Bonjour !");
		lcd.setCursorXPosition(0);
		lcd.setCursorYPosition(1);
		PrintStream out = new PrintStream(lcd.getOutputStream(), true);
		out.print("Places: 42");
		out.flush();
		shows(lcd, "Bonjour !|Places: 42", "printed");
		assertEquals(10, lcd.getCursorXPosition());
		// 'B' top row is 11110: single pixels read and set
		assertTrue(lcd.getLCDPixel(3, 0));
		assertFalse(lcd.getLCDPixel(4, 0));
		// Display column 4 of row 0 is the last pixel column of cell 0; the cell changes a copy of
		// its character, so the set's glyph keeps 0x1E.
		lcd.setLCDPixel(4, 0, true);
		assertTrue(lcd.getLCDPixel(4, 0));
		assertEquals("the set's glyph is untouched", 0x1E,
			lcd.getDisplayLCDCharacterSet().getCharacter('B').getScanLine(0));

		LCDCell underCursor = lcd.getCell(10, 1);
		lcd.setCursorType(LCDDisplay.BLINKING_BLOCK_CURSOR);
		// seen counts alternations: while even the cell must be inverted, while odd it must not,
		// so 3 means inverted, plain and inverted again were all seen within 3 s, polled every 10
		// ms.
		int seen = 0; // inverted, then not, then inverted again
		try {
			long end = System.currentTimeMillis() + 3000;
			while (seen < 3 && System.currentTimeMillis() < end) {
				if (underCursor.getInverted() == (seen % 2 == 0))
					seen++;
				Thread.sleep(10);
			}
		} finally {
			// Turning the cursor off here stops the blinking even when the wait fails.
			lcd.setCursorType(LCDDisplay.NO_CURSOR);
		}
		assertEquals("the blinking cursor toggles its cell's inversion", 3, seen);

		LCDCell b = lcd.getCell(0, 0);
		lcd.setBacklight(true);
		lcd.setBacklitPixelOnColor(Color.BLUE);
		// painted(b, -1, -1) samples the border, so it reads the background colour.
		assertEquals(LCDDisplay.DEFAULT_BACKLIT_BACKGROUND_COLOR, painted(b, -1, -1));
		assertEquals(Color.BLUE, painted(b, 0, 0));
		lcd.setBacklight(false);
		assertEquals(LCDDisplay.DEFAULT_CELL_BACKGROUND_COLOR, painted(b, -1, -1));
		assertEquals(LCDDisplay.DEFAULT_CELL_PIXEL_ON_COLOR, painted(b, 0, 0));
		// The unlit colour is mixed toward the lit one by contrast/16: 0 leaves the off colour, 16
		// gives the on colour exactly; pixel 1,1 of 'B' is treated as unlit.
		lcd.setContrast(0);
		assertEquals(LCDDisplay.DEFAULT_CELL_PIXEL_OFF_COLOR, painted(b, 1, 1));
		lcd.setContrast(16);
		assertEquals(LCDDisplay.DEFAULT_CELL_PIXEL_ON_COLOR, painted(b, 1, 1));
		lcd.setContrast(0);
		// Inversion swaps the two: lit 0,0 gets the off colour at contrast 0, unlit 1,1 the on
		// colour.
		lcd.setInverted(true);
		assertEquals(LCDDisplay.DEFAULT_CELL_PIXEL_OFF_COLOR, painted(b, 0, 0));
		assertEquals(LCDDisplay.DEFAULT_CELL_PIXEL_ON_COLOR, painted(b, 1, 1));
	}

	@Test
	public void aCursorLeftOnDoesNotKeepTheProgramRunning() {
		LCDDisplay lcd = new LCDDisplay(16, 2);
		lcd.setCursorType(LCDDisplay.BLINKING_UNDERLINE_CURSOR);
		try {
			// Each thread named from Cursor must be a daemon, so it cannot keep the JVM alive.
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t.getName().startsWith("Cursor"))
					errors.checkThat(t.getName() + " is a daemon", t.isDaemon(), is(true));
		} finally {
			lcd.setCursorType(LCDDisplay.NO_CURSOR);
		}
	}

	@Test
	public void aCursorFollowingFocusShowsOnceTheDisplayHasIt() throws Exception {
		LCDDisplay lcd = new LCDDisplay(16, 2);
		lcd.setCursorFollowsFocus(true);
		lcd.setCursorType(LCDDisplay.UNDERLINE_CURSOR);
		JFrame f = new JFrame();
		try {
			// Showing the frame and asking for focus run on the event thread, and invokeAndWait
			// returns once they are done; focus arrives later, hence the poll.
			SwingUtilities.invokeAndWait(() -> {
				f.add(lcd);
				f.pack();
				f.setVisible(true);
				lcd.requestFocusInWindow();
			});
			long end = System.currentTimeMillis() + 3000;
			while (lcd.getCell(0, 0).getUnderline() == 0 && System.currentTimeMillis() < end)
				Thread.sleep(10);
			// Nothing was printed, so the cursor sits on cell 0,0.
			assertEquals("the cursor is drawn", 1, lcd.getCell(0, 0).getUnderline());
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				lcd.setCursorType(LCDDisplay.NO_CURSOR);
				f.dispose();
			});
		}
	}

	@Test
	public void aNewlineInEachModeStartsTheNextLineAndScrollsOnlyFromTheLast() {
		int[] modes = { LCDDisplay.ENCODE_CR_AS_CRLF_IGNORE_LF, LCDDisplay.ENCODE_LF_AS_CRLF_IGNORE_CR,
			LCDDisplay.RESPECT_CR_AND_LF, LCDDisplay.ENCODE_EVERYTHING_AS_CRLF };
		// In every mode "\r\n" starts the next line once; without scroll a newline on the last
		// line rewrites it, so EF replaces CD, while vertical scroll first moves CD up.
		for (int scroll : new int[] { LCDDisplay.NO_SCROLL, LCDDisplay.VERTICAL_SCROLL })
			for (int mode : modes) {
				LCDDisplay lcd = new LCDDisplay(16, 2);
				lcd.setCRLFBehavior(mode);
				lcd.setScrollBehavior(scroll);
				lcd.LCDprint("AB\r\nCD");
				errors.checkThat("mode " + mode + " scroll " + scroll, shown(lcd), is("AB|CD"));
				lcd.LCDprint("\r\nEF");
				errors.checkThat("mode " + mode + " scroll " + scroll + ", last line",
					shown(lcd), is(scroll == LCDDisplay.NO_SCROLL ? "AB|EF" : "CD|EF"));
			}
		LCDDisplay lcd = new LCDDisplay(16, 2);
		lcd.setCRLFBehavior(LCDDisplay.IGNORE_CR_AND_LF);
		lcd.LCDprint("AB\r\nCD");
		errors.checkThat("ignored", shown(lcd), is("ABCD|"));
	}

	@Test
	public void printingPastTheLastCellWrapsOrScrolls() {
		String[] expected = { "Zirst|0123456789abcdXY", "0123456789abcdXY|Z",
			"rst           01|23456789abcdXYZ" };
		int[][] cursor = { { 1, 0 }, { 1, 1 }, { 15, 1 } };
		for (int scroll = LCDDisplay.NO_SCROLL; scroll <= LCDDisplay.HORIZONTAL_SCROLL; scroll++) {
			LCDDisplay lcd = new LCDDisplay(16, 2);
			lcd.setScrollBehavior(scroll);
			lcd.LCDprint(0, 0, "first");
			lcd.LCDprint(0, 1, "0123456789abcd");
			lcd.LCDprint("XYZ");
			shows(lcd, expected[scroll], "scroll " + scroll);
			errors.checkThat("scroll " + scroll + " cursor", lcd.getCursorXPosition() + ","
				+ lcd.getCursorYPosition(), is(cursor[scroll][0] + "," + cursor[scroll][1]));
		}
	}

	@Test
	public void insertingShiftsTheRestRight() {
		LCDDisplay lcd = new LCDDisplay(16, 2);
		lcd.LCDprint(0, 0, "ABCDEF");
		lcd.setInsert(true);
		// Insert mode moves the cells from the given column one place right.
		lcd.LCDprint(1, 0, 'x');
		shows(lcd, "AxBCDEF|", "a character inserted");
		lcd.LCDprint(3, 0, "yz");
		shows(lcd, "AxByzCDEF|", "a string inserted");
	}

	@Test
	public void backspaceAndClearErase() {
		LCDDisplay lcd = new LCDDisplay(16, 2);
		lcd.LCDprint(0, 0, "ABC");
		// The cursor was after C at column 3; backspace erases C and leaves it at 2.
		lcd.backspace();
		shows(lcd, "AB|", "backspace");
		assertEquals(2, lcd.getCursorXPosition());
		lcd.LCDprint(0, 0, "0123456789abcdef");
		lcd.backspace();
		shows(lcd, "0123456789abcde|", "backspace from the start of line 1");
		assertEquals("15,0", lcd.getCursorXPosition() + "," + lcd.getCursorYPosition());
		lcd.clearDisplay();
		shows(lcd, "|", "cleared");
		assertEquals("0,0", lcd.getCursorXPosition() + "," + lcd.getCursorYPosition());
	}

	@Test
	public void linesLightExactlyTheirPixelsInBothDirections() {
		String[] lines = {
			"3,2 4,2 5,3 6,3 7,3 8,4 9,4 10,4 11,5 12,5", // gentle, across cells
			"6,1 6,2 6,3 7,4 7,5 7,6 7,7 8,8 8,9 8,10", // steep, across rows of cells
			"70,13 71,13 72,13 73,13 74,13 75,13 76,13 77,13 78,13 79,13", // last row
			"4,2 5,3 6,4 7,5 8,6 9,7 10,8 11,9" }; // diagonal
		for (String line : lines) {
			String[] p = line.split(" ");
			// The first and last points are the endpoints; either drawing direction must light
			// exactly the listed set.
			String[] a = p[0].split(","), z = p[p.length - 1].split(",");
			int x1 = Integer.parseInt(a[0]), y1 = Integer.parseInt(a[1]);
			int x2 = Integer.parseInt(z[0]), y2 = Integer.parseInt(z[1]);
			TreeSet<String> want = new TreeSet<>(java.util.Arrays.asList(p));
			LCDDisplay lcd = new LCDDisplay(16, 2);
			lcd.drawLine(x1, y1, x2, y2);
			errors.checkThat("left to right " + line, lit(lcd), is(want));
			lcd = new LCDDisplay(16, 2);
			lcd.drawLine(x2, y2, x1, y1);
			errors.checkThat("right to left " + line, lit(lcd), is(want));
		}
	}

	/** Check what the cells show, then what the display's getters say, as "line0|line1". */
	private void shows(LCDDisplay lcd, String expected, String when) {
		errors.checkThat(when + ": cells", shown(lcd), is(expected));
		// Trailing spaces are trimmed so blank cells at the end do not count.
		errors.checkThat(when + ": getLineCharacters", lcd.getLineCharacters(0).replaceAll(" +$", "")
			+ "|" + lcd.getLineCharacters(1).replaceAll(" +$", ""), is(expected));
	}

	private static String shown(LCDDisplay lcd) {
		StringBuilder s = new StringBuilder();
		for (int y = 0; y < lcd.getDisplayHeight(); y++) {
			StringBuilder line = new StringBuilder();
			for (int x = 0; x < lcd.getDisplayWidth(); x++) {
				LCDCharacter c = lcd.getCell(x, y).getCurrentLCDCharacter();
				// A blank cell holds null, read as a space.
				line.append(c == null ? ' ' : c.getCharacter());
			}
			s.append(y == 0 ? "" : "|").append(line.toString().replaceAll(" +$", ""));
		}
		return s.toString();
	}

	private static TreeSet<String> lit(LCDDisplay lcd) {
		TreeSet<String> on = new TreeSet<>();
		// 80 columns and 14 rows are the 16 x 5 and 2 x 7 LCD pixels of the display.
		for (int y = 0; y < 14; y++)
			for (int x = 0; x < 80; x++)
				if (lcd.getLCDPixel(x, y))
					on.add(x + "," + y);
		return on;
	}

	/** The colour painted for LCD pixel col,row of a default cell (-1,-1: its border). */
	private static Color painted(LCDCell cell, int col, int row) {
		// Every cell sizes itself on each change, so its width and height are set; column 1 is
		// sampled at x 4, row 1 at y 5, and -1,-1 at 0,0 inside the border.
		BufferedImage img = new BufferedImage(cell.getWidth(), cell.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		cell.paint(g);
		g.dispose();
		// border 1, LCD pixels 2 x 3 apart by 1
		return new Color(img.getRGB(col < 0 ? 0 : 1 + 3 * col, row < 0 ? 0 : 1 + 4 * row));
	}
}
