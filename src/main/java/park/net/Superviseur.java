/*
 * Links the parking access terminal and a supervisor through XML-RPC in both directions. The
 * constructor opens a server socket on the given port, registers eleven Method handlers with the
 * server's dispatcher and starts the server on its own thread. Each handler reads its positional
 * parameters from the Vector, casts them and forwards the call to the shared AccesParking; an
 * unexpected parameter type is returned to the remote caller as RpcException 105. Outgoing calls
 * to the supervisor go through one RpcClient whose URL is set by setUrlSuperviseur. Each outgoing
 * method catches any failure, logs it through signalerErreur and returns a default value.
 */
package park.net;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Vector;

import net.hangar5.xmlrpc.Dispatcher;
import net.hangar5.xmlrpc.Method;
import net.hangar5.xmlrpc.RpcClient;
import net.hangar5.xmlrpc.RpcException;
import net.hangar5.xmlrpc.RpcServer;

import park.AccesParking;

public class Superviseur
{
  /**
   * These three sizes and the two timeouts below are passed in this order to the RpcServer
   * constructor and are used nowhere else.
   */
  private static final int MIN_THREADS = 4;
  private static final int MAX_THREADS = 8;
  private static final int QUEUE_SIZE = 8;
  private static final int READ_TIMEOUT = 120000;
  private static final int WRITE_TIMEOUT = 120000;
  /**
   * Target of every incoming call, set once by the constructor and reached by the inner handlers
   * through their saved Superviseur reference.
   */
  private AccesParking parking;
  private RpcServer serveur;
  /**
   * One client for all outgoing calls, so they all go to whatever URL setUrlSuperviseur last set
   * on it.
   */
  private final RpcClient client;
  /**
   * Stays null until a URL is accepted, and is set back to null when one is rejected; it is used
   * only for the text from getUrlSuperviseur.
   */
  private String urlSuperviseur;
  private Thread threadServeur;
  
  /******************************************************************
   * M&eacute;thodes principales
   ******************************************************************/
  
  public Superviseur(AccesParking parking, int port) throws IOException
  {
    this.parking = parking;
    // If the port cannot be bound, the IOException leaves the constructor before any thread is
    // started.
    ServerSocket socketSrv = new ServerSocket(port);
    serveur = new RpcServer( socketSrv, MIN_THREADS,
    MAX_THREADS, QUEUE_SIZE, READ_TIMEOUT, WRITE_TIMEOUT);
    // Handlers are registered before the server thread starts, so the dispatcher holds all of them
    // before the first request.
    addMethods(serveur.getDispatcher());
    threadServeur = new Thread(serveur);
    // A non-daemon thread keeps the JVM running while the server runs, even after the main thread
    // ends.
    threadServeur.setDaemon(false);
    threadServeur.start();
    
    client = new RpcClient();
    client.setKeepAlive(false);
  }
  
  /******************************************************************
   * M&eacute;thodes serveur XML RPC
   ******************************************************************/
  
  public boolean setUrlSuperviseur(String url)
  {
    boolean ok = true;
    
    try {
      // The field is updated only after setUrl returns without an exception, so a rejected URL is
      // never stored and the method returns false instead.
      client.setUrl(url);
      urlSuperviseur = url;
    } catch (Exception e) {
      urlSuperviseur=null;
      ok = false;
      System.err.println("Exception in client: "+e);
      e.printStackTrace();
    }
    return ok;
  }
  
  public String getUrlSuperviseur()
  {
    String url;
    
    if (urlSuperviseur != null) {
      url = urlSuperviseur;
    } else {
      // Placeholder text that signalerErreur prints when no URL has been accepted.
      url = "url non initialisee";
    }
    return url;
  }
  
  public int getPortServer()
  {
    return serveur.getPortNumber();
  }
  
  public void shutDownServer()
  {
    // An IOException from shutDown is printed and not rethrown, so the caller cannot tell whether
    // the server stopped.
    try
    {
      serveur.shutDown();
      System.out.println("fin du serveur RPC");
    }
    catch (java.io.IOException e)
    {
      System.out.println("erreur shutdown server: "+e.toString());
    }
  }
  
  /******************************************************************
   * M&eacute;thodes internes serveur XML RPC
   ******************************************************************/
  public void addMethods(Dispatcher dispatch)
  {
    // The remote name of each handler comes from its getName and not from its class name; for
    // example, the Watchdog handler is called as "wd".
    dispatch.addMethod( new InitBorne() );
    dispatch.addMethod( new SetTest() );
    dispatch.addMethod( new SetAutorisation() );
    dispatch.addMethod( new ParkingPlein() );
    dispatch.addMethod( new SetAlarme() );
    dispatch.addMethod( new Eclaire() );
    dispatch.addMethod( new AfficheMessage() );
    dispatch.addMethod( new Watchdog() );
    dispatch.addMethod( new CarteAP() );
    dispatch.addMethod( new ShutDown() );
    dispatch.addMethod( new DoTrame() );
  }
  
  /******************************************************************
   * Interfaces serveur XML RPC
   ******************************************************************/
  /** Initialisation de la borne
   @return le r&eacute;sultat de l'initialisation par le parking
   */
  public class InitBorne extends Method
  {
    private static final String NOM = "initBorne";
    private final Superviseur superviseur;
    
    public InitBorne()
    {
      // Keeps the enclosing instance so that execute can reach parking.
      superviseur = Superviseur.this;
    }
    
    public String getName()
    {
      return NOM;
    }
    
    public Object execute( Vector params ) throws RpcException
    {
      try {
        // Parameters are positional: access name, supervisor URL, access number and mode, with the
        // last two as Integer. A wrong type gives 105; any other failure, such as a missing
        // element, is caught as Exception and gives 200.
        String nomAcces = (String)params.elementAt( 0 );
        // This local shadows the field; the value is only forwarded to the parking and is not
        // stored by this class.
        String urlSuperviseur = (String)params.elementAt( 1 );
        int numeroAcces = ((Integer) params.elementAt( 2 )).intValue();
        int mode = ((Integer) params.elementAt( 3 )).intValue();
        
        return new Boolean( superviseur.parking.initBorne( nomAcces, urlSuperviseur, numeroAcces, mode ) );
      } catch ( ClassCastException e ) {
        throw new RpcException( 105 );
      } catch ( Exception e ) {
        throw new RpcException( 200 );
      }
    }
  }
  
  /** Arr&ecirc;t de la borne.
   Si le parking autorise l'arr&ecirc;t, il est lanc&eacute; dans un thread.
   @return 0 si l'arret est autoris&eacute;, -1 sinon.
   */
  public class ShutDown extends Method
  {
    private static final String NOM = "shutDown";
    private final Superviseur superviseur;
    
    public ShutDown()
    {
      superviseur = Superviseur.this;
    }
    
    public String getName()
    {
      return NOM;
    }
    
    public Object execute( Vector params ) throws RpcException
    {
      int shutCode = -1;
      // If the parking refuses to exit, -1 is returned and no thread is started.
      boolean autorise = superviseur.parking.canExit();
      
      if (autorise) {
        shutCode = 0;
      }
      Integer code = new Integer(shutCode);
      if (shutCode == 0) {
        // The shutdown runs on a separate thread so that execute can return 0 to the caller
        // without waiting for parking.shutDown.
        Thread shut = new Thread() {
          public void run() {
            superviseur.parking.shutDown();
          }
        };
        shut.start();
      }
      return code;
    }
  }
  
  /** Transmet une trame au parking.
   @param trame la trame re&ccedil;ue
   @return la trame re&ccedil;ue
   */
  public class DoTrame extends Method
  {
    private static final String NOM = "doTrame";
    private final Superviseur superviseur;
    
    public DoTrame()
    {
      superviseur = Superviseur.this;
    }
    
    public String getName()
    {
      return NOM;
    }
    
    public Object execute( Vector params ) throws RpcException
    {
      try {
        // Only a ClassCastException is turned into 105 here; after doTrame the same array is
        // returned to the caller as an echo.
        byte[] trame = (byte[]) params.elementAt( 0 );
        
        superviseur.parking.doTrame(trame);
        
        return trame;
        
      } catch ( ClassCastException e ) {
        throw new RpcException( 105 );
      }
    }
  }
  
  /** Active ou d&eacute;sactive le mode test.
   @param test true pour passer en test.
   */
  public class SetTest extends Method
  {
    private static final String NOM = "setTest";
    private final Superviseur superviseur;
    
    public SetTest()
    {
      superviseur = Superviseur.this;
    }
    
    public String getName()
    {
      return NOM;
    }
    
    public Object execute( Vector params ) throws RpcException
    {
      try {
        // A second catch-all turns any other exception into 200, after its message is printed.
        boolean test = ((Boolean) params.elementAt( 0 )).booleanValue();
        
        return new Boolean( superviseur.parking.setTest( test ) );
      } catch ( ClassCastException e ) {
        throw new RpcException( 105 );
      } catch ( Exception e ) {
        System.out.println("erreur: "+e.getMessage());
        throw new RpcException( 200 );
      }
    }
  }
  
  /** Donne une autorisation d'acc&egrave;s au parking.
   */
  public class SetAutorisation extends Method
  {
    private static final String NOM = "setAutorisation";
    private final Superviseur superviseur;
    
    public SetAutorisation()
    {
      superviseur = Superviseur.this;
    }
    
    public String getName()
    {
      return NOM;
    }
    
    public Object execute( Vector params ) throws RpcException
    {
      try {
        // No parameter is read, so whatever the caller sends is ignored.
        return new Boolean( superviseur.parking.setAutorisation() );
      } catch ( ClassCastException e ) {
        throw new RpcException( 105 );
      }
    }
  }
  
  /** Passe le parking en mode "parking plein" ou le quitte.
   @param plein true si le parking est plein
   */
  public class ParkingPlein extends Method
  {
    private static final String NOM = "parkingPlein";
    private final Superviseur superviseur;
    
    public ParkingPlein()
    {
      superviseur = Superviseur.this;
    }
    
    public String getName()
    {
      return NOM;
    }
    
    public Object execute( Vector params ) throws RpcException
    {
      try {
        // Expects a single Boolean at position 0.
        boolean plein = ((Boolean) params.elementAt( 0 )).booleanValue();
        
        return new Boolean( superviseur.parking.parkingPlein( plein ) );
        
      } catch ( ClassCastException e ) {
        throw new RpcException( 105 );
      }
    }
  }
  
  /** Active ou d&eacute;sactive l'alarme.
   @param alm true pour activer l'alarme
   */
  public class SetAlarme extends Method
  {
    private static final String NOM = "setAlarme";
    private final Superviseur superviseur;
    
    public SetAlarme()
    {
      superviseur = Superviseur.this;
    }
    
    public String getName()
    {
      return NOM;
    }
    
    public Object execute( Vector params ) throws RpcException
    {
      try {
        boolean alm = ((Boolean) params.elementAt( 0 )).booleanValue();
        
        return new Boolean( superviseur.parking.setAlarme( alm ));
        
      } catch ( ClassCastException e ) {
        throw new RpcException( 105 );
      }
    }
  }
  
  /** Commande l'&eacute;clairage de la borne.
   */
  public class Eclaire extends Method
  {
    private static final String NOM = "eclaire";
    private final Superviseur superviseur;
    
    public Eclaire()
    {
      superviseur = Superviseur.this;
    }
    
    public String getName()
    {
      return NOM;
    }
    
    public Object execute( Vector params ) throws RpcException
    {
      try {
        // Two Booleans in a fixed order: modifier first, then allume; both go to the parking in
        // that same order.
        boolean modifier = ((Boolean) params.elementAt( 0 )).booleanValue();
        boolean allume = ((Boolean) params.elementAt( 1 )).booleanValue();
        
        return new Boolean( superviseur.parking.eclaire( modifier, allume ));
        
      } catch ( ClassCastException e ) {
        throw new RpcException( 105 );
      }
      
    }
  }
  
  /** Affiche un message sur l'&eacute;cran de la borne.
   @param message le message &agrave; afficher
   */
  public class AfficheMessage extends Method
  {
    private static final String NOM = "afficheMessage";
    private final Superviseur superviseur;
    
    public AfficheMessage()
    {
      superviseur = Superviseur.this;
    }
    
    public String getName()
    {
      return NOM;
    }
    
    public Object execute( Vector params ) throws RpcException
    {
      try {
        // The string is forwarded unchanged; any layout on the screen is left to the parking.
        String message = (String) params.elementAt( 0 );
        
        return new Boolean( superviseur.parking.afficheMessage( message ));
        
      } catch ( ClassCastException e ) {
        throw new RpcException( 105 );
      }
    }
  }
  
  /** Remise &agrave; z&eacute;ro du chien de garde
   @return la cha&icirc;ne re&ccedil;ue en param&egrave;tre
   */
  public class Watchdog extends Method
  {
    private static final String NOM = "wd";
    private final Superviseur superviseur;
    
    public Watchdog()
    {
      superviseur = Superviseur.this;
    }
    
    public String getName()
    {
      return NOM;
    }
    
    public Object execute( Vector params ) throws RpcException
    {
      try {
        String echos = (String) params.elementAt( 0 );
        
        // The watchdog is reset before the echo is returned, so receiving the string back confirms
        // that the reset ran.
        superviseur.parking.razWatchDog();
        
        return echos;
        
      } catch ( ClassCastException e ) {
        throw new RpcException( 105 );
      }
    }
  }
  
  /** Demande au parking le codage d'une carte.
   */
  public class CarteAP extends Method
  {
    private static final String NOM = "carteAP";
    private final Superviseur superviseur;
    
    public CarteAP()
    {
      superviseur = Superviseur.this;
    }
    
    public String getName()
    {
      return NOM;
    }
    
    public Object execute( Vector params ) throws RpcException
    {
      try {
        boolean ecrire = ((Boolean) params.elementAt( 0 )).booleanValue();
        String code = (String) params.elementAt( 1 );
        
        // The parking's result is returned as it is, so its XML-RPC type is whatever codeCap
        // produces.
        return superviseur.parking.codeCap(ecrire, code);
        
      } catch ( ClassCastException e ) {
        throw new RpcException( 105 );
      }
    }
  }
  
  /******************************************************************
   * M&eacute;thodes de contact serveur XML RPC
   ******************************************************************/
  /** Enregistrement d'un acc&egrave;s aupr&egrave;s du superviseur.
   @return la r&eacute;ponse du superviseur, 0 en cas d'erreur
   de communication
   */
  public final int enregistrementAcces( String nomAcces, int numeroAcces,
  String url, boolean etat )
  {
    // 0 is the value returned on any failure, including a reply that is not an Integer, because
    // the ClassCastException is caught with the rest.
    int reponse = 0;
    try {
      // The order of elements sets the parameter order of the remote call: name, number, URL,
      // state.
      Vector parms = new Vector(4);
      parms.addElement(nomAcces);
      parms.addElement(new Integer(numeroAcces));
      parms.addElement(url);
      parms.addElement(new Boolean(etat));
      
      reponse = ( ( Integer) client.execute("enregistrementAcces", parms)).intValue();
      
    } catch (Exception e) {
      signalerErreur(e,"enregistrementAcces");
    }
    return reponse;
  }
  
  /** Demande au superviseur si l'acc&egrave;s au parking doit
   ou non &ecirc;tre autoris&eacute;.
   @return la r&eacute;ponse du superviseur, false en cas d'erreur
   de communication
   */
  public final boolean isAutorise(
  int numeroAcces, boolean carte, String code )
  {
    // Any failure returns false, so a communication error is treated the same as a refusal of
    // access.
    boolean reponse = false;
    try {
      Vector parms = new Vector(3);
      parms.addElement(new Integer(numeroAcces));
      parms.addElement(new Boolean(carte));
      parms.addElement(code);
      
      reponse = ( ( Boolean) client.execute("isAutorise", parms)).booleanValue();
      
    } catch (Exception e) {
      signalerErreur(e,"isAutorise");
    }
    return reponse;
  }
  
  /** Signale un &eacute;v&eacute;nement v&eacute;hicule au superviseur.
   @return la r&eacute;ponse du superviseur, false en cas d'erreur
   de communication
   */
  public final boolean evVehicule( int numeroAcces, int evenement )
  {
    boolean reponse = false;
    try {
      // Sends the access number and then the event code, both as Integer; a reply that is not a
      // Boolean also returns false.
      Vector parms = new Vector(2);
      parms.addElement(new Integer(numeroAcces));
      parms.addElement(new Integer(evenement));
      
      reponse = ( ( Boolean) client.execute("evVehicule", parms)).booleanValue();
      
    } catch (Exception e) {
      signalerErreur(e,"evVehicule");
    }
    return reponse;
  }
  
  /** Appel du gardien.
   @param numeroAcces le numero transmis au superviseur
   @return la r&eacute;ponse du superviseur, false en cas d'erreur
   de communication
   */
  public final boolean appelGardien( int numeroAcces)
  {
    boolean reponse = false;
    try {
      // A single Integer parameter; false is returned both for a refusal and for any error.
      Vector parms = new Vector(1);
      parms.addElement(new Integer(numeroAcces));
      
      reponse = ( ( Boolean) client.execute("appelGardien", parms)).booleanValue();
      
    } catch (Exception e) {
      signalerErreur(e,"appelGardien");
    }
    return reponse;
  }
  
  /** Signale un d&eacute;faut de la borne au superviseur.
   @param numeroAcces le numero transmis au superviseur
   @param cause la cause du d&eacute;faut
   */
  public final boolean defaut(int numeroAcces, String cause)
  {
    boolean reponse=false;
    try {
      Vector parms = new Vector(2);
      parms.addElement(new Integer(numeroAcces));
      parms.addElement(cause);
      // The access number and the cause text are sent in that order; failures are only logged and
      // give false.
      reponse = ( ( Boolean) client.execute("defaut", parms)).booleanValue();
    } catch (Exception e) {
      signalerErreur(e,"defaut");
    }
    return reponse;
  }
  
  /******************************************************************
   * Erreur
   ******************************************************************/
  private final void signalerErreur(Exception e, String methode) {
    // Prints to standard error using the current URL text, so the message shows the placeholder
    // when no URL has been set.
    System.err.println(new StringBuffer("Execution de la méthode: ").append(methode)
    .append(" impossible sur la borne dont l'url est: ").append(getUrlSuperviseur())
    .append("  [").append(e.toString()).append("]"));
  }
  
}
