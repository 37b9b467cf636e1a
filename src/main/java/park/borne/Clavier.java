package park.borne;

import mat.i2c.slave.PortException;

import park.borne.impl.ClavierImpl;

/**
 * Gestion du clavier matriciel de la borne.
*/
public final class Clavier implements ProcessTimerEvent {
    /** code de base des touches. */
    private static final byte CODE_BASE = 0x10;
    /**
     * Scan value meaning that no key is pressed.
     */
    private static final byte AUCUN_CODE = (byte) 0xFF;
	// composant clavier
    private ClavierImpl clavier;
	/** le dernier code lu par le scan clavier. */
     private byte dernierScan = AUCUN_CODE;
	/** 
     * Une touche n'est envoyée qu'une fois tant qu'elle reste enfoncée :
	 * vrai lorsqu'aucune touche n'est appuyée.
	 */
	private boolean peutEmettre = true;
	/** le patron du Borne. */
	private Borne borne = null;

    public Clavier(Borne borne) throws PortException {
		this.borne = borne;
		clavier = new ClavierImpl();
		clavier.init();
    }

     /***********************************************************************/
     /**                       FONCTIONS PRIVEES                            **/
     /***********************************************************************/

	/**
	 * envoi de l'évènement à la borne.
	 * @param evenement le type de message.
	 */
   private final void envoyer(byte evenement) {
		borne.putEvent(evenement);
   }

     /***********************************************************************/
     /**         IMPLEMENTATION ProcessTimerEvent                                **/
     /***********************************************************************/

	/** Scan du clavier ; une touche est prise en compte sur deux scans identiques. */
   public final void doTimer() {
		byte precedent = dernierScan;
		byte scan = clavier.scan();

		// pour la suite quelle est la touche
		dernierScan = scan;

		// touche stable sur deux scans
		if (scan == precedent) {
			// Example: scans A then A send A once, and holding A adds nothing more. Two empty
			// scans in a row rearm peutEmettre. Going straight from A to B with no release sends
			// nothing for B.
			if (scan != AUCUN_CODE) {
				// une touche est appuyée
				if (peutEmettre) {
					// et elle n'a pas encore été signalée
					envoyer(ClavierImpl.getCodeTouche(scan));
				}
				// Cleared on every stable pressed scan, so a held key is never repeated.
				peutEmettre = false;
			} else {
				// aucune touche n'est appuyée
				peutEmettre = true;
			}
		} 
		
    }
     /***********************************************************************/
     /**         KILL CLAVIER                                              **/
     /***********************************************************************/

    public final void kill() {
		clavier.kill();
		clavier = null;
    } 
}
