package mat.i2c.slave;

import com.dalsemi.system.TINIOS;

import java.util.Vector;

import mat.i2c.master.MasterBusI2c;

public class HD66717
{
	private PortI2c commandPort;
	private PortI2c dataPort;
	
	private Vector owners = new Vector();
	// Trames d'initialisation et d'etat du chip HD66717
	private static final byte[] initSequence =
			new byte[] {
		(byte) 0x03,
			(byte) 0x01,
			(byte) 0x02,
			(byte) 0x06,
			(byte) 0x0C,
			(byte) 0x1C,
			(byte) 0x38,
			(byte) 0x48,
			(byte) 0x60,
			(byte) 0x16 };

		/**
		 * Shared scratch frame. Print needs at most 16 characters plus 4 padding spaces, which is
		 * 20 bytes.
		 */
		byte[] trame = new byte[24];
		int x, y;

		// Constructeur, essaie d'initilialiser les ports d'accès au chip I2C si ceux-ci ne sont pas deja assignes par une autre instance de HD66717
		private HD66717(int addr) throws PortException
		{
			// The command port sits at addr and the data port at addr+1. If either address is
			// already taken, the port stays null, its result stays 0, and the constructor throws.
			commandPort = MasterBusI2c.getInstance().createPortI2cAt(addr);
			if (commandPort != null)
				commandPort.setOwner(this);

			dataPort = MasterBusI2c.getInstance().createPortI2cAt(addr + 1);
			if (dataPort != null)
				dataPort.setOwner(this);

			byte[] b = new byte[1];
			int c = 0, d = 0;
			long t0, t1, t2;
			t0 = t1 = t2 = 0;

			t0 = TINIOS.uptimeMillis();
			if (commandPort != null)
			{
				b[0] = 3;
				c = commandPort.writeI2c(b, 0, 1);
			}
			
			t1 = TINIOS.uptimeMillis();

			if (dataPort != null)
			{
				b[0] = 0;
				d = dataPort.writeI2c(b, 0, 1);
			}
			
			t2 = TINIOS.uptimeMillis();

			// Both single-byte writes must report 1. Otherwise the ports created here are released
			// and the PortException names the address that failed.
			if ((c != 1) | (d != 1))
			{
				if (commandPort != null)
					commandPort.kill();
				if (dataPort != null)
					dataPort.kill();
			}
			if (c == 1)
			{
			System.out.println(
			"init HD66717 @0x"
			+ Integer.toHexString(addr)
				+ " in  "
				+ (t1 - t0)
				+ " ms ok");
			if (d == 1)
			{
				System.out.println(
				"init HD66717 @0x"
				+ Integer.toHexString(addr + 1)
					+ " in  "
				+ (t2 - t1)
					+ " ms ok");
			}
			else
				throw new PortException(
					"Erreur sur bus I2c: init HD66717 @0x"
			+ Integer.toHexString(addr + 1)
				+ " a echoue ");
			}
			else
				throw new PortException(
					"Erreur sur bus I2c: init HD66717 @0x"
					+ Integer.toHexString(addr)
						+ " a echoue ");
			}
			
		public static HD66717 getInstance(int addr, Object user) throws PortException
		{
			HD66717 hd = null;

			PortI2c p0 = MasterBusI2c.getInstance().getPortI2cAt(addr);
			PortI2c p1 = MasterBusI2c.getInstance().getPortI2cAt(addr+1);
			// An instance is reused only when both addresses are open and owned by the same
			// HD66717; otherwise null is returned. If just one is open, a new instance is built,
			// and it throws because that address is taken.
			boolean portsOuverts = ((p0 != null) & (p1 != null));
			if (portsOuverts)
			{
				Object owner = p0.getOwner();
				if (owner == p1.getOwner() & owner instanceof HD66717)
					hd = (HD66717)owner;
			}
			else
				hd = new HD66717(addr);
			
			if (hd != null)
			{
				hd.addOwner(user);	
			}
			return hd;			
		}
		
		/**
		 * The ports are released only when the last registered user leaves. Unknown users are
		 * ignored.
		 */
		public void removeInstance(Object user)
		{
			if (owners.contains(user))
			{
				owners.removeElement(user);
				if (owners.isEmpty())
				{
					if (commandPort != null)
					{
						commandPort.kill();
						commandPort = null;						
					}
					if (dataPort != null)
					{
						dataPort.kill();
						dataPort = null;												
					}
				}
			}
		}
		
		private void addOwner(Object user)
		{
			if (!owners.contains(user))
				owners.addElement(user);
		}

		public void initHD66717()
		{
			// The first two bytes go out one at a time. After a 5 ms pause the remaining 8 bytes
			// (length 10 minus 2) are sent in one frame.
			int init0 = commandPort.writeI2c(initSequence, 0, 1);
			int init1 = commandPort.writeI2c(initSequence, 1, 1);
			try
			{
				Thread.sleep(5);
			}
			catch(InterruptedException ie){}
			int init = commandPort.writeI2c(initSequence, 2, initSequence.length - 2);
			System.out.println("init Affichage HD66717: "
				+ " 1/"+init0
				+" 1/"+init1
				+" "+(initSequence.length-2)
					+"/"+init);
		}

		// Permet de regler le contraste 	
		public void setContrast(int c)
		{
			if(commandPort != null)
			{
				// Only the low 4 bits of c are used. For example, c = 0x1A gives 0x0A + 0x40 =
				// 0x4A.
				trame[0] = (byte)((c & 0x0F) + 0x40);
				commandPort.writeI2c(trame, 0, 1);
			}
			
		}
		
		// Les trames sont ecrites directement, octet par octet
		public void writeHD66717(boolean commandes, byte[] b)
		{
			// A short write is only logged. Nothing is retried or thrown.
			int t = 0;
			if (commandes)
				t = commandPort.writeI2c(b, 0, b.length);
			else
				t = dataPort.writeI2c(b, 0, b.length);
			if (t != b.length)
				System.out.println(
					"ecriture LCD: "
						+ (commandes
							? "commandes "
							: "donnees ")
					+ b.length
						+ "/"
					+ t);
		}

		public void printAt(int x, int y, String s)
		{
			gotoXY(x,y);
			print(s);
		}
		
		public void print(String s)
		{
			// For example, with x = 10 and a 10-character string, only 6 characters are sent.
			int max = s.length();
			
			// troncature des caracteres qui depasse la taille de l'ecran en ligne
			if ((max + x) > 16)
				max = 16-x;
			
			int i, j;
			i = j = 0;
			
			// tabulations
			// attention ces 4 lignes doivent preceder le premier appel a la methode write
			if (x + i == 8)
				for(int k = 0; k < 4; k++)
				{
					trame[j] = 0x20;
					j++;
				}
			
			for(; i < max; i++)
			{
				trame[j] = (byte)s.charAt(i);
				j++;
				if (x + i + 1 == 8)
					for(int k = 0; k < 4; k++)
					{
						trame[j] = 0x20;
						j++;
					}
			}
					
			dataPort.writeI2c(trame, 0, j);
			// x advances by characters printed, not by padding bytes sent.
			x += i;
		}
		
		public void print(char c)
		{
			print(String.valueOf(c));
		}
		
		// Positionnement du curseur. Laisse le contrôleur gérer le curseur avec ses propres valeurs qi appeleronst cette methode
		public void gotoXY(int xx, int yy)
		{
			// Save global variable
			x = xx & 0x0F;
			y = yy & 0x01;
			// The raw yy is tested here, so any nonzero yy selects the second line.
			if (yy == 0)
				// premiere ligne
				trame[0] = (byte)0xC0;
			else
			{
				// seconde ligne
				trame[0] = (byte)0xC1;
			}
			// Example: xx = 10 gives 0xF0 + 2 = 0xF2.
			if(xx < 8)
			{
				// set X position (RAM)
				// position 0x00 - 0x07 first column)
				trame[1] = (byte)(0xE0 + xx); 
			}
			else
			{
				// set X position (RAM)
				// position 0x08 - 0x0F (second column)
				trame[1] = (byte)(0xF0 + ((xx & 0x0F) - 8));
			}
			commandPort.writeI2c(trame, 0, 2);
		}

		public void setCursor(byte val)
		{
			// Only the low 3 bits of val are used. For example, val = 5 gives 0x0D.
			trame[0] = (byte)((val & 0x07) + 8);
			commandPort.writeI2c(trame, 0, 1);
		}
}
