package park.borne;

import park.AccesParking;

/**
 * Borne d'accès au parking.
 * Visualisation des messages, gestion barrière, 
 * saisie d'un code clavier autorisé par le Superviseur
 * et lecture de cartes.
*/
public final class Borne implements Runnable, ProcessTimerEvent {
	/** Délai du watchdog en nombre de cycles du ScanThread. */
    private static final int DELAI_WATCHDOG = 750;
    /** nb d'essais avant de bloquer le clavier. */
    private static final int NB_ESSAIS_MAX = 3;
	/** message d'accueil. */
    private static final String MSG_BONJOUR = "-   Bonjour!   -";
	/** message par défaut. */
    private static final String MSG_ETOILES = "-  **********  -";
	/** message d'invite à entrer. */
    private static final String MSG_ENTREZ = " entrez...      ";
	/** message de refus. */
    private static final String MSG_ACCES_REFUSE = " Acces refuse ! ";
    /** message d'accès autorisé. */
    private static final String MSG_ACCES_AUTORISE = " acces autorise ";
    /** message de code refusé. */
    private static final String MSG_CODE_NON_VALIDE = "code non valide ";
    /**
	 * Message indiquant que le nombre d'essais est atteint.
	 */
    private static final String MSG_3_ESSAIS = "- 3 essais max -";
    /** message invitant au retrait de la carte. */
    private static final String MSG_RETIRER_CARTE = " retirer carte  ";
    /** Message indiquant que le parking est complet. */
    private static final String MSG_COMPLET = " -- COMPLET --  ";
	/** message hors service. */
    private static final String MSG_HORS_SERVICE = "  hors service  ";
    private static final String MSG_EN_DEFAUT = "    en defaut   ";
	/** message effacement. */
    private static final String MSG_VIDE = "";
	/** barrière signalée bloquée. */
    public static final String CODE_DEFAUT_BARRIERE_BLOQUE = "barrière bloquée";
	/** 
	 * carte laissée dans le lecteur par un véhicule reparti.
	 */
    public static final String CODE_DEFAUT_CARTE_OUBLIEE = "carte oubliée";
	/** entrée de deux véhicules. */
    public static final String CODE_DEFAUT_DOUBLE_ENTREE = "entrée de 2 véhicules";
	/** simulation d'un défaut borne. */
    public static final String CODE_DEFAUT_TEST = "test défaut";
	/** code rendu si trois codes clavier faux. */
	public static final String CODE_3_ESSAIS = "3 Essais";

	/** Events groupés par 16. */
    private static final byte GROUPE_TOUCHE = 0;
    /**
     * process selects on evenement & 0xF0, so each group spans 16 codes and each event must stay
     * below its group plus 16. Example: EV_VEHICULE_ENTRE is 33, which is group 32.
     */
    private static final byte GROUPE_DEFAUT = 16;
    private static final byte GROUPE_PRESENCE = 32;
    private static final byte GROUPE_CARTE = 48;
    private static final byte GROUPE_PARKING = 64;
    private static final byte GROUPE_TIMER = 96;

	/**
	* Défaut simulé et appel gardien.
	*/
    private static final byte EV_DEFAUT_TEST = GROUPE_DEFAUT;
    private static final byte EV_APPEL_GARDIEN = GROUPE_DEFAUT + 3;
	/** un véhicule est à la barrière entrée. */
    public static final byte EV_VEHICULE_PRESENT_ENTREE = GROUPE_PRESENCE;
	/** Véhicule entré. */
    public static final byte EV_VEHICULE_ENTRE = GROUPE_PRESENCE + 1;
	/** Véhicule sorti. */
    public static final byte EV_VEHICULE_SORT = GROUPE_PRESENCE + 2;
	/** Le véhicule repart sans entrer. */
    public static final byte EV_VEHICULE_EV_ABORT_ENTRE = GROUPE_PRESENCE + 3;
	/** barrière bloquée. */
    public static final byte EV_DEFAUT_BARRIERE_BLOQUE = GROUPE_PRESENCE + 4;
    /*
	* introduction de la carte
	* retrait de la carte
	*/
    public static final byte EV_CARTE_INTRODUITE = GROUPE_CARTE;
    public static final byte EV_CARTE_RETIREE = GROUPE_CARTE + 1;
	/**
	* parking plein ou libre selon le Superviseur,
	* autorisation du Superviseur,
	* alarme : passage en manuel ou retour en automatique.
	*/
    private static final byte EV_PARKING_PLEIN = GROUPE_PARKING;
    private static final byte EV_PARKING_LIBRE = GROUPE_PARKING + 1;
    private static final byte EV_AUTORISATION = GROUPE_PARKING + 2;
    private static final byte EV_ALARME_ON = GROUPE_PARKING + 3;
    private static final byte EV_ALARME_OFF = GROUPE_PARKING + 4;
	/** Evènements du watchdog. */
    private static final byte EV_WATCHDOG_TIMEOUT = GROUPE_TIMER;
    private static final byte EV_WATCHDOG_RAZ = GROUPE_TIMER + 1;
	/** demande d'arrêt du thread des évènements. */
    private static final byte EV_ARRET = 112;
    /**
     * TinyEventQueue.read returns this same value on an empty queue, so no real event may use -1.
     */
    private static final byte FIN_EVENEMENTS = (byte) -1;
	/** évènement standards pour le superviseur. */
    public static final int CODE_EV_VEHICULE_ENTRE = 1;
    public static final int CODE_EV_VEHICULE_SORT = 2;
    public static final int CODE_EV_VEHICULE_AUT_OFF = 4;
	/** la barrière. */
    private Barriere barriere;
	/** le clavier. */
    private Clavier clavier;
	/** l'afficheur. */
    private Afficheur afficheur;
	/** le lecteur de cartes. */
    private CarteAP carteAP;
	/** cyclisme des 5 classes de la borne. */
	private ScanThread scanThread;
	/** le propriétaire nécessaire pour la validation des codes. */
    private AccesParking parking;
	/**
	 * le klaxon de la borne.
     */
	private Klaxon klaxon;
	/** le controleur : le cerveau. */
	private ControleurBorne controleur;
	/** file thread Borne */
    private TinyEventQueue eventQueue;
	/** arrêt du thread des évènements demandé. */
    private volatile boolean arretDemande;
	/** activité de la borne surveillée par le Watchdog. */
    private volatile int watchdog;

	/**
	 * Créations des instances de la borne.
	 */
    public Borne(AccesParking parking) throws Exception {
		this.parking = parking;
		controleur = new ControleurBorne();
		eventQueue = new TinyEventQueue();
		afficheur = new Afficheur(); 
		clavier = new Clavier(this); 
		barriere = new Barriere(this);
		carteAP = new CarteAP(this);
		klaxon = new Klaxon();
		scanThread = new ScanThread();
		// Components must be registered before scanThread.start(). addToScan is ignored while the
		// thread runs, and run() copies the list only once.
		scanThread.addToScan(clavier);
		scanThread.addToScan(barriere);
		scanThread.addToScan(carteAP);
		scanThread.addToScan(klaxon);
		// The Borne is scanned too, so its doTimer drives the watchdog.
		scanThread.addToScan(this);
		// affichage du message d'accueil
		afficheur.initAfficheur();
		afficheur.afficheMessages(MSG_BONJOUR, MSG_ETOILES);// sur l'LCD
	}

	/**
	* Lancement du thread des évènements et du ScanThread.
	*/
	public final void start() {
		new Thread(this).start();
		scanThread.start();
	}

	/**
	* arrêt de la borne et du Thread Controleur.
	*Message d'arrêt.
	*Libération des ressources comme il se doit.
	 * Demande la fin du thread Controleur avec l'évènement EV_ARRET.
	*/
    public final void stop() {
		// arrêt du scan
		scanThread.stop();

		// message hors service
		afficheur.afficheMessages(MSG_HORS_SERVICE, MSG_ETOILES);
		// This must be set before EV_ARRET is queued, because that event only wakes run(), which
		// then reads the flag and leaves. scanThread.stop() above waits for the scan thread to
		// end, so no doTimer runs on a component after it is killed.
		arretDemande = true;
		// libération des ressources
		afficheur.kill();
		clavier.kill();
		barriere.kill();
		carteAP.kill();
		klaxon.kill();
		// arrêt du thread controleur
		putEvent(EV_ARRET);
    }

     /***********************************************************************/
     /**         LE CONTROLEUR BORNE                                        **/
     /***********************************************************************/
   /**
   * Thread de traitement des évènements de la BORNE.
   * Les évènements sont lus dans la file et transmis au controleur
   * jusqu'à la demande d'arrêt.
	 * @see ControleurBorne
   */
    public final void run() {
		byte evenement;
		// If EV_ARRET is read, process ignores it because group 112 has no case. Its role is to
		// wake this thread. A stop requested while an event is processed ends the inner loop too.
		while (!arretDemande) {
			while ( !arretDemande && (evenement = lireEvenement()) != FIN_EVENEMENTS ) controleur.process(evenement);
		}
		System.out.println("fin du thread Evenements");
    }

     /***********************************************************************/
     /**         WATCHDOG                                                  **/
     /***********************************************************************/
   /**
	* Gestion du Watchdog :
	* dès qu'il a été réarmé, on décompte le watchdog à chaque cycle.
	* Si le watchdog atteint 0 alors un défaut sera envoyé.
	* Au premier cycle après réarmement, une activité est signalée.
	*/
    public final synchronized void doTimer() {
		// si nul, inactif, sinon décompte
		if (watchdog > 0) {
			// 0 means disarmed. The counter starts at 0, so nothing is reported until razWatchDog
			// is first called. EV_WATCHDOG_RAZ goes out only on the first cycle after rearming.
			if (watchdog == DELAI_WATCHDOG) {
				// enregistre une activité
				putEvent(EV_WATCHDOG_RAZ);
			}
			watchdog--;
			// Example: at the default 40 ms cycle, 750 cycles give 30 s without rearming before
			// the timeout. It is sent once, then the counter stays at 0.
			if (watchdog == 0) {
				// met en défaut la borne
				putEvent(EV_WATCHDOG_TIMEOUT);
			}
		}
    }

	/**
	* Réinitialisation du Watchdog.
	*/
    public final synchronized void razWatchDog() {
		// Synchronized with doTimer, so a rearm is not overwritten by a decrement in progress.
		// Each call makes the next cycle send EV_WATCHDOG_RAZ again.
		watchdog = DELAI_WATCHDOG;
    }

     /***********************************************************************/
     /**         LA FILE D'EVENEMENTS                                      **/
     /***********************************************************************/

	/**
	* Une file TinyEvent est renseignée en mode thread safe puis une 
	*notification
	*est envoyée pour libérer lireEvenement().
	*@param evenement à mémoriser.
	* @see TinyEventQueue#write
     */
    public final void putEvent(byte evenement) {
		// Writers include the scan thread and supervisor calls, and TinyEventQueue has no locking
		// of its own. An event written to a full queue is lost without notice.
		synchronized(eventQueue) {
			eventQueue.write(evenement);
			eventQueue.notify();
		}
    }

    /**
	 * Rend l'évenement le plus vieux de la file.
	 * Si file vide alors le Thread se met en attente sur eventQueue.
	 * Fonction appelée en permanence dans run.
	 */
    private final byte lireEvenement() {
		byte lu;
		synchronized(eventQueue) {
			lu = eventQueue.read();
			// read and wait run under the same lock, so a putEvent cannot come in between and its
			// notify is not lost.
			if (lu == FIN_EVENEMENTS) {
				try { 
					eventQueue.wait();
				} catch (InterruptedException e) {
				}
			}
		}
		// After a wait, -1 is returned even if an event arrived. run() loops and reads that event
		// on the next call. An interrupt is handled the same way.
		return lu;
    }

     /***********************************************************************/
     /**         LA CARTE                                                  **/
     /***********************************************************************/

   /**
	*Lit le code carte et le fait valider.
	*@see AccesParking#isAutorise(boolean, String).
     * @return vrai si l'accès est accordé.
     */
    private final boolean isCarteAutorisee() {
		// code de la carte
		String code = carteAP.codeCarteAP(false, "");

		// accès accordé ou non par le superviseur
		return parking.isAutorise(true, code);
    }

   /**
	* validation du code saisi au clavier.
	*/
    private final boolean isCodeClavierAutorise() {
		// code clavier à valider par le superviseur
		String codeClavier = afficheur.getCodeClavier();

		// accès accordé ou non par le superviseur
		return parking.isAutorise(false, codeClavier);
    }

     /***********************************************************************/
     /**         MESSAGERIE SUPERVISEUR                                    **/
     /***********************************************************************/

	// Les demandes du superviseur sont transmises au Thread controleur
	// sous forme d'évènements.

   /**
	* Forçage de la borne en manuel ou en auto par le superviseur.
	*@param alarme vrai si forçage demandé.
	*/
    public final void setAlarme(boolean alarme) {
		// Supervisor requests go through the queue, so only the event thread changes the state
		// machine.
		putEvent(alarme ? EV_ALARME_ON : EV_ALARME_OFF);
    }

   /**
	* Autorisation d'entrer relayée au Thread controleur.
     */
    public final void setAutorisation() {
		putEvent(EV_AUTORISATION);
    }
   /**
	* Visualisation du relai Superviseur quant à l'état du Parking.
	*@param plein vrai si parking plein.
	*/
    public final void parkingPlein(boolean plein) {
		putEvent(plein ? EV_PARKING_PLEIN : EV_PARKING_LIBRE);
    }

	/**
	* écriture de message sur l'afficheur piloté par le Superviseur.
	* @param message maxi 16 caractères.
	*/
    public final void afficheMessage(String message) {
		// Written directly from the caller's thread, not through the event queue.
		afficheur.afficheMessageSuperviseur(message);
    }

	/**
	 * l'éclairage de l'afficheur commandé ou lu par le superviseur.
	 * @param modifier vrai si on veut modifier l'éclairage.
	 * @param allume vrai pour allumer.
	 * @return l'état de l'éclairage.
	 */
    public final boolean eclaireAfficheur(boolean modifier, boolean allume) {
		return afficheur.setEclairage(modifier, allume);
    }
	
	/**
	 * le Superviseur lit ou écrit le code carte.
	 * @param ecrire l'écrit.
	 * @param code 4 octets : le code à écrire.
	 * @return le code courant lu y compris après écriture de valeur si ecrire = vrai.
	 * ABSC pour absence de carte, BADC si la lecture échoue.
	 */
    public final String codeCarteAP(boolean ecrire, String code) {
		// Returns ABSC when there is no card and BADC when the read fails.
		return carteAP.codeCarteAP(ecrire, code);
    }

     /***********************************************************************/
     /**         FONCTIONS PRIVEES                                         **/
     /***********************************************************************/

	/**
	* Machine à états à 6 états
	* commandée par une file d'évènements.
	* @see TinyEventQueue
	* états : 
	* hors service, 
	* defaut, 
	* complet, 
	* libre, 
	* saisir code clavier,
	* retrait carte.
     */
    private final class ControleurBorne {
		/** hors activité. */
		private static final byte ETAT_HORS_SERVICE = 0;
		/** en défaut suscité par le Watchdog. */
		private static final byte ETAT_DEFAUT = 1;
		/** parking saturé refusant de nouveaux véhicules. */
		private static final byte ETAT_COMPLET = 2;
		/** état normal d'où l'on part et où l'on revient. */
		private static final byte ETAT_LIBRE = 3;
		/** attente de la saisie d'une entrée clavier.. */
		private static final byte ETAT_SAISIE_CODE = 4;
		/** attente du retrait d'une carte d'accès. */
		private static final byte ETAT_RETRAIT_CARTE = 5;
		/** Etat courant. */
		private byte etat;
		/** code autorisé clavier ou carte. */
		private boolean autorise;
		/** code faux, 3 essais et blocage du clavier. */
		private int essais;
		/** en provenance du superviseur via évènement. */
		private boolean autorisationRecue;
		/** état du parking relayé par le Superviseur. */
		private boolean parkingPlein;
		/**
		* Groupe de l'event.
		*/
		private byte groupe;
		
		/**
		* la borne propriétaire.
		* Au lancement on part avec autorise à false et un état ETAT_LIBRE.
		 */
		private final Borne borne;

		/**
		 * Starts in ETAT_LIBRE, so a vehicle can be handled before any supervisor event. process()
		 * is called only from run(), so these fields need no locking.
		 */
		private ControleurBorne() {
			borne = Borne.this;
			etat = ETAT_LIBRE;
			autorise = false;
		}

		/**
		* @return l'état courant.
		*/
		byte getEtatCourant() { return etat; }

		/*********************************************************************/
		/**       LE CERVEAU DE LA BORNE                                     **/
		/*********************************************************************/
		/**
		 * L'event détermine l'état suivant.
		 * @param evenement l'évènement lu dans la file.
		 * @see Borne#run
		 */
		 void process(byte evenement) {
			// sélection à l'événement par le groupe
			groupe = (byte)(evenement & 0xF0);
			// Example: EV_CARTE_RETIREE is 49, and 49 & 0xF0 = 48, which is GROUPE_CARTE. A group
			// with no case, such as 112, does nothing.
			switch (groupe) {
				/**
				* défaut simulé et appel du gardien.
				*/
				case GROUPE_DEFAUT:
				switch (evenement) {
				case EV_DEFAUT_TEST :
					borne.parking.defaut(CODE_DEFAUT_TEST);
					break;
				case EV_APPEL_GARDIEN :
					borne.parking.appelGardien();
					break;
				} // switch (evenement)
				break; // case évènements défaut

				/**
				 * touches du clavier, traitées en saisie de code.
				 * Au troisième code faux, la saisie est arrêtée.
				 */
				case GROUPE_TOUCHE :
				// Key codes 0 to 15 land here, and they are ignored outside code entry.
				if (etat == ETAT_SAISIE_CODE) {
					borne.afficheur.doTouche(evenement);
					if (borne.afficheur.isCodeAccesComplet()) {
						// The supervisor receives the four digits as the characters '0' to '9'.
						autorise = borne.isCodeClavierAutorise();
						// si autorisé alors on quitte
						if (autorise) {
							borne.afficheur.stopModeEdit();
							borne.afficheur.afficheMessages(MSG_ACCES_AUTORISE,
								MSG_ENTREZ);
							borne.barriere.autorise(true);
							etat = ETAT_LIBRE;
						} else if (++essais < NB_ESSAIS_MAX) {
							// encore un modeEdit
							borne.afficheur.afficheMessages(MSG_CODE_NON_VALIDE, MSG_VIDE);
							// essais was pre-incremented. After the first and second wrong codes
							// (1 and 2 are below 3), the entry line is redrawn and typing restarts
							// at column 9.
							borne.afficheur.startModeEdit();
						} else {
							borne.afficheur.stopModeEdit();
							borne.afficheur.afficheMessages(MSG_ACCES_REFUSE, MSG_3_ESSAIS);
							// les 3 essais sont atteints
							borne.parking.defaut(CODE_3_ESSAIS);
							// On the third wrong code the state leaves ETAT_SAISIE_CODE, so keys
							// are ignored until a new EV_VEHICULE_PRESENT_ENTREE.
							etat = ETAT_LIBRE;
						}
					}
				}
				break; // case events touche

				/** 
				* circulation des véhicules entrés et sortis.
				 */
				case GROUPE_PRESENCE :
				switch (evenement) {
				case EV_VEHICULE_PRESENT_ENTREE:
					// un véhicule se présente
					if (etat == ETAT_LIBRE) {
						// autorisationRecue is set only while a card removal is awaited. Here it
						// opens the barrier without any code.
						if (autorisationRecue) {
							// autorisation déjà reçue
							borne.barriere.autorise(true);
							autorisationRecue = false;
						} else {
							etat = ETAT_SAISIE_CODE;
							borne.afficheur.startModeEdit();
						}
						// The three-try count restarts for each vehicle presented.
						essais = 0;
					}
					break; // case Véhicule entre

				case EV_VEHICULE_ENTRE :
					// la barrière annonce que le véhicule est entré
					if (etat == ETAT_LIBRE) {
						borne.afficheur.afficheMessages(MSG_BONJOUR, MSG_ETOILES);
						borne.parking.evVehicule(CODE_EV_VEHICULE_ENTRE);
					} 
					break; // case véhicule entré.

				case EV_VEHICULE_SORT:
					// la barrière annonce que le véhicule est sorti
					if (etat == ETAT_LIBRE | etat == ETAT_COMPLET) {
						// Exits are reported only in ETAT_LIBRE and ETAT_COMPLET.
						borne.parking.evVehicule(CODE_EV_VEHICULE_SORT);
					} 
					break; // case véhicule sorti.

				case EV_VEHICULE_EV_ABORT_ENTRE:
					// le véhicule repart sans entrer
					if (etat == ETAT_SAISIE_CODE | etat == ETAT_RETRAIT_CARTE |
					etat == ETAT_LIBRE) {
						borne.afficheur.stopModeEdit();
						// If a card removal is still awaited, the card was left behind, which
						// gives the horn plus a fault report.
						if (etat == ETAT_RETRAIT_CARTE) {
							// carte toujours présente
							borne.klaxon.doKlaxon();
							borne.parking.defaut(CODE_DEFAUT_CARTE_OUBLIEE);
						}
						etat = ETAT_LIBRE;
						// A pending authorization does not carry over to the next vehicle.
						autorisationRecue = false;
						borne.afficheur.afficheMessages(MSG_BONJOUR, MSG_ETOILES);
					}
					break;

				case EV_DEFAUT_BARRIERE_BLOQUE :
					// la barrière est bloquée
					borne.parking.defaut(CODE_DEFAUT_BARRIERE_BLOQUE);
					break; // case défaut barrière bloquée
				} // switch (code vehicule)
				break; // case véhicules
				
				/**
				* introduction et retrait de la carte.
				*/
				case GROUPE_CARTE :
				switch (evenement) {
			   case EV_CARTE_INTRODUITE :
					// A card is read only during code entry. Inserting one at other times is
					// ignored, and so is its removal unless ETAT_RETRAIT_CARTE was entered.
					if (etat == ETAT_SAISIE_CODE) {
						autorise = borne.isCarteAutorisee();
						borne.afficheur.stopModeEdit();
						if (autorise) {
							borne.afficheur.afficheMessages(MSG_ACCES_AUTORISE, MSG_RETIRER_CARTE);
						} else {
							borne.afficheur.afficheMessages(MSG_ACCES_REFUSE, MSG_RETIRER_CARTE);
						}
						// Granted or not, the barrier waits until the card is removed.
						etat = ETAT_RETRAIT_CARTE;
					}
					break; // event CARTE_INTRODUITE
				case EV_CARTE_RETIREE :
					if (etat == ETAT_RETRAIT_CARTE) {
						// An EV_AUTORISATION that arrived while the card was in overrides a
						// refused card.
						if (autorisationRecue) {
							// autorisation déjà reçue
							autorise = true;
							autorisationRecue = false;
						}
						borne.barriere.autorise(autorise);
						if (autorise) {
							borne.afficheur.afficheMessages("", MSG_ENTREZ);
							etat = ETAT_LIBRE;
						} else {
							// Refused card: back to code entry. essais is not incremented, so card
							// refusals do not count towards the three tries.
							borne.afficheur.afficheMessages(MSG_CODE_NON_VALIDE, "");
							borne.afficheur.startModeEdit();
							etat = ETAT_SAISIE_CODE;
						}
					}
					break; // event CARTE_RETIREE
				} // switch (événement carte AP)
				break;
				
				/**
				* évènements du Superviseur : parking plein ou libre,
				* autorisation, alarme.
				*/
				case GROUPE_PARKING :
				switch (evenement) {
				case EV_PARKING_PLEIN :
					// Recorded even when out of service or in fault, so EV_ALARME_OFF and
					// EV_WATCHDOG_RAZ restore the right state.
					parkingPlein = true;
					if (etat != ETAT_HORS_SERVICE && etat != ETAT_DEFAUT) {
						etat = ETAT_COMPLET;
						borne.afficheur.stopModeEdit(); 
						borne.afficheur.afficheMessages(MSG_COMPLET, MSG_ETOILES);
					}
					break;
				case EV_PARKING_LIBRE :
					parkingPlein = false;
					if (etat != ETAT_HORS_SERVICE && etat != ETAT_DEFAUT) {
						etat = ETAT_LIBRE; 
						borne.afficheur.afficheMessages(MSG_BONJOUR, MSG_ETOILES); 
					}
					break;
				case EV_AUTORISATION :
					if (etat == ETAT_SAISIE_CODE) {
						borne.afficheur.stopModeEdit();
						borne.afficheur.afficheMessages(MSG_ACCES_AUTORISE, MSG_ENTREZ);
						borne.barriere.autorise(true);
						etat = ETAT_LIBRE;
					} else if (etat == ETAT_RETRAIT_CARTE) {
						// In ETAT_RETRAIT_CARTE the authorization is only noted, and the barrier
						// opens on EV_CARTE_RETIREE. In states other than these two it is dropped.
						autorisationRecue = true;
						borne.afficheur.afficheMessages(MSG_ACCES_AUTORISE,MSG_RETIRER_CARTE);
					}
					break;
				case EV_ALARME_ON :
					// Applies in any state, ETAT_DEFAUT included. Only EV_ALARME_OFF leaves
					// ETAT_HORS_SERVICE.
					borne.barriere.setManuel(true);
					borne.afficheur.stopModeEdit();
					borne.afficheur.afficheMessages(MSG_HORS_SERVICE, MSG_ETOILES);
					etat = ETAT_HORS_SERVICE;
					break;
				case EV_ALARME_OFF :
					if (etat == ETAT_HORS_SERVICE) {
						// reprise du fonctionnement automatique
						if (parkingPlein) {
							etat = ETAT_COMPLET;
							borne.afficheur.afficheMessages(MSG_COMPLET, MSG_ETOILES);
						} else {
							etat = ETAT_LIBRE;
							borne.afficheur.afficheMessages(MSG_BONJOUR, MSG_ETOILES);
						}
						borne.barriere.setManuel(false);						
					}
					break;
				} // switch (événements parking)
				break; // case GROUPE_PARKING
				
				/**
				* évènements du watchdog : défaut ou sa restauration.
				*/
				case GROUPE_TIMER :
				switch (evenement) {
				case EV_WATCHDOG_TIMEOUT:
					// Out of service takes precedence, so a timeout does not replace manual mode.
					if (etat != ETAT_HORS_SERVICE) {
						etat = ETAT_DEFAUT; 
						borne.afficheur.stopModeEdit(); 
						borne.barriere.setManuel(true);
						borne.afficheur.afficheMessages(MSG_EN_DEFAUT, MSG_ETOILES);
					}
					break;
				case EV_WATCHDOG_RAZ :
					// Only a rearmed watchdog leaves ETAT_DEFAUT.
					if (etat == ETAT_DEFAUT) {
						// reprise du fonctionnement automatique
						if (parkingPlein) {
							etat = ETAT_COMPLET;
							borne.afficheur.afficheMessages(MSG_COMPLET, MSG_ETOILES);
						} else {
							etat = ETAT_LIBRE;
							borne.afficheur.afficheMessages(MSG_BONJOUR, MSG_ETOILES);
						}
						borne.barriere.setManuel(false);						
					}
					break;
				} // switch (événements TIMEOUT)
				break; // case GROUPE_TIMER
			} // switch (groupe évènements)
		} // void process(byte evenement)
    } // class ControleurBorne
} // Borne implements runnable
