package com.melviza.lcd;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

/**
* <b>class LCDCharacterSet</b>
* This class is used both as a virtual Character Set, as well as bitmap for the 
* display representation of a Character Set.
* The Array of characters is the representation of each character and it's 
* "scan lines". The display representation also uses this class.
* The default size of this class is defined by the 
* <b>static int</b> DEFAULT_NUMBER_OF_CHARACTERS = 256; variable 
*/
public class LCDCharacterSet implements Serializable
{
	// Default Size of LCD Character Sets
	public static int DEFAULT_NUMBER_OF_CHARACTERS = 256;
	/**
	 * The no-argument constructor takes width and height from LCDCharacter's defaults, not from
	 * these two fields.
	 */
	public static int DEFAULT_WIDTH = 5;
	public static int DEFAULT_HEIGHT = 7;
	
	// number of Characters in Set
	private int numberOfCharacters;
	// Height is the number of scan lines of each character
	private int height;
	// Width is the number of bits used for each scan line
	private int width;
	// array of characters representing a character set 
	private LCDCharacter[] characters;
	
/**
* <b>LCDCharacterSet Constructor</b>
* Constructs a blank (default sized) Character Set with 
* no scanlines set and no character set  
*/
	public LCDCharacterSet()
	{
		this.numberOfCharacters = DEFAULT_NUMBER_OF_CHARACTERS;
		this.width = LCDCharacter.DEFAULT_WIDTH;
		this.height = LCDCharacter.DEFAULT_HEIGHT;
		// Every slot starts null, which means no character is defined for that code.
		this.characters = new LCDCharacter[numberOfCharacters];
	}

/**
* <b>LCDCharacterSet Constructor</b>
* Constructs a blank (specified sized) Character Set with 
* no scanlines set and no character set. Width and height are left unset  
*/
	public LCDCharacterSet(int numberOfCharacters)
	{
		this.numberOfCharacters = numberOfCharacters;
		// Width and height stay 0 until setWidth and setHeight are called.
		this.characters = new LCDCharacter[this.numberOfCharacters];
	}

/**
* <b>LCDCharacterSet Constructor</b>
* Constructs a blank (specified sized) Character Set with 
* no scanlines set and no character set  
*/
	public LCDCharacterSet(int numberOfCharacters, int width, int height)
	{
		this.numberOfCharacters = numberOfCharacters;
		this.width = width;
		this.height = height;
		this.characters = new LCDCharacter[this.numberOfCharacters];
	}

	protected void finalize() throws Throwable
	{
		characters = null;
		super.finalize();
	}

/**
* <b>LCDCharacterSet getCharacter</b>
* Returns the LCDCharacter Class that represents the requested character
* @return LCDCharacter Class that represents the requested character
*/
	public final LCDCharacter getCharacter(char c) 
	{ 
		// The char is used directly as the index. With the default of 256 slots, only codes 0 to
		// 255 are valid, and higher codes throw ArrayIndexOutOfBoundsException. An undefined slot
		// returns null.
		return characters[c];
	}

/**
* <b>LCDCharacterSet getCharacter</b>
* Returns the LCDCharacter Class that represents the requested character
* @return LCDCharacter Class that represents the requested character
*/
	public final LCDCharacter getCharacter(int c) 
	{ 
		// Negative values and values at or above numberOfCharacters throw
		// ArrayIndexOutOfBoundsException.
		return characters[c];
	}

/**
* <b>LCDCharacterSet getCharactersUsed</b>
* Returns an int that represents the number of characters in the set with 
* scanlines defined 
* @return int that represents the number of Characters in Set
*/
	public final int getCharactersUsed() 
	{ 
		int counter = 0;

		// Only non-null slots are counted, so a slot cleared with setCharacter(c, null) no longer
		// counts.
		for(int i = 0; i < numberOfCharacters; i++)
		{
			if(characters[i] != null)
				counter++;	
		}
		return counter;
	}

/**
* <b>LCDCharacterSet getHeight</b>
* Returns an int that represents the height (in scanlines) of 
* each character in the set as well as the height of the LCDDisplay
* @return the height (in scanlines) of each character in the set
*/
	public final int getHeight() 
	{
		return height;
	}

/**
* <b>LCDCharacterSet getNumberOfCharacters</b>
* Returns an int that represents the number of characters in the Set
* @return int that represents the number of Characters in Set
*/
	public final int getNumberOfCharacters() 
	{
		return numberOfCharacters;
	}

/**
* <b>LCDCharacterSet getWidth</b>
* Returns an int that represents the width (in pixel bits) of 
* each scanline of every character in the set as well as the width of the LCDDisplay
* @return the width (in pixel bits) of each character scanline in the set
*/
	public final int getWidth() 
	{ 
		return width;
	}

/**
* <b>LCDCharacterSet openCharacterSet</b>
* Opens the passed file specified, and returns a LCDCharacterSet object 
* This uses the ObjectInputStream.readObject to read an LCDCharacterSet class object type
* and returns null if the object is not of the LCDCharacterSet type or the File does 
* not exist
* @return LCDCharacterSet object if succesful or null if file could not be opened, 
* or did not contain an LCDcharacterSet object. 
*/
	static public final LCDCharacterSet openCharacterSet(File file)
	{ 
		// Every failure turns into a null return: a missing file, a bad stream, a rejected class,
		// or an object of the wrong type at the cast.
		LCDCharacterSet charSet = null;
		ObjectInputStream objectReader = null;
		try (FileInputStream inFile = new FileInputStream(file))
		{
			objectReader = createCharacterSetReader(inFile);
			charSet = (LCDCharacterSet)objectReader.readObject();
		}
		catch(Exception e)
		{
			charSet = null;
		}
		return charSet;
	}

/**
* <b>LCDCharacterSet openCharacterSet</b>
* Opens the passed filename specified, and returns a LCDCharacterSet object 
* This uses the ObjectInputStream.readObject to read an LCDCharacterSet class object type
* and returns null if the object is not of the LCDCharacterSet type or the File does 
* not exist.       
* @return LCDCharacterSet object if succesful or null if file could not be opened, 
* or did not contain an LCDcharacterSet object. 
*/
	public static final LCDCharacterSet openCharacterSet(String fileToOpen)
	{ 
		// Behaves exactly like the File overload, after wrapping the name in a File.
		File file = new File(fileToOpen);
		LCDCharacterSet charSet = null;
		ObjectInputStream objectReader = null;
		try (FileInputStream inFile = new FileInputStream(file))
		{
			objectReader = createCharacterSetReader(inFile);
			charSet = (LCDCharacterSet)objectReader.readObject();
		}
		catch(Exception e)
		{
			charSet = null;
		}
		return charSet;
	}

	/**
	 * Only these four class names may appear in the stream. Any other name makes resolveClass
	 * throw InvalidClassException before that class is loaded, and openCharacterSet returns null.
	 * A new non-primitive field type in either class must be added to this list, or loading will
	 * fail.
	 */
	private static ObjectInputStream createCharacterSetReader(InputStream in) throws IOException
	{
		return new ObjectInputStream(in)
		{
			protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
			{
				String name = desc.getName();
				if (!name.equals(LCDCharacterSet.class.getName())
					&& !name.equals(LCDCharacter.class.getName())
					&& !name.equals(LCDCharacter[].class.getName())
					&& !name.equals(int[].class.getName()))
				{
					throw new InvalidClassException(name, "unexpected class in character set file");
				}
				return super.resolveClass(desc);
			}
		};
	}

/**
* <b>LCDCharacterSet setCharacter</b>
* Sets the specificed character (ASCII) in the defined character set
* @return void
*/
	public final void setCharacter(char c,LCDCharacter character)
	{ 
		// Replaces whatever was in the slot. Passing null clears it. The index rules are the same
		// as in getCharacter.
		characters[c] = character;
	}

/**
* <b>LCDCharacterSet setCharacter</b>
* Sets the specificed character (ASCII) in the defined character set
* @return void
*/
	public final void setCharacter(int c,LCDCharacter character)
	{ 
		characters[c] = character;
	}

/**
* <b>LCDCharacterSet setHeight</b>
* Set the height of the specific Character Set
* @return void
*/
	public final void setHeight(int height)
	{ 
		// Only the set's value changes. Characters already stored keep their own width and height.
		this.height = height;
	}

/**
* <b>LCDCharacterSet setWidth</b>
* Set the width of the specific Character Set
* @return void
*/
	public final void setWidth(int width)
	{ 
		this.width = width;
	}
}
