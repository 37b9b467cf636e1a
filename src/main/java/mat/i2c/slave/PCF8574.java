/*
 * Drives one PCF8574 at a bus address through a PortI2c that several users share. getInstance
 * reuses the PCF8574 that owns an existing port, or builds one whose constructor reads a byte to
 * test presence. Each write sends the stored output byte ORed with inputMask, so masked bits
 * always go out high. removeInstance releases the port when the last user leaves.
 */
package mat.i2c.slave;

import com.dalsemi.system.TINIOS;

import java.util.Vector;

import mat.i2c.master.MasterBusI2c;

public final class PCF8574
{
	private PortI2c i2cPort;
	/**
	 * Copy of the last byte sent, without inputMask; the constructor replaces it with the byte
	 * read during the presence test.
	 */
	private byte port = (byte)-1;
	private byte inputMask;
	private Vector owners = new Vector();
	
	private PCF8574(int addr) throws PortException
	{
		i2cPort = MasterBusI2c.getInstance().createPortI2cAt(addr);
		i2cPort.setOwner(this);
		// test de presence du port
		byte[] test = new byte[1];
		int d = 0;
		long t0, t1, t;
		
		t0 = TINIOS.uptimeMillis();
		d = i2cPort.readI2c(test, 0, 1);
		
		t1 = TINIOS.uptimeMillis();
		t = t1-t0;
		if (d == 1)
		{
			port = test[0];
			System.out.println("init PCF8574 @0x"+Integer.toHexString(addr)+" in  "+t+" ms ok");
		}
		else
		{
			// le port est libere pour qu'un nouvel essai refasse le test de presence
			i2cPort.kill();
			throw new PortException("Erreur sur bus I2c: init PCF8574 @0x"
				+Integer.toHexString(addr)
				+" a echoue ");
		}
	}

	public static PCF8574 getInstance(int addr, Object user)
		throws PortException
	{
		PCF8574 ret = null;
		
		PortI2c p = MasterBusI2c.getInstance().getPortI2cAt(addr);
		// A port at this address owned by a different type yields null, not an exception.
		if (p != null)
		{
			Object owner = p.getOwner();
			if (owner instanceof PCF8574)
				ret = (PCF8574)owner;
		}
		else
			ret =  new PCF8574(addr);
		if (ret != null)
			ret.addOwner(user);
		return ret;
	}
		
	public void removeInstance(Object user)
	{
		if (owners.contains(user))
		{
			owners.removeElement(user);
			if (owners.isEmpty() && (i2cPort != null))
			{
				i2cPort.kill();
			}
		}
	}

	private void addOwner(Object user)
	{
		if (!owners.contains(user))
			owners.addElement(user);
	}

	public final void setInputMasque(byte mask)
	{
		inputMask = mask;
	}

	public final void setInputBitMasque(byte mask)
	{
		inputMask |= mask;
	}

	public final void resetInputBitMasque(byte mask)
	{
		inputMask &= (byte)~mask;
	}

	public final void writePort(byte data)
	{
		port = data;
		byte[] thisByte = new byte[1];
		thisByte[0] = (byte)(data | inputMask);
		i2cPort.writeI2c(thisByte, 0, 1);
	}

	public final byte readPort()
	{
		byte[] result = new byte[1];
		i2cPort.readI2c(result, 0, 1);
		return result[0];
	}

	public final void setBits(byte bits)
	{
		// Updates the copy before sending, e.g. port 0x0F, inputMask 0xF0, setBits(0x10) gives
		// port 0x1F and sends 0xFF.
		port |= bits;
		byte[] thisBytes = new byte[1];
		thisBytes[0] = (byte)(port | inputMask);
		i2cPort.writeI2c(thisBytes, 0, 1);
	}

	public final void resetBits(byte bits)
	{
		port &= (byte)~bits;
		byte[] thisBytes = new byte[1];
		thisBytes[0] = (byte)(port | inputMask);
		i2cPort.writeI2c(thisBytes, 0, 1);
	}

}
