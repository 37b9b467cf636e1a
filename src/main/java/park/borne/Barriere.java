package park.borne;

import mat.i2c.slave.PortException;

import park.borne.impl.BarriereImpl;

/**
 * Barrière de la borne, cadencée par le ScanThread.
 * Suivi des véhicules sur les boucles amont et aval :
 * entrée sur autorisation de la borne, sortie sans contrôle.
 * Commande du moteur jusqu'aux fins de course, sous surveillance de durée.
 * Les méthodes sont synchronisées : autorise() et setManuel() viennent
 * du thread des évènements, doTimer() du ScanThread.
 */
public class Barriere extends BarriereImpl implements ProcessTimerEvent {
	/**
	 * Durée maxi d'un mouvement en nombre de cycles du ScanThread :
	 * 125 cycles de 40 ms font 5 s.
	 */
	private static final int DELAI_MOUVEMENT = 125;
	/** aucun passage en cours. */
	private static final byte ETAT_LIBRE = 0;
	/** véhicule entrant, de la boucle amont vers la boucle aval. */
	private static final byte ETAT_ENTREE = 1;
	/** véhicule sortant, de la boucle aval vers la boucle amont. */
	private static final byte ETAT_SORTIE = 2;
	/** moteur à l'arrêt, commandes retombées. */
	private static final byte MOTEUR_ARRETE = 0;
	/** moteur en montée. */
	private static final byte MOTEUR_MONTEE = 1;
	/** moteur en descente. */
	private static final byte MOTEUR_DESCENTE = 2;

	/** la borne destinataire des évènements. */
	private final Borne borne;
	/** état du passage. */
	private byte etat = ETAT_LIBRE;
	/** entrée accordée par la borne au véhicule présent. */
	private boolean entreeAutorisee;
	/** le véhicule a atteint la boucle opposée à celle d'arrivée. */
	private boolean boucleFranchie;
	/** position voulue : vrai pour levée, faux pour baissée. */
	private boolean consigneHaute;
	/** sens courant du moteur. */
	private byte moteur = MOTEUR_ARRETE;
	/** cycles écoulés depuis le démarrage du mouvement. */
	private int duree;
	/** mouvement abandonné sur délai : pas de relance avant une nouvelle consigne. */
	private boolean bloquee;
	/** mode manuel : ni commande ni évènement. */
	private boolean manuel;

	/**
	 * Initialisation de la barrière, commandes au repos.
	 * Au premier cycle, la barrière est baissée si elle n'est pas en bas.
	 * @param borne la borne destinataire des évènements.
	 */
	public Barriere(Borne borne) throws PortException {
		this.borne = borne;
		super.init();
	}

	/**
	 * Libération de la barrière, moteur arrêté.
	 */
	public synchronized void kill() {
		arreter();
		// plus aucun cycle automatique
		manuel = true;
		super.kill();
	}

     /***********************************************************************/
     /**         COMMANDES DE LA BORNE                                     **/
     /***********************************************************************/

	/**
	 * Réponse de la borne au véhicule présent à l'entrée.
	 * Sans effet si aucune entrée n'est en cours.
	 * @param autorise vrai pour lever la barrière, faux pour la laisser baissée.
	 */
	public synchronized void autorise(boolean autorise) {
		if (etat == ETAT_ENTREE && autorise) {
			// la levée est commandée au prochain cycle
			entreeAutorisee = true;
			positionne(true);
		}
	}

	/**
	 * Passage en manuel (alarme, défaut) ou retour en automatique.
	 * En manuel le moteur est arrêté et la barrière ne commande ni ne signale plus rien.
	 * Au retour, le passage en cours est oublié et la barrière est baissée.
	 * @param manuel vrai pour le mode manuel.
	 */
	public synchronized void setManuel(boolean manuel) {
		if (manuel) {
			if (moteur != MOTEUR_ARRETE) {
				arreter();
			}
		} else if (this.manuel) {
			etat = ETAT_LIBRE;
			positionne(false);
			// nouvel essai même si la descente était bloquée
			bloquee = false;
		}
		this.manuel = manuel;
	}

     /***********************************************************************/
     /**         IMPLEMENTATION ProcessTimerEvent                          **/
     /***********************************************************************/

	/**
	 * Un cycle : lecture des entrées, suivi du passage puis commande du moteur.
	 */
	public final synchronized void doTimer() {
		if (manuel) {
			return;
		}
		actualiseEntrees();
		boolean amont = isBoucleAmont();
		boolean aval = isBoucleAval();

		switch (etat) {
		case ETAT_LIBRE:
			if (amont && isInFDCL()) {
				// un véhicule attend devant la barrière baissée
				etat = ETAT_ENTREE;
				entreeAutorisee = false;
				boucleFranchie = false;
				envoyer(Borne.EV_VEHICULE_PRESENT_ENTREE);
			} else if (aval && !amont) {
				// un véhicule sort : levée sans contrôle
				etat = ETAT_SORTIE;
				boucleFranchie = false;
				positionne(true);
			}
			break;

		case ETAT_ENTREE:
			// la boucle aval ne compte qu'une fois l'entrée autorisée
			if (entreeAutorisee && aval) {
				boucleFranchie = true;
			}
			if (boucleFranchie && !aval) {
				// le véhicule a quitté la boucle aval : il est entré
				envoyer(Borne.EV_VEHICULE_ENTRE);
				finPassage();
			} else if (!boucleFranchie && !amont) {
				// le véhicule repart sans entrer
				envoyer(Borne.EV_VEHICULE_EV_ABORT_ENTRE);
				finPassage();
			}
			break;

		case ETAT_SORTIE:
			if (amont) {
				boucleFranchie = true;
			}
			if (boucleFranchie && !amont && !aval) {
				// boucles dégagées : le véhicule est sorti
				envoyer(Borne.EV_VEHICULE_SORT);
				finPassage();
			} else if (!boucleFranchie && !aval) {
				// le véhicule recule sans sortir
				finPassage();
			}
			break;
		}
		piloteMoteur();
	}

     /***********************************************************************/
     /**         FONCTIONS PRIVEES                                         **/
     /***********************************************************************/

	/**
	 * Fin du passage : barrière baissée, prête pour le véhicule suivant.
	 */
	private void finPassage() {
		etat = ETAT_LIBRE;
		positionne(false);
	}

	/**
	 * Nouvelle position voulue ; elle autorise un nouvel essai après blocage.
	 * @param haute vrai pour lever, faux pour baisser.
	 */
	private void positionne(boolean haute) {
		if (haute != consigneHaute) {
			consigneHaute = haute;
			bloquee = false;
		}
	}

	/**
	 * Mène la barrière vers sa consigne.
	 * Arrêt sur la fin de course du sens de marche ; après DELAI_MOUVEMENT cycles
	 * sans l'atteindre, arrêt et défaut barrière bloquée, envoyé une fois par mouvement.
	 */
	private void piloteMoteur() {
		byte sens = consigneHaute ? MOTEUR_MONTEE : MOTEUR_DESCENTE;
		boolean atteinte = consigneHaute ? isInFDCH() : isInFDCL();

		if (atteinte) {
			if (moteur != MOTEUR_ARRETE) {
				// mouvement abouti
				arreter();
			}
		} else if (moteur != sens) {
			// démarrage ou inversion du sens
			if (!bloquee) {
				demarrer(sens);
			}
		} else if (++duree >= DELAI_MOUVEMENT) {
			arreter();
			bloquee = true;
			envoyer(Borne.EV_DEFAUT_BARRIERE_BLOQUE);
		}
	}

	/**
	 * Démarre le moteur, après arrêt s'il tournait.
	 * @param sens MOTEUR_MONTEE ou MOTEUR_DESCENTE.
	 */
	private void demarrer(byte sens) {
		if (moteur != MOTEUR_ARRETE) {
			arreter();
		}
		if (sens == MOTEUR_MONTEE) {
			setCommandeSensMontee(true);
		} else {
			setCommandeSensDescente(true);
		}
		setCommandeEnable(true);
		moteur = sens;
		duree = 0;
	}

	/**
	 * Arrête le moteur : les trois commandes retombent.
	 */
	private void arreter() {
		setCommandeEnable(false);
		setCommandeSensMontee(false);
		setCommandeSensDescente(false);
		moteur = MOTEUR_ARRETE;
	}

	/**
	 * envoi de l'évènement à la borne.
	 * @param evenement le type de message.
	 */
	private void envoyer(byte evenement) {
		borne.putEvent(evenement);
	}
}
