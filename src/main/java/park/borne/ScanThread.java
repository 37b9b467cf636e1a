package park.borne;

import java.util.Vector;

/**
 * Thread appelant cycliquement doTimer() des composants enregistrés.
	 * Le ScanThread propose addToScan() et removeToScan <=> ajout/retrait,
	 * uniquement lorsqu'il est arrêté.
	 * Le temps de cycle est de 40ms par défaut.
	 */
public final class ScanThread implements Runnable {
	/**
     * temps de cycle par défaut en ms.
	 */
    private static final int DELAI_DEFAUT = 40;
	/** Référence du thread. */
	private Thread thread;
	/** Tous les composants ajoutés au cycle. */
    private Vector scannes;
	/** Nombre de composants enregistrés. */
	private int nombre;
	/** vrai tant que le thread doit tourner. */
	private volatile boolean actif;
	/**  temps de cycle. */
	private volatile int delai = DELAI_DEFAUT;

	/**
	 * Création sans composant enregistré.
	 */
	public ScanThread() { 
		scannes = new Vector();
    }

     /***********************************************************************/
     /**         LANCEMENT ET ARRET                                        **/
     /***********************************************************************/
	
	/**
	* Lancement du thread de scan.
	 */
	public final void start() {
		// sur thread à part
		actif = true;
		thread = new Thread(this);
		// MAX_PRIORITY-2, that is 8.
		thread.setPriority(Thread.MAX_PRIORITY-2);
		thread.start();
	}
	
	/**
	* arrêt du thread de scan et attente de sa fin.
	 */
    public final void  stop() {
		// stoppe le cycle
		actif = false;
		// attend l'arrêt du thread
		if (thread != null) {
			while (thread.isAlive());
		}
    }

     /***********************************************************************/
     /**         CYCLE                                                     **/
     /***********************************************************************/
	/**
	 * @param delai durée du cycle en ms.
	 */
    public void setTimer(int delai) { this.delai = delai;}

	/**
	 * @return la durée du cycle.
	 */
    public int getTimer() { return delai;}

	/**
	* Boucle de scan des composants.
	*/
	public final void run() {
		int i, nb;
		Object [] composants;

		nb = nombre;
		composants = new Object [nb];
		// The list is copied once, so changes after start have no effect. This is why addToScan
		// and removeToScan refuse while actif is set.
		for (i = 0; i < nb; i++) composants[i] = scannes.elementAt(i);

		while (actif) {
			// lancement des cycles
			for (i = 0; i < nb; i++) ((ProcessTimerEvent) composants[i]).doTimer();
			// attente entre chaque cycle
			try {
				// The sleep follows the pass, so the period is delai plus the time of all doTimer
				// calls. A new setTimer value applies at the next sleep. Interrupts are ignored,
				// and the loop ends only when actif is false.
				Thread.sleep(delai);
			} catch (java.lang.InterruptedException e) {
			}
		} 
		System.out.println("fin du thread ScanThread");
	}

    /**
	* Ajout d'un composant au scan.
	* Sans effet si le thread tourne ou si le composant est déjà présent.
     * @param scanne composant à scanner.
	 */
    public void addToScan (ProcessTimerEvent scanne) {
	// sécurité
	if ((!scannes.contains(scanne)) & (!actif)) {
		// on rajoute le composant
		scannes.addElement(scanne);

		// update compteur
		nombre = scannes.size();
	}
    }

    /**
	* Retrait d'un composant du scan.
     * @see #addToScan
	 */
    public void removeToScan (ProcessTimerEvent scanne) {
	// sécurité
	if (scannes.contains(scanne) & !actif) {
	    // on retire le composant
	    scannes.removeElement(scanne);
			nombre = scannes.size();
	}
    }

}
