package park.borne;

import park.borne.impl.LcdImpl;

/**
* Gestion de l'afficheur de la borne au dessus du clavier.
*/
public final class Afficheur {
    /** deux lignes de 16 caractères. */
    private LcdImpl lcd;
	/**
	* vrai si le curseur s'affiche en mode Edition Code clavier.
	*/
	private boolean curseurVisible = true;
	/** Buffer d'affichage du message du superviseur. */
	char [] aff = new char [16];

	/****** code clavier ********/
	/**
		* Message pour afficher la zone de saisie sur l'afficheur.
	 	* Le code saisi "xxxx" s'affiche en colonnes 9 à 12, ligne 1. 
	 	*/
    private static final String MSG_CODE_EDIT = "- code :       -";
	/** 
	 	* Caractères autorisés lors de la frappe.
	 	*/
    private static final String CARACTERES_CLAVIER = "0123456789*#abcd";
	/** Nombre de caractères du code. */
	private static final int NB_CHIFFRES_CODE = 4;
	/** Position de la saisie du code. */
	private static final int COLONNE_CODE = 9, LIGNE_CODE = 1;
	/**
	* Contient toutes les touches du code clavier saisi en clair.
	*/
	private char [] codeSaisi = new char[NB_CHIFFRES_CODE];
	/**
	* Position du curseur du code clavier en cours de frappe.
	* '-1' vaut clavier inactif.
	*/
	private int positionCode = -1;

	/**
	* Création de l'afficheur.
	* @throws Exception si l'initialisation du LCD échoue.
	*/
	public Afficheur() throws Exception {
		// le LCD externe
		lcd = new LcdImpl();
		// The constructor declares Exception, so an LCD that fails to initialise leaves no
		// Afficheur behind.
		lcd.init();
	}

	/**
	 * Efface l'afficheur.
	 * curseur OFF.
     */
	public void initAfficheur() {
		lcd.initLCD();
		// curseurVisible starts true, so this call does reach the LCD and the cursor starts
		// hidden.
		setCursor(false);
	}
	
	/**
	 * L'éclairage s'allume ou on lit son état.
	 * @param modifier vrai si l'éclairage doit être modifié.
	 * @param allume : vrai si on veut allumer.
	 * @return l'état de l'éclairage.
	 */
	public final boolean setEclairage(boolean modifier, boolean allume) {
		if (modifier) lcd.setBackLight(allume);
		// Returns the state read back from the LCD after any change, not the requested value.
		return lcd.isBackLight();
	}

	/**
	 * Affiche un texte à une position donnée.
	 * @param colonne colonne de départ.
	 * @param ligne ligne d'affichage.
	 * @param texte texte à afficher.
	 */
	public final void affiche(int colonne, int ligne, String texte) {
		lcd.printAt(colonne, ligne, texte);
	}
	
	/**
	 * Affiche un caractère à la position courante.
	 * @param c caractère à afficher.
	 */
	public void afficheCaractere(char c) {
		lcd.print(c);
	}

	/**
	 * Déplace le curseur à une position quelconque.
	 * @param colonne colonne du curseur.
	 * @param ligne ligne du curseur.
	 */
	public final void positionCursor(int colonne, int ligne) {
		lcd.setCursorAt(colonne, ligne);
	}

	/**
	 * Déplace le curseur en home.
	 */
	public final synchronized void home() { positionCursor(0,0);}

	/**
	 * Efface l'écran.
	 */
	public final synchronized void clear() { 
		lcd.initLCD(); 
	}

	/**
	 * Affichage ou masquage du curseur.
	 * @param visible true si on veut le rendre visible.
	 */
	public final synchronized void setCursor(boolean visible) {
		// The LCD is written only when the requested state differs from the remembered one.
		if (visible != curseurVisible) {
			if (visible) {
				lcd.setCursor ((byte) 1);
			} else {
				lcd.setCursor ((byte) 0);
			}
			curseurVisible = visible;
		}
	}

	/**
	 * Lecture de l'état du curseur.
	 * @return true si le curseur est visible.
	 */
	public final synchronized boolean getCursor() { return curseurVisible;}

	/**
	 * libère l'afficheur et toutes les ressources.
	 */
	public final void kill() {
		lcd.kill();
		lcd = null;
	}

	/**
	* Affichage du texte sur 16 digits maxi issu du superviseur.
	* @param message : à écrire <= 16digits.
	*/
	public final void afficheMessageSuperviseur(String message) {
		// An empty message leaves the display untouched. Otherwise line 0 gets the message padded
		// with spaces to 16 characters, or cut at 16.
		int taille = message.length();
		if (taille > 0) {
			for (int i = 0; i < 16; i++) {
				aff[i] = ' ';
				if (i < taille) aff[i] = message.charAt(i);
			}
			affiche (0,0,String.valueOf(aff));
			// Writing line 0 moved the cursor. In edit mode it is put back on the code entry.
			refreshCursor();
		}
	}

	/**
	 * message borne, 2 lignes de texte selon les messages courants.
	 * Une ligne vide n'est pas réécrite.
	 * @param ligne1 16 digits
	 * @param ligne2 16 digits
	 */
   public final void afficheMessages(String ligne1, String ligne2) {
		// An empty line keeps its old text. Text is not padded, so callers pass 16 characters to
		// overwrite a whole line.
		if (ligne1.length() != 0) affiche(0, 0 , ligne1);
		if (ligne2.length() != 0) affiche(0, 1 , ligne2);
   }

	/**
	 * Entre en mode édition sans message.
	 */
	public final void startModeEdit() {
		// place positionCode à zéro
		affiche (0, 1, MSG_CODE_EDIT);
		// Typing restarts at column 9. The previous code stays in codeSaisi until it is
		// overwritten.
		positionCode = 0;
		positionCursor(COLONNE_CODE, LIGNE_CODE); 
		setCursor(true);
	}

	/**
	 * Quitte le mode Edit.
	 * Le curseur disparait.
	 */
	public final void stopModeEdit() {
		// met positionCode à -1
		setCursor(false);
		// At -1, refreshCursor does nothing and isCodeAccesComplet is false.
		positionCode = -1;
   }

   /**
	* repositionne le curseur au dernier caractère saisi.
	*/
	final void refreshCursor() {
		// Example: with two digits typed, the cursor goes to column 11.
		if (positionCode >= 0) positionCursor(COLONNE_CODE + positionCode, LIGNE_CODE);
	}

     /***********************************************************************/
     /**         ETATS TOUCHES CLAVIER                                     **/
     /***********************************************************************/

	/**
	* Travail des touches en modeEdit.
	 * touches 0 à 9 : chiffre ajouté au code, affiché par '*'.
	 * si 10 : effacement du dernier caractère saisi
	 * Fin de frappe si position = NB_CHIFFRES_CODE.
     * @param touche code de la touche.
	 */
	public final void doTouche(byte touche) {
		// Expects startModeEdit first, so positionCode is 0 to 4. Keys 0-9 are digits, 10 erases
		// and 11 or above are ignored. Digits after the fourth are dropped.
		if (touche < 10) {
			if (positionCode < NB_CHIFFRES_CODE) {
					codeSaisi[positionCode++] = (char)(touche + '0');
					afficheCaractere('*');
			}
		} else if (touche == 10) {
			// BS
			if (positionCode > 0) {
				positionCode--;
				// Example: from position 3, the space goes to column 11 and the cursor is set to
				// column 11 again, so the next digit lands there.
				positionCursor(COLONNE_CODE + positionCode, LIGNE_CODE);
				afficheCaractere(' ');
				positionCursor(COLONNE_CODE + positionCode, LIGNE_CODE);
			}
		}
	}

     /**
	 * Détermine si la saisie du code est terminée.
	 * @return vrai si position = NB_CHIFFRES_CODE.
	 */
	public final boolean isCodeAccesComplet() {
		// Stays true until startModeEdit or stopModeEdit changes positionCode.
		return positionCode == NB_CHIFFRES_CODE;
	}

	/**
	 * @return le code saisi au clavier.
	 */
	public final String getCodeClavier() {
		// Meaningful only once isCodeAccesComplet is true. Before that it holds characters from an
		// earlier entry.
		return String.valueOf(codeSaisi);
	}
} // Afficheur
