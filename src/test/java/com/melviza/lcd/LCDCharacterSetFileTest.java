/*
 * Checks that a character set saved with Java serialization opens through both openCharacterSet
 * overloads and that its glyphs reach an LCDDisplay through direct prints and its output stream.
 * It also checks that a file holding anything else, or no file at all, gives null. save writes
 * into a JUnit temporary folder, and glyph rebuilds scan lines from display pixels so they can be
 * compared with the arrays put into the set.
 */
package com.melviza.lcd;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.*;

import com.melviza.lcd.awt.LCDDisplay;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ErrorCollector;
import org.junit.rules.TemporaryFolder;

/** Custom character sets from a file, shown on a display. */
public class LCDCharacterSetFileTest {

	/**
	 * Seven 5-bit scan lines each; bit 4 is the leftmost column, the same order glyph rebuilds.
	 */
	private static final int[] BOX = { 0x1F, 0x11, 0x11, 0x11, 0x11, 0x11, 0x1F };
	private static final int[] E_ACUTE = { 0x02, 0x04, 0x0E, 0x11, 0x1F, 0x10, 0x0E };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Rule
	public ErrorCollector errors = new ErrorCollector();

	@Test
	public void aSavedSetOpensAndItsGlyphsShowOnTheDisplay() throws Exception {
		File file = save(customSet());
		LCDCharacterSet byName = LCDCharacterSet.openCharacterSet(file.getPath());
		LCDCharacterSet byFile = LCDCharacterSet.openCharacterSet(file);
		assertNotNull(byName);
		assertNotNull(byFile);
		assertArrayEquals(BOX, byName.getCharacter('A').getAllScanLines());
		LCDDisplay lcd = new LCDDisplay(16, 2);
		lcd.setDisplayLCDCharacterSet(byFile);
		lcd.LCDprint(0, 0, 'A');
		lcd.LCDprint(1, 0, '\u00e9');
		lcd.LCDprint(2, 0, 'B'); // not in the set: blank
		assertArrayEquals(BOX, glyph(lcd, 0));
		assertArrayEquals(E_ACUTE, glyph(lcd, 1));
		assertArrayEquals(new int[7], glyph(lcd, 2));
	}

	@Test
	public void aFileWithoutACharacterSetGivesNull() throws Exception {
		HashMap<String, Object> map = new HashMap<>();
		map.put("A", BOX);
		File text = tmp.newFile("set.txt");
		Files.write(text.toPath(), "A=1f,11,11".getBytes());
		File missing = new File(tmp.getRoot(), "missing.ser");
		// A serialized Date, a serialized map of scan lines, a plain text file and a never-created
		// path must each give null; the collector records every failing file instead of stopping
		// at the first.
		for (File f : new File[] { save(new Date()), save(map), text, missing }) {
			errors.checkThat(f.getName(), LCDCharacterSet.openCharacterSet(f), org.hamcrest.CoreMatchers.nullValue());
			errors.checkThat(f.getName(), LCDCharacterSet.openCharacterSet(f.getPath()), org.hamcrest.CoreMatchers.nullValue());
		}
	}

	@Test
	public void aGlyphAbove127ShowsThroughAStringAndTheOutputStream() throws Exception {
		LCDDisplay lcd = new LCDDisplay(16, 2);
		lcd.setDisplayLCDCharacterSet(customSet());
		// Each print runs in its own checkSucceeds, so a failing string print does not hide the
		// stream result.
		errors.checkSucceeds(() -> {
			lcd.LCDprint(0, 0, "A\u00e9");
			assertArrayEquals("LCDprint(x, y, String)", E_ACUTE, glyph(lcd, 1));
			return null;
		});
		errors.checkSucceeds(() -> {
			// ISO-8859-1 writes é as the single byte 0xE9, the index customSet stored it under;
			// the string print left the cursor after cell 1, so é is expected in cell 2.
			PrintStream out = new PrintStream(lcd.getOutputStream(), true, "ISO-8859-1");
			out.print("\u00e9A");
			assertArrayEquals("output stream", E_ACUTE, glyph(lcd, 2));
			return null;
		});
	}

	@Test
	public void openingASetLeavesNoFileOpen() throws Exception {
		File set = save(customSet()), date = save(new Date());
		for (File f : new File[] { set, date }) {
			LCDCharacterSet.openCharacterSet(f);
			LCDCharacterSet.openCharacterSet(f.getPath());
		}
		java.util.List<String> open = new java.util.ArrayList<>();
		// Lists this process's open descriptors through Linux procfs; a descriptor closed between
		// listing and reading throws and is skipped.
		for (File fd : new File("/proc/self/fd").listFiles())
			try {
				open.add(Files.readSymbolicLink(fd.toPath()).toString());
			} catch (java.io.IOException gone) {
			}
		// The links name real paths, hence the canonical paths.
		errors.checkThat(open, not(hasItem(set.getCanonicalPath())));
		errors.checkThat(open, not(hasItem(date.getCanonicalPath())));
	}

	private static LCDCharacterSet customSet() {
		LCDCharacterSet set = new LCDCharacterSet(256, 5, 7);
		set.setCharacter('A', new LCDCharacter('A', 5, 7, BOX.clone()));
		// Clones keep the set from sharing the constant arrays.
		set.setCharacter(0xE9, new LCDCharacter('\u00e9', 5, 7, E_ACUTE.clone()));
		return set;
	}

	private File save(Object o) throws Exception {
		File f = tmp.newFile();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
			out.writeObject(o);
		}
		return f;
	}

	/** The scan lines that cell x of line 0 shows. */
	private static int[] glyph(LCDDisplay lcd, int x) {
		// Cell x spans display columns x*5 to x*5+4 with no gap: for x = 2 and c = 0, column 10 is
		// read into bit 16.
		int[] rows = new int[7];
		for (int r = 0; r < 7; r++)
			for (int c = 0; c < 5; c++)
				if (lcd.getLCDPixel(x * 5 + c, r))
					rows[r] |= 1 << (4 - c);
		return rows;
	}
}
