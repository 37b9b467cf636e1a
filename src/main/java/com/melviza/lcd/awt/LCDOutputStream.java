package com.melviza.lcd.awt;

public class LCDOutputStream extends java.io.OutputStream
{
	private LCDDisplay display;
	
	private LCDOutputStream()
	{
		super();
	}

	public LCDOutputStream(LCDDisplay display)
	{
		super();
		this.display = display;
	}

	public final void write(byte b) throws java.io.IOException
	{
		display.LCDprint((char)(b & 0xFF));
	}

	public final void write(char c) throws java.io.IOException
	{
		display.LCDprint(c);
	}

	/**
	 * Array writes inherited from OutputStream reach the display through this method, which
	 * prints the low 8 bits of c.
	 */
	public final void write(int c) throws java.io.IOException
	{
		display.LCDprint((char)(c & 0xFF));
	}

	public final void write(String string) throws java.io.IOException
	{
		display.LCDprint(string);
	}
	
}
