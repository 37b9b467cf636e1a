// Stand-in for the terminal's I2C bus and the parking hardware on it (a device): PCF8574, HD66717, PCF8582 and their window.
package mat.simul;

import java.util.ArrayDeque;

import javax.swing.SwingUtilities;

import park.borne.impl.ClavierImpl;

/**
 * Stand-in for the terminal's I2C bus and the parking hardware on it (a device): it answers
 * the drivers of mat.i2c.slave and park.borne.impl as the board would, and shows the hardware
 * in a window (SimFenetreBorne) opened by setBusConnexion(true).
 * <ul>
 * <li>0x20 PCF8574 barriere: bits 0 montee, 1 descente, 2 enable en sortie; bits 3 fin de course
 * haut, 4 fin de course bas, 5 boucle amont, 6 boucle aval lus a 1 quand actifs.</li>
 * <li>0x21 PCF8574: bit 0 lu a 0 carte presente; 1 alim carte, 2 retroeclairage, 3 klaxon,
 * 4 reset LCD en sortie.</li>
 * <li>0x22 PCF8574 clavier 4x4: une touche tenue relie sa ligne (bits 4-7) a sa colonne (bits 0-3).</li>
 * <li>0x38 commandes / 0x39 donnees HD66717; 0x50 PCF8582 memoire de la carte.</li>
 * </ul>
 * Toute autre adresse repond -1. L'etat est synchronise sur l'instance; la fenetre n'est mise a
 * jour que sur l'EDT et les appels du bus n'attendent jamais l'EDT.
 */
public class SimAccesParkingI2c
{
	/** Caracteres du code carte, dans l'ordre des octets (comme CarteAP). */
	static final String CARACTERES = "0123456789*#abcd";
	/** Course complete de la barriere, en ns. */
	private static final double COURSE_NS = 1.5e9;
	/** Duree d'appui puis de relachement d'une touche (ms et nombre de scans). */
	private static final long APPUI_MS = 200, RELACHE_MS = 160;
	private static final int SCANS_MIN = 3;

	private static volatile SimAccesParkingI2c instance;

	private int clockDelay;
	// sorties ecrites des PCF8574 0x20, 0x21, 0x22 (0xFF a la mise sous tension)
	private final int[] ports = {0xFF, 0xFF, 0xFF};
	// barriere: 0 en bas, 1 en haut
	private double position;
	private long dernierCalcul = System.nanoTime();
	private boolean bloquee, boucleAmont, boucleAval;
	// carte
	private final byte[] memoire = new byte[256];
	private boolean carte;
	private int adresseMot;
	// clavier: file des touches, touche tenue (mot scanne) ou -1, phase de relachement
	private final ArrayDeque<Integer> touches = new ArrayDeque<Integer>();
	private int toucheTenue = -1;
	private boolean relache;
	private long debutPhase;
	private int scansPhase;
	// LCD: 2 lignes de 20 positions (0-7 visibles, 8-11 cachees, 12-19 visibles = colonnes 8-15)
	private final char[][] ram = new char[2][20];
	private int ligne, pos;
	private boolean curseur;
	// fenetre (EDT seulement)
	private String titre = "Borne";
	private SimFenetreBorne fenetre;

	public SimAccesParkingI2c()
	{
		for (char[] l : ram)
			java.util.Arrays.fill(l, ' ');
		instance = this;
	}

	/** @return la derniere instance construite (celle de MasterBusI2c), ou null. */
	public static SimAccesParkingI2c getInstance()
	{
		return instance;
	}

	/* ======================= BusI2c ======================= */

	public synchronized int getClockDelay()
	{
		return clockDelay;
	}

	public synchronized void setClockDelay(int delay)
	{
		clockDelay = delay;
	}

	public synchronized int write(int deviceAddr, byte[] b, int start, int len)
	{
		avanceBarriere();
		switch (deviceAddr)
		{
			case 0x20: case 0x21: case 0x22:
				for (int i = 0; i < len; i++)
				{
					ports[deviceAddr - 0x20] = b[start + i] & 0xFF;
					if (deviceAddr == 0x22 && (b[start + i] & 0xFF) == 0xF0)
					{
						scansPhase++; // un scan des lignes du clavier
						avanceClavier();
					}
				}
				return len;
			case 0x38:
				for (int i = 0; i < len; i++)
					commandeLcd(b[start + i] & 0xFF);
				return len;
			case 0x39:
				for (int i = 0; i < len; i++, pos++)
					if (pos < 20)
						ram[ligne][pos] = (char) (b[start + i] & 0xFF);
				return len;
			case 0x50:
				if (!carte)
					return -1;
				for (int i = 0; i < len; i++)
				{
					if (i == 0)
						adresseMot = b[start] & 0xFF;
					else
					{
						memoire[adresseMot] = b[start + i];
						adresseMot = (adresseMot + 1) & 0xFF;
					}
				}
				return len;
			default:
				return -1;
		}
	}

	public synchronized int read(int deviceAddr, byte[] b, int start, int len)
	{
		avanceBarriere();
		int v;
		switch (deviceAddr)
		{
			case 0x20:
				v = (ports[0] & 0x87) | (position >= 1 ? 0x08 : 0) | (position <= 0 ? 0x10 : 0)
					| (boucleAmont ? 0x20 : 0) | (boucleAval ? 0x40 : 0);
				break;
			case 0x21:
				v = ports[1] & (carte ? 0xFE : 0xFF);
				break;
			case 0x22:
				v = ports[2];
				if (toucheTenue >= 0)
				{
					// la touche relie ses deux lignes: l'une a 0 tire l'autre a 0
					int lignes = ~toucheTenue & 0xFF;
					if ((v & lignes) != lignes)
						v &= ~lignes;
				}
				break;
			case 0x50:
				if (!carte)
					return -1;
				for (int i = 0; i < len; i++)
				{
					b[start + i] = memoire[adresseMot];
					adresseMot = (adresseMot + 1) & 0xFF;
				}
				return len;
			default:
				return -1;
		}
		for (int i = 0; i < len; i++)
			b[start + i] = (byte) v;
		return len;
	}

	public synchronized int writeRead(int deviceAddr, byte[] wdata, int wstart, int wlen,
		byte[] rdata, int rstart, int rlen)
	{
		int w = write(deviceAddr, wdata, wstart, wlen);
		return (w < 0) ? w : read(deviceAddr, rdata, rstart, rlen);
	}

	/** trame[0] est l'adresse, la suite y est ecrite. @return le nombre d'octets ecrits ou -1 */
	public int doTrame(byte[] trame)
	{
		if (trame == null || trame.length < 1)
			return -1;
		return write(trame[0] & 0xFF, trame, 1, trame.length - 1);
	}

	public void setNumeroAcces(int num)
	{
		final String t = "Borne " + num;
		SwingUtilities.invokeLater(() -> {
			titre = t;
			if (fenetre != null)
				fenetre.setTitle(t);
		});
	}

	/** true ouvre la fenetre de la borne, false la ferme. */
	public void setBusConnexion(boolean connect)
	{
		if (java.awt.GraphicsEnvironment.isHeadless())
			return;
		SwingUtilities.invokeLater(() -> {
			if (connect && (fenetre == null || !fenetre.isDisplayable()))
				fenetre = new SimFenetreBorne(this, titre);
			else if (!connect && fenetre != null)
			{
				fenetre.ferme();
				fenetre = null;
			}
		});
	}

	/* ======================= materiel simule ======================= */

	private void commandeLcd(int c)
	{
		if (c == 0x01)
		{
			for (char[] l : ram)
				java.util.Arrays.fill(l, ' ');
			ligne = 0;
			pos = 0;
		}
		else if (c >= 0x08 && c <= 0x0F)
			curseur = (c & 1) != 0;
		else if (c == 0xC0 || c == 0xC1)
			ligne = c & 1;
		else if (c >= 0xE0 && c <= 0xE7)
			pos = c - 0xE0;
		else if (c >= 0xF0 && c <= 0xF7)
			pos = 12 + c - 0xF0;
	}

	/** La barriere bouge si enable et un seul sens sont commandes, et si elle n'est pas bloquee. */
	private void avanceBarriere()
	{
		long t = System.nanoTime();
		double d = (t - dernierCalcul) / COURSE_NS;
		dernierCalcul = t;
		int cmd = ports[0] & 0x07;
		if (bloquee)
			return;
		if (cmd == 0x05)
			position = Math.min(1, position + d);
		else if (cmd == 0x06)
			position = Math.max(0, position - d);
	}

	/** Fait passer la file des touches: appui puis relachement, chacun duree mini et 3 scans. */
	private void avanceClavier()
	{
		long t = System.nanoTime();
		boolean phaseFinie = (t - debutPhase) / 1000000 >= (relache ? RELACHE_MS : APPUI_MS)
			&& scansPhase >= SCANS_MIN;
		if (toucheTenue >= 0 && phaseFinie)
		{
			toucheTenue = -1;
			relache = true;
			debutPhase = t;
			scansPhase = 0;
		}
		else if (relache && phaseFinie)
			relache = false;
		if (toucheTenue < 0 && !relache && !touches.isEmpty())
		{
			toucheTenue = touches.poll();
			debutPhase = t;
			scansPhase = 0;
		}
	}

	/* ======================= commandes (fenetre et tests) ======================= */

	/**
	 * Appuie sur une touche pendant quelques cycles de scan puis la relache, sans bloquer
	 * l'appelant; les appuis successifs sont mis en file.
	 * @param code code de la touche (0-10, 16-20, voir ClavierImpl.TableCodes)
	 */
	public synchronized void appuieTouche(int code)
	{
		for (byte[] tc : ClavierImpl.TableCodes)
			if (tc[0] == code)
			{
				touches.add(tc[1] & 0xFF);
				avanceClavier();
				return;
			}
		throw new IllegalArgumentException("touche inconnue " + code);
	}

	/** Introduit une carte portant ce code (4 caracteres de "0123456789*#abcd"). */
	public synchronized void introduitCarte(String code)
	{
		for (int i = 0; i < 4; i++)
			memoire[i] = (byte) Math.max(0, i < code.length() ? CARACTERES.indexOf(code.charAt(i)) : 0);
		carte = true;
	}

	public synchronized void retireCarte()
	{
		carte = false;
	}

	public synchronized boolean isCarte()
	{
		return carte;
	}

	/** @return le code present dans la memoire de la carte (4 caracteres). */
	public synchronized String getCodeCarte()
	{
		char[] c = new char[4];
		for (int i = 0; i < 4; i++)
			c[i] = CARACTERES.charAt(memoire[i] & 0x0F);
		return new String(c);
	}

	public synchronized void setBoucleAmont(boolean b)
	{
		boucleAmont = b;
	}

	public synchronized void setBoucleAval(boolean b)
	{
		boucleAval = b;
	}

	public synchronized boolean isBoucleAmont()
	{
		return boucleAmont;
	}

	public synchronized boolean isBoucleAval()
	{
		return boucleAval;
	}

	public synchronized boolean isBloquee()
	{
		return bloquee;
	}

	public synchronized void setBloquee(boolean b)
	{
		avanceBarriere();
		bloquee = b;
	}

	/** @return la position de la barriere, 0 en bas, 1 en haut. */
	public synchronized double getPositionBarriere()
	{
		avanceBarriere();
		return position;
	}

	public synchronized boolean isBarriereEnHaut()
	{
		return getPositionBarriere() >= 1;
	}

	public synchronized boolean isBarriereEnBas()
	{
		return getPositionBarriere() <= 0;
	}

	/** @return les 16 caracteres visibles de la ligne 0 ou 1 du LCD. */
	public synchronized String getLigne(int l)
	{
		StringBuilder s = new StringBuilder(16);
		for (int p = 0; p < 20; p++)
			if (p < 8 || p >= 12)
				s.append(ram[l][p] < ' ' ? ' ' : ram[l][p]);
		return s.toString();
	}

	/** @return {colonne, ligne} du curseur (une position cachee est montree en colonne 8). */
	synchronized int[] getPositionCurseur()
	{
		return new int[] {pos < 8 ? pos : pos < 12 ? 8 : Math.min(15, pos - 4), ligne};
	}

	public synchronized boolean isCurseurVisible()
	{
		return curseur;
	}

	public synchronized boolean isEclaire()
	{
		return (ports[1] & 0x04) != 0;
	}

	public synchronized boolean isKlaxon()
	{
		return (ports[1] & 0x08) != 0;
	}
}
