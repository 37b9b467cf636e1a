package park.borne;

import mat.i2c.slave.PortException;

import park.borne.impl.CapImpl;

/**
 * Lecteur de cartes de la borne : détection de la carte,
 * lecture et écriture du code de 4 caractères.
 */
public final class CarteAP implements ProcessTimerEvent {
	/** les 4 octets du code carte AP. */
	private static final byte TAILLE_CODE = 4;
	/** adresse du code sur la carte. */
	private static final byte ADRESSE_DEBUT = 0;
	/** caractères possibles du code. */
	private static final String CARACTERES_CODE = "0123456789*#abcd";
	/** 
	 * la borne destinataire des évènements.
	 */
	private Borne borne = null;
	/** Carte présente. */
	private boolean carteIntroduite = false;
	/** Composant d'accès à la carte. */
	private CapImpl cap;

	/**
	 *  Constructeur.
	 */
	public CarteAP(Borne borne) throws PortException {
		this.borne = borne;
		cap = new CapImpl();
		cap.init();
	}

     /***********************************************************************/
     /**                       FONCTIONS PUBLIQUES                          **/
     /***********************************************************************/

	/**
	 * Envoie Borne.EV_CARTE_INTRODUITE ou Borne.EV_CARTE_RETIREE
	 * sur changement de présence de la carte.
	 */
    public final void doTimer() {
		// lecture de la présence
		boolean cartIntroduite = cap.isCartIntroduite();
		// y a t il une modification ?
		if (cartIntroduite != carteIntroduite) {
			// m-à-j et envoi
			carteIntroduite = cartIntroduite;
			// Events are sent only when presence changes. carteIntroduite starts false, so a card
			// already in the reader gives EV_CARTE_INTRODUITE on the first scan.
			envoyer(cartIntroduite ? Borne.EV_CARTE_INTRODUITE : Borne.EV_CARTE_RETIREE);
		}
    }

	/**
	 * envoi de l'évènement à la borne.
	 * @param evenement le type de message.
	 */
   private final void envoyer(byte evenement) {
		borne.putEvent(evenement);
   }

    /**
	 * Lit le code de la carte, après l'avoir écrit si demandé.
	 * @param ecrire vrai pour écrire le code avant lecture.
	 * @param code le code à écrire.
	 * @return le code lu, ABSC si pas de carte, BADC si la lecture échoue.
	 */
    public final String codeCarteAP(boolean ecrire, String code) {
		String resultat;
		// y a t il une carte
		if (carteIntroduite) {
			// Presence is the value from the last scan, so a card inserted since then still gives
			// ABSC.
			if (ecrire) {
				// The write result is not used. The read that follows returns what the card holds.
				ecrireCode(code);
			}
			resultat = lireCode();
		} else {
			resultat = "ABSC";
		}
		return resultat;
	}

     /***********************************************************************/
     /**         FONCTIONS PRIVEES                                         **/
     /***********************************************************************/

   /**
	* Lecture du code présent sur la carte.
	*@return le code, ou BADC si la lecture échoue.
     */
    private final String lireCode() {
		byte [] octets = new byte [TAILLE_CODE];
		String resultat;
		// Lecture du code de la carte
		if (cap.readCap(octets, ADRESSE_DEBUT, TAILLE_CODE)) {
			resultat = toChaine(octets);
		} else {
			resultat = "BADC";
		}
		return resultat;
     }

	/**
	* Ecriture du code sur la carte, au plus TAILLE_CODE octets.
	* @param code le code à écrire.
	* @return résultat de l'écriture.
	*/
	private final boolean ecrireCode(String code) {
		byte [] octets = toOctets(code);
		// At most TAILLE_CODE bytes are written from ADRESSE_DEBUT. Example: a 6-character code
		// writes its first 4, and a 2-character code writes 2.
		return cap.writeCap(octets,ADRESSE_DEBUT,(octets.length <= TAILLE_CODE)?(byte) octets.length:TAILLE_CODE);
	}

     /***********************************************************************/
     /**         CONVERTISSEURS OCTETS <=> CARACTERES                      **/
     /***********************************************************************/

	/**
	 * @param octets : les octets images du code.
	 * @return le code, un caractère par octet (4 bits de poids faible).
	 */
	private static String toChaine(byte [] octets) {
		char [] chars = new char [octets.length];

		for (int i = 0; i < octets.length; i++) {
			// Only the low 4 bits index CARACTERES_CODE, so 0x0B and 0x3B both give '#'.
			chars[i] = CARACTERES_CODE.charAt(octets[i] & 0x0F);
		}
		return String.valueOf(chars);
	}

	/**
	 * @param code le code en clair.
	 * @return un octet par caractère : son rang dans CARACTERES_CODE.
	 */
	private static byte[] toOctets(String code) {
		int i, taille = code.length();
		byte [] retour = new byte[taille];
		String caractere;

		for (i = 0; i < taille; i++) {
			caractere = code.substring(i, i + 1);
			// Example: "12#a" gives {1, 2, 11, 12}. A character absent from CARACTERES_CODE gives
			// indexOf -1, stored as (byte) -1.
			retour[i] = (byte) CARACTERES_CODE.indexOf(caractere);
		}
		return retour;
	}

     /***********************************************************************/
     /**         KILL AP                                                   **/
     /***********************************************************************/

	/**
	 * Libère le composant.
	 */
	public final void kill() {
		cap.kill();
		cap = null;
	}
}
