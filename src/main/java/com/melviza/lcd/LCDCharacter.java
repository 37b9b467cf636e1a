package com.melviza.lcd;

import java.io.Serializable;

/**
* <b>class LCDCharacter</b>
* This class represents a single character in the Character Set
* an instance of this class is stored in the Character Set for each 
* character.
* It holds the appearance of a character as well can the ASCII value 
*
*/
public class LCDCharacter implements Serializable
{
	// Default Size of LCD Characters
	public static int DEFAULT_WIDTH = 5;
	/**
	 * These defaults are read only when a constructor runs, so changing them affects characters
	 * built afterwards, not existing ones.
	 */
	public static int DEFAULT_HEIGHT = 7;


	// width of character in pixels
	private int width;
	// hieght of character in pixels
	private int height;
	// ASCII character value
	private char character;
	// scan lines are stored as integers with
	// the width of the character representing the number of bits used
	private int[] scanLines;
	
/**
* <b>LCDCharacter Constructor</b>
* Constructs a blank (default sized) LCD Character with 
* no scanlines set and no character set  
*/
	public LCDCharacter()
	{
		this.width = DEFAULT_WIDTH;
		this.height = DEFAULT_HEIGHT;
		// Java zero-fills new int arrays, so a blank character has every scan line at 0.
		scanLines = new int[height];
	}

/**
* <b>LCDCharacter Constructor</b>
* Constructs a (default sized) LCD Character with 
* the specified scanlines and no character set  
*/
	public LCDCharacter(int[] scanLines)
	{
		this.width = DEFAULT_WIDTH;
		this.height = DEFAULT_HEIGHT;
		this.scanLines = new int[height];
		// The caller's array is kept by reference, not copied, and its length is not checked
		// against height.
		this.setAllScanLines(scanLines);
	}

/**
* <b>LCDCharacter Constructor</b>
* Constructs a (default sized) LCD Character with 
* the specified scanlines, and set with character  
*/
	public LCDCharacter(char character,int[] scanLines)
	{
		this.width = DEFAULT_WIDTH;
		this.height = DEFAULT_HEIGHT;
		this.scanLines = new int[height];
		this.setAllScanLines(scanLines);
		this.character = character;
	}

/**
* <b>LCDCharacter Constructor</b> 
* Constructs a blank (specified sized) LCD Character with 
* no scanlines set and set with character  
*/
	public LCDCharacter(char character,int width,int height)
	{
		this.width = width;
		this.height = height;
		// The character code is set, but all scan lines start at 0.
		this.scanLines = new int[height];
		this.character = character;
	}

/**
* <b>LCDCharacter Constructor</b>
* Constructs a (specified sized) LCD Character with 
* the specified scanlines, and set with character  
*/
	public LCDCharacter(char character,int width,int height,int[] scanLines)
	{
		this.width = width;
		this.height = height;
		this.scanLines = new int[height];
		this.setAllScanLines(scanLines);
		this.character = character;
	}

/**
* <b>LCDCharacter Constructor</b>
* Constructs a blank (specified sized) LCD Character with 
* no scanlines set and no character set  
*/
	public LCDCharacter(int width,int height)
	{
		this.width = width;
		this.height = height;
		this.scanLines = new int[height];
	}

/**
* <b>LCDCharacter Constructor</b>
* Constructs a (specified sized) LCD Character with 
* the specified scanlines and no character set  
*/
	public LCDCharacter(int width,int height,int[] scanLines)
	{
		this.width = width;
		this.height = height;
		this.scanLines = new int[height];
		this.setAllScanLines(scanLines);
	}
	
	protected void finalize() throws Throwable
	{
		scanLines = null;
		super.finalize();
	}

/**
* <b>LCDCharacter getAllScanLines</b>
* Returns the modifyable scanlines of the the character 
* @return an int array of the scanlines that make up the character
*/
	public final int[] getAllScanLines()
	{ 
		// This is the stored array itself. Writing through it changes the character and bypasses
		// the height check in setScanLine.
		return scanLines;
	}

/**
* <b>LCDCharacter getCharacter</b>
* Returns the modifyable ASCII value of the the character 
* @return a char that reepresents the character as an ASCII char
*/
	public char getCharacter() 
	{ 
		return character;
	}

/**
* <b>LCDCharacter getHeight</b>
* Returns the Height of the LCD Character in pixels
* @return an int representing the Height of the LCD Character in pixels
*/
	public final int getHeight() 
	{ 
		return height;
	}

/**
* <b>LCDCharacter getScanline</b>
* Returns the value of the specified scan line requested
* @return an int representing the value of the scan line at that position
*/
	public final int getScanLine(int line) 
	{
		// Lines at or above height read as 0. A negative line throws
		// ArrayIndexOutOfBoundsException.
		if(line < height)
		{
			return scanLines[line];
		}
	    return 0;
	}

/**
* <b>LCDCharacter getWidth</b>
* Returns the width of the LCD Character in pixels
* @return an int representing the width of the LCD Character in pixels
*/
	public final int getWidth() 
	{ 
		return width;
	}

/**
* <b>LCDCharacter setAllScanLines</b>
* Assigns passed int array to the LCD Characters Scan Lines
* This does not check that the scanlines match the size 
* of the LCD Character. This must be done manually.   
*/
	public final void setAllScanLines(int[] scanLines)
	{
		this.scanLines = scanLines;
	}

/**
* <b>LCDCharacter setCharacter</b>
* Assigns a new ASCII char value to LCD Character
*/
	public void setCharacter(char character) 
	{ 
		this.character = character;
	}

/**
* <b>LCDCharacter setScanLine</b>
* Assigns a new value for the specified Scanline of the LCD Character 
*/
	public final void setScanLine(int line,int value)
	{
		// Writes to lines at or above height are silently ignored. A negative line throws.
		if(line < height)
		{
			scanLines[line] = value;
		}
	}
	
}
