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
		display.LCDprint((char)b);
	}

	public final void write(char c) throws java.io.IOException
	{
		display.LCDprint(c);
	}

	/**
	 * Array writes inherited from OutputStream reach the display through this method. The cast
	 * keeps only the low 16 bits.
	 */
	public final void write(int c) throws java.io.IOException
	{
		display.LCDprint((char)c);
	}

	public final void write(String string) throws java.io.IOException
	{
		display.LCDprint(string);
	}
	
}
