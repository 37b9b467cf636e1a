package park;

import application.MainInterface;

import park.borne.Borne;
import park.borne.TestBorne;
import park.net.Superviseur;

/**
 * Classe regroupant les actions sur une borne d'acces, on peut communiquer avec le server ou pas <br>
 * arret de la borne si on n'arrive pas a communiquer avec le server
 */
public final class AccesParking 
{
  private Borne borne ;
  private MainInterface mainInterface ;
  private Superviseur superviseur ;
  private TestBorne testBorne ;

  private String nomAcces ;
  private int numeroAcces ;

  private boolean avecSuperviseur ;
  private boolean enregistre ;

  /**
   * create a parking doorway
   * @param mainInterface
   * @param portServer
   * @param nomAcces
   * @param urlSuperviseur
   * @param numeroAcces
   * @param mode
   */
  public AccesParking(MainInterface mainInterface, int portServer, String nomAcces, String urlSuperviseur, int numeroAcces, int mode)
  { 
    this.mainInterface = mainInterface ;
    // Stored shifted left by 8 bits, so 20 becomes 5120, and this shifted value is what is sent to
    // the supervisor.
    this.numeroAcces = (numeroAcces << 8) ;
    testBorne = new TestBorne() ;

    try
    { superviseur = new Superviseur(this, portServer) ; 
      
      // The supervisor must exist before its URL can be set.
      setUrlSuperviseur(urlSuperviseur) ;      
      setNomAcces(nomAcces) ;
      // The low two bits pick the mode. 0 means no supervisor, 1 means supervisor without
      // registration, 2 means supervisor with registration. 3 matches no case and leaves both
      // flags false.
      setMode(mode & 0x3) ;
      // Any value above 3 starts in simulation, with no terminal. Otherwise the terminal is
      // created and registered. Level 6 gives mode 2 with simulation on. The mode must be set
      // first so the registration flag is known.
      setTest(mode > 0x3) ;
    }
    catch (Exception e)
    { e.printStackTrace();
      // Exits with code 2. This only ends the program when the interface runs standalone.
      mainInterface.exit(2) ;
    }    
  }
  
  /**
   * Test if we can exit
   * @return
   */
  public boolean canExit()
  {
    return mainInterface.canExit() ;
  }
  
  /**
   * Shut down the server and the terminal
   * @return
   */
  public boolean shutDown()
  { try
    { setTest(true) ;
      // Pauses 100 ms after the terminal is unregistered and stopped, before the server goes down.
      Thread.sleep(100) ;
    }
    catch (Exception e)
    { e.printStackTrace();
    }
    superviseur.shutDownServer() ;
    mainInterface.exit(0) ;
    // Always returns false.
    return false ;
  }
  
  
  /**
   * Gets our url
   * @return
   */
  public String getMyUrl()
  {
    return ("http://" + mainInterface.getMyIPAdresse() + ":" + superviseur.getPortServer()) ;
  }

  /**
   * activation ou desactivation de la simulation
   * @param actif 
   * @return
   * @throws Exception 
   */
  public boolean setTest(boolean actif) throws Exception
  { if (actif)
    { if (borne != null)
      { enregistrementAcces(false) ;
	    // Registration is withdrawn while the terminal still exists, then the terminal is stopped.
	    arreterBorne() ;
	    borne = null ;
      }
    }
    else
    { if (borne == null)
      { creerBorne() ;
        // The terminal is created before registering, so the flags returned by the supervisor
        // reach a live terminal. The terminal calls below do nothing while there is none.
        enregistrementAcces(true) ;     
      }      
    }
    return true ;    
  }

  /**
   * initialisation d'une borne<br>
   * le mode indique si on doit s'enregistrer ou non aupres du serveur
   * @param nomAcces
   * @param urlSuperviseur
   * @param numeroAcces
   * @return
   * @throws Exception 
   */
  public boolean initBorne(String nomAcces, String urlSuperviseur, int numeroAcces, int mode) throws Exception
  { boolean valeur = false ;

    setUrlSuperviseur(urlSuperviseur) ;      
    setNomAcces(nomAcces) ;
    // Stored as given, without the 8-bit shift the constructor applies.
    this.numeroAcces = numeroAcces ;
    setMode(mode) ;
    creerBorne() ;
    valeur = (borne != null) ;
    return valeur ;
  }
  
  /**
   * set the name
   * @param nom
   */
  public void setNomAcces(String nom)
  {
    this.nomAcces = nom ;
  }
  
  /**
   * get the name
   * @return
   */
  public String getNomAcces()
  {
    return nomAcces ;
  }
  
  /**
   * get the number
   * @return
   */
  public int getNumeroAcces()
  {
    return numeroAcces ;
  }

  /**
   * initialisation de l'url du superviseur
   */
  public final void setUrlSuperviseur(String url)
  {
    superviseur.setUrlSuperviseur(url) ;
  }

  /**
   * get the url
   */
  public final String getUrlSuperviseur()
  {
    return superviseur.getUrlSuperviseur() ;
  }
  
  /**
   * set the supervisor and registration flags from the mode
   */
  private void setMode(int mode)
  {
    switch (mode)
    { case 0:
        avecSuperviseur = false ;
        enregistre = false ;
        break ;
      case 1:
        avecSuperviseur = true ;
        enregistre = false ;
        break ; 
      case 2:
        avecSuperviseur = true ;
        enregistre = true ;
        break ; 
    }
  }
  
  /**
   * create and start the terminal
   *
   */
  private final void creerBorne() throws Exception
  { if (borne != null) 
    { borne.stop() ;
      // Any running terminal is stopped before a new one replaces it. A creation failure is
      // rethrown with only the original message.
      borne = null ;
    }
    try
    { borne = new Borne(this) ;  
      borne.start() ;
    }
    catch (Exception e)
    { throw new Exception(" erreur creation borne : " + e.getMessage()) ;
    }
    finally
    { System.gc() ;
    }  
  }
  
  /**
   * arreter la borne
   */
  private final void arreterBorne()
  { if (borne != null) 
    { borne.stop() ;
      System.gc() ;
    }
  }

  /**
   * switch full or not
   * @param b
   */
  public final boolean parkingPlein(boolean b)
  { if (borne != null) 
      borne.parkingPlein(b) ;
    return true ;
  }

  /**
   * enable a siren or not
   * @param b 
   * @return
   */
  public final boolean setAlarme(boolean b)
  { if (borne != null) 
      borne.setAlarme(b) ;
    return true ;
  }

  /**
   * set right to come in
   * @return
   */
  public final boolean setAutorisation()
  { if (borne != null) 
      borne.setAutorisation() ;
    return true ;
  }

  /**
   * light the display, or read its light
   * @param modifier true to change the light
   * @param allume true to light the display
   * @return
   */
  public final boolean eclaire(boolean modifier, boolean allume)
  { boolean val = false ;
    if (borne != null) 
      val = borne.eclaireAfficheur(modifier, allume) ;
    return val ;
  }

  /**
   * display a message on the dail
   * @param s
   * @return true if succes, false if there is no terminal
   */
  public final boolean afficheMessage(String s)
  { boolean val = false ;
    if (borne != null) 
    { borne.afficheMessage(s) ;
      val = true ;
    }
    return val ;
  }

  /**
   * reset a watchdog in the terminal
   */
  public final void razWatchDog()
  { if (borne != null) 
      borne.razWatchDog() ;
  }

  /**
   * get the card code
   * @return
   */
  public final String codeCap(boolean ecrire, String code)
  { String s = "" ;
    if (borne != null) 
      s = borne.codeCarteAP(ecrire, code) ;
    // Empty string when there is no terminal.
    return s ;
  }

  /**
   * do a frame operation
   * @param tr
   * @return
   */
  public final int doTrame(byte[] tr)
  { int val = -1 ;
    if (borne == null) 
      val = testBorne.doTrame(tr) ;
    return val ;
  }

  /**
   * check the card number
   * @return
   */
  public final boolean isAutorise(boolean carte, String code)
  { boolean autorise = false ;
    if (avecSuperviseur)
      autorise = superviseur.isAutorise(numeroAcces, carte, code) ;
    else
    	autorise = code.equals("1234") ;
    return autorise ;
  }

  /**
   * send a message to the warden
   * @return
   */
  public final boolean appelGardien()
  { boolean b = true ;
    if (avecSuperviseur)
      b = superviseur.appelGardien(numeroAcces) ;
    return b ;
  }

  /**
   * send the cause of a fault
   */
  public final boolean defaut(String s)
  { boolean b = true ;
    if (avecSuperviseur)
      b = superviseur.defaut(numeroAcces, s) ;
    return b ;
  }

  /**
   * send an event from a car
   */
  public final boolean evVehicule(int n)
  { boolean b = true ;
    if (avecSuperviseur)
      b = superviseur.evVehicule(numeroAcces, n) ;
    return b ;
  }
  
  /**
   * register the access
   *
   */
  public final void enregistrementAcces(boolean etat)
  { if (enregistre)
    { String s = getMyUrl() ;
      if (s != null)
      { int retour = superviseur.enregistrementAcces(nomAcces, numeroAcces, s, etat) ;      
        // The reply is only decoded when registering. Bit 0 means full, bit 1 means alarm, bit 2
        // lights the display. A reply of 5 means full, no alarm and the display lit.
        if (etat) 
        { boolean pl = (retour & 0x1) == 0x1 ;
          boolean al = (retour & 0x2) == 0x2 ;
          boolean ecl = (retour & 0x4) == 0x4 ;
          parkingPlein(pl) ;
          setAlarme(al) ;
          eclaire(true, ecl) ;
        }
      }
    }
  }
}
