/*
 * Thrown when a device's first bus transfer fails during construction.
 */
package mat.i2c.slave;

public class PortException extends Exception
{

	PortException()
	{
		super("defaut port");
	}

	PortException(String s)
	{
		super(s);
	}
}
