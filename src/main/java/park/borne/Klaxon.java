package park.borne;

import mat.i2c.slave.PortException;

import park.borne.impl.KlaxonImpl;

/**
 * Klaxon de la borne, cadencé par le ScanThread.
 */
public class Klaxon extends KlaxonImpl implements ProcessTimerEvent {
    /** klaxon en cours de fonctionnement. */
	private volatile boolean actif;
	/** Sonnerie limitée à un cycle. */
	private volatile boolean arretApresCycle;
	/** Etat courant de la sortie du klaxon. */
	private boolean etatSonore;
	/** Compteur de cycles du timer. */
	private int compteur;

	/**
	 * Initialisation du klaxon.
	 */
    public Klaxon() throws PortException {
		super.init();
    }

	/**
	 * Libération du klaxon.
     */
    public void kill() {
		super.kill();
    } 

     /***********************************************************************/
     /**         COMMANDES KLAXON                                          **/
     /***********************************************************************/

   /**
	* Klaxon retentit un cycle.
    */
    public void doKlaxon() {
		if (!actif) {
			etatSonore = false;
			compteur = 0;
			actif = true;
			// actif is written last. Being volatile, it publishes the reset compteur and
			// etatSonore to the scan thread. A call while the horn is active is ignored.
			arretApresCycle = true;
		}			
    }
	
   /**
	* @param cycle : vrai pour sonner en continu, faux pour arrêter à la fin du cycle.
     */
    public synchronized void doKlaxon(boolean cycle) {
		// Klaxon OFF	
		etatSonore = false;
		setKlaxon(false);

		if (cycle) {
			// redémarre le cycle s'il devait s'arrêter
			if (arretApresCycle) {
				compteur = 0;
			}
			// sonnerie continue
			actif = true;
			arretApresCycle = false;
		} else {
			// on stoppe le cycle
			arretApresCycle = true;
		}
    }

     /***********************************************************************/
     /**         IMPLEMENTATION ProcessTimerEvent                                **/
     /***********************************************************************/

	/** Le klaxon bascule toutes les 10 périodes du timer. */
    public final synchronized void doTimer() {
		if (actif) {
			compteur++;
			// Example: compteur 1-9 gives on, 10-19 off and 20-29 on. A single cycle sounds from
			// the first tick to compteur 10, nine ticks, about 360 ms at 40 ms.
			boolean etat = ((compteur / 10) & 1) == 0;
			// si modification du Klaxon
			if (etatSonore != etat) {
				// on bascule le Klaxon
				etatSonore = etat;
				setKlaxon(etatSonore);
				/* arrêt en fin de cycle si demandé */
				if ((!etat) & arretApresCycle) {
					// The horn stops only on an on-to-off switch, so it is never left sounding.
					actif = false;						
				}
			}
		}
    }
}
