package mat.i2c.slave;

import com.dalsemi.system.TINIOS;

import java.util.Vector;

import mat.i2c.master.MasterBusI2c;

/**
 * Definit une facade de connexion vers le circuit de memoire PCF8582
 *  Le circuit est accessible via l'interface de communication I2C definie via MasterBusI2C
*/
public final class PCF8582
{
	private PortI2c i2cPort;
	private Vector owners = new Vector();

	// Mise en place d'un port de communication I2C a l'adresse donnee
	// test de presence du circuit si noTest est faux
	private PCF8582(int addr, boolean noTest) throws PortException
	{
		i2cPort = MasterBusI2c.getInstance().createPortI2cAt(addr);
		i2cPort.setOwner(this);

		// With noTest the port is registered even if no device answers.
		if (noTest)
			return;

		byte[] data = new byte[1];
		int d = 0;
		long t0, t1, t;

		t0 = TINIOS.uptimeMillis();
		d = i2cPort.readI2c(data, 0, 1);
		t1 = TINIOS.uptimeMillis();
		t = t1-t0;
		if (d == 1)
		{
		System.out.println("init PCF8582 @0x"+Integer.toHexString(addr)+" in  "+t+" ms ok");
		}
		else
		{
			// le port est libere pour qu'un nouvel essai refasse le test de presence
			i2cPort.kill();
			throw new PortException("Erreur sur bus I2c: init PCF8582 @0x"
				+Integer.toHexString(addr)
				+" a echoue ");		
		}
	}
	
	public static PCF8582 getInstance(int addr, Object user, boolean noTest) throws PortException
	{
		PCF8582 ret = null;
		
		PortI2c p = MasterBusI2c.getInstance().getPortI2cAt(addr);
		if (p != null)
		{
			Object owner = p.getOwner();
			if (owner instanceof PCF8582)
				ret = (PCF8582)owner;
		}
		else
			ret = new PCF8582(addr, noTest);
		if (ret != null)
			ret.addOwner(user);
		return ret;		
	}
		
	public void removeInstance(Object user)
	{
		if (owners.contains(user))
		{
			owners.removeElement(user);
			if (owners.isEmpty())
			{
				// After the last user leaves, i2cPort is null, so this object must not be used
				// again.
				i2cPort.kill();
				i2cPort = null;
			}
		}
	}

	private void addOwner(Object user)
	{
		if (!owners.contains(user))
			owners.addElement(user);
	}
	
	/**
	 * Present means a write of word address 0 and a one-byte read both report 1.
	 */
	public boolean isPCF8582Present()
	{
		byte[] data = new byte[1];
		byte[] value = new byte[1];
		value[0] = 0;
		data[0] = 0;
		int i = i2cPort.writeI2c(value, 0, 1);
		if (i == 1)
			i = i2cPort.readI2c(data, 0, 1);
	
		boolean present = (i == 1);
		return present;
		}
	
		// lecture bas niveau d'une trame sur le port, a partir de l'adresse start
		public final int readPCF8582(byte[] data, int start, int len)
		{
			int i = -1;
			byte[] thisBytes = new byte[1];
			// Only the low 8 bits of start are sent. For example, 0x105 becomes 0x05.
			thisBytes[0] = (byte)(start & 0x00FF);
			i = i2cPort.writeI2c(thisBytes, 0, 1);
			if (i == 1)
				i = i2cPort.readI2c(data, 0, len);
			return i;
		}
	
		// ecriture bas niveau d'une trame sur le port, a partir de l'adresse start
		public final int writePCF8582(byte[] data, int start, int len)
		{
			int i = -1;
			// The frame is the address byte followed by len bytes taken from data[0]. Success is
			// therefore len+1; for example, len 4 returns 5.
			byte[] thisBytes = new byte[len + 1];
			thisBytes[0] = (byte)start;
			for(int j = 0; j < len; j++)
			{
				thisBytes[j + 1] = data[j];
			}
			i = i2cPort.writeI2c(thisBytes, 0, len+1);
			return i;
		}
}
