package mat.i2c.master;

import java.util.Vector;

import mat.i2c.slave.PortI2c;

/**
 * La classe MasterbusI2c est le seul acces possible au bus I2c accessible par
 * les ports I2c 
 */
public class MasterBusI2c implements BusI2c
{

	private static MasterBusI2c mainInstance;
	private Vector ports;
	private BusI2c masterInstance;

	/**
	 * La seule façon d'allouer un objet MasterBus est via la methode de classe
	 * getInstance()
	 */

	protected MasterBusI2c()
	{
		// liste des ports I2C
		ports = new Vector();

		// mise en place de l'instance du bus 
		masterInstance = new AccesBusI2c();

		// Essai de lecture a l'adresse 0xF, qui doit echouer sur un bus sain;
		// une reponse indique un defaut d'alimentation et arrete l'application
		int testRep;
		byte[] testByte = new byte[1];
		testRep =
			masterInstance.read(0xF, testByte, 0, 1);

		// A non-negative count means a device answered at 0xF, so the process exits with status -1
		// instead of returning.
		if (testRep >= 0)
		{
			System.out.println("Erreur sur bus I2C, verifier alimentation des circuits I2C");
			System.out.println("Arret de l'application");
			System.exit(-1);
		}
	}

	/**
	 * The first call builds the instance, which runs the bus probe and may end the process.
	 */
	public static MasterBusI2c getInstance()
	{
		if (mainInstance == null)
			mainInstance = new MasterBusI2c();
		return mainInstance;
	}

	public static boolean isInstanceAlready()
	{
		return (mainInstance != null);
	}

	/**
	 * Only the static reference is dropped. Existing ports still hold the old instance, and the
	 * next getInstance builds a new one and probes again.
	 */
	public static void kill()
	{
		mainInstance = null;
	}

	// Fabrique des instances PortI2c
	// Ne devrait être appele que par les classes qui cree des ports
	/*
	 * Cree un port en lui assignant une adresse si celle ci n'a pas deja
	 * ete assignee a un autre port. Retourne null sinon
	 */
	public PortI2c createPortI2cAt(int adr)
	{
		PortI2c port = null;

		// Returns null when the address is already registered, so callers must check the result.
		if (!hasPortAt(adr))
		{
			port = new PortI2c(adr, mainInstance);
			ports.addElement(port);
		}
		return port;
	}

	public boolean removePortI2c(PortI2c port)
	{
		return ports.removeElement(port);
	}

	public void setNumeroAcces(int num)
	{
		masterInstance.setNumeroAcces(num);
	}

	public void setBusConnexion(boolean conn)
	{
		masterInstance.setBusConnexion(conn);
	}

	/*
	 * Determine si une adresse est deja assignee a un obejt
	 */

	private boolean hasPortAt(int adr)
	{
		boolean has = false;
		PortI2c port;
		int i, max;

		max = ports.size();

		for (i = 0; i < max; i++)
		{
			port = (PortI2c) ports.elementAt(i);
			// Ports store their address masked to 8 bits, so a request for 0x120 matches a port at
			// 0x20.
			if (port.getAddress() == adr)
			{
				has = true;
				break;
			}
		}
		return has;
	}

	// Utilitaire pour determiner l'etat du bus
	public Vector getAllPorts()
	{
		// This is the live Vector, so changes to it affect address lookups and port creation.
		return ports;
	}

	// Recherche le port defini par l'adresse passee en parametre
	public PortI2c getPortI2cAt(int adr)
	{
		int i, max;

		PortI2c port, ret = null;

		max = ports.size();

		for (i = 0; i < max; i++)
		{
			port = (PortI2c) ports.elementAt(i);
			if (port.getAddress() == adr)
			{
				ret = port;
				break;
			}
		}
		return ret;
	}

	// Delegation des methodes de l'interface BusI2c vers l'acces au bus
	public int getClockDelay()
	{
		int ret = -1;
		if (masterInstance != null)
			ret = masterInstance.getClockDelay();
		return ret;
	}

	public void setClockDelay(int delay)
	{
		if (masterInstance != null)
			masterInstance.setClockDelay(delay);
	}

	/**
	 * Read, write and writeRead are synchronized on this object so transfers do not interleave.
	 * The clock and doTrame delegates are not synchronized.
	 */
	synchronized public int write(int adr, byte[] b, int start, int len)
	{
		int ret = -1;
		if (masterInstance != null)
			ret = masterInstance.write(adr, b, start, len);
		return ret;
	}

	synchronized public int read(int adr, byte[] b, int start, int len)
	{
		int ret = -1;
		if (masterInstance != null)
			ret = masterInstance.read(adr, b, start, len);
		return ret;
	}

	synchronized public int writeRead(int adr, byte[] wdata, int wstart,
		int wlen, byte[] rdata, int rstart, int rlen)
	{
		int ret = -1;
		if (masterInstance != null)
		{
			ret = masterInstance.writeRead(adr, wdata, wstart, wlen, rdata, rstart,
				rlen);
		}
		return ret;
	}

	// juste un transfert de parametre et rien d'autre
	public int doTrame(byte[] b)
	{
		return masterInstance.doTrame(b);
	}
}
