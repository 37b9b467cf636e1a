package park.borne;

/**
 * File circulaire d'évènements de la borne.
 */
public final class TinyEventQueue {
	/** Longueur du tampon. */
    private static final int TAILLE = 50;
	/** Tampon circulaire. */
    private byte [] tampon = new byte [TAILLE];
	/** Modifié sur write. */
    private int ecriture = 0;
	/** Modifié sur read. */
    private int lecture = 0;

	/** 
	 * Ajoute un évènement ; il est ignoré si la file est pleine.
	 * @param evenement l'évènement à mémoriser.
     */
	public final void write( byte evenement) {
		// One slot always stays empty to tell full from empty, so at most 49 events are held and a
		// new event is dropped when full. Example: ecriture 49 wraps to 0.
		int suivant = ecriture;
		// position suivante
		suivant = (ecriture < TAILLE-1) ? suivant + 1 : 0;
		// l'event peut il être écrit ?
		if (suivant != lecture) {
			// il est enregistré
			tampon[ecriture] = evenement;
			// prochain tour
			ecriture = suivant;
		}
	}

	/**
	 * le plus vieux d'abord.
	 * @return évènement lu ou -1 si rien.
	 */
    public final byte read() {
		// -1 marks an empty queue, so -1 cannot be queued as an event.
		byte retour = (byte) -1;
		// avant tout, quelqu'un ?
		if (lecture != ecriture) {
			retour = tampon[lecture];
			// incrément lecture
			lecture = (lecture < TAILLE - 1) ? lecture + 1 : 0;
		}
		return retour;
	}
}
