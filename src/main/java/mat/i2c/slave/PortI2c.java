package mat.i2c.slave;

import mat.i2c.master.MasterBusI2c;

/**
*  Classe PortI2c 
*  Port point a point vers un peripherique du bus I2C, utilise par les
*  peripheriques I2C pour dialoguer avec le bus via MasterBusI2c
*
*/
public class PortI2c
{
	private MasterBusI2c bus = null;
	private int address;
	private Object owner;
	
	/**
	 * Construit un port point to point vers l'adresse donnee.
	 * 
	 * @param adr l'adresse du device
	 * @param bus le bus maitre
	 */
	public PortI2c(int adr, MasterBusI2c bus)
	{
		// Only the low 8 bits are kept, so 0x120 is stored as 0x20. setAddress stores its value
		// unmasked.
		address = adr & 0xFF;
		this.bus = bus;
		
	}

	public Object getOwner()
	{
		return owner;
	}
	
	public void setOwner(Object owner)
	{
		this.owner = owner;
	}

	/**
	 * Retourne l'adresse du port
	 * 
	 * @return l'adresse du device
	 */
	public int getAddress()
	{
		return address;
	}

	/**
	 * Positionne l'adresse du port.
	 * 
	 * @param addr l'adresse du port
	 */
	public void setAddress(int addr)
	{
		this.address = addr;
	}

	/**
	 * Ecriture sur le port i2c
	 */
	public int writeI2c(byte[] b, int start, int len)
	{
		return bus.write(address,b, start, len);
	}

	/**
	 * Lecture sur le port i2c
	 */
	public int readI2c(byte[] b, int start, int len)
	{
		return bus.read(address, b, start, len);
	}
	
	public void kill()
	{
		// This only unregisters the port from the bus. The bus reference is kept, so transfers
		// through this object still go out.
		bus.removePortI2c(this);
	}
}
