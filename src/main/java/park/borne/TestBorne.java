/*
 * Passes a raw byte frame to the I2C master bus from MasterBusI2c.getInstance() and returns the
 * bus's int result.
 */
package park.borne;

import mat.i2c.master.MasterBusI2c;

public class TestBorne 
{
	MasterBusI2c i2cBus = MasterBusI2c.getInstance();

	public int doTrame(byte[] trame) {

	return i2cBus.doTrame(trame); 
	}
}
