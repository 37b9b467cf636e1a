/*
 * Runs the parking-terminal simulation either inside an applet host or as a standalone window
 * started by main, taking five launch settings from applet parameters or from a properties file,
 * showing them on a PanneauApplet and creating an AccesParking only when MasterBusI2c reports no
 * existing instance. main loads the Properties and marks the applet standalone before
 * AppletContainer calls init and start, so getParameter reads the file instead of the host. stop
 * shuts the access down and disconnects the bus; exit and canExit act only in standalone mode.
 */
package park.applet;

import application.MainInterface;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.security.AccessControlException;
import java.util.Properties;

import javax.swing.JApplet;
import javax.swing.JFrame;

import mat.i2c.master.MasterBusI2c;

import park.AccesParking;

/**
 * <p>
 * Applet avec possibilite d'utilisation independante (main), elle se connecte sur le bus i2c 
 * puis cree l'acces au parking</p>
 */
public class BorneApplet extends JApplet implements MainInterface
{
  /**
   * Chooses where parameters and the local address come from; only setStandalone sets it, and that
   * must happen before init.
   */
  private boolean standalone = false ;
  private int port ;
  private int numeroAcces ;
  /**
   * Passed to AccesParking as its mode: bits 0-1 choose supervisor and registration, and any value
   * above 3 starts without a live terminal, e.g. 2 gives supervisor plus registration with the
   * terminal created, 6 gives the same flags but no terminal.
   */
  private int level ;
  private String nomAcces ;
  private String urlSuperviseur ;
  private String myIp ;
  /**
   * Tooltip text for the panel, set to a bus error when the bus instance already exists.
   */
  private String infoBorne ;

  // controles
  private AccesParking acces ;
  /**
   * Read only in standalone mode; stays null otherwise.
   */
  private Properties proprietes ;
  private PanneauApplet panneau ;

  /**
   * recupere les parametres de lancement
   * @param key
   * @param def
   * @return
   */
  public String getParameter(String key, String def) 
  { return standalone ? proprietes.getProperty(key, def) : (getParameter(key) != null) ? getParameter(key) : def;
  }

  /**
   * init params
   * @param props
   */
  public void setStandalone(Properties props)
  { proprietes = props ;
    standalone = true ;
  }

  /**
   * Initialisation de l'applet
   */
  public void init()
  { panneau = new PanneauApplet() ;
    // get user parameters
    try { port = Integer.parseInt(this.getParameter("numeroport", "6082")) ; } catch (Exception e) { e.printStackTrace(); }
    // Each setting is parsed in its own try, so one bad value does not stop the others; a
    // non-numeric value, e.g. "abc", is logged and leaves the field at 0, since the default
    // applies only to a missing key.
    try { numeroAcces = Integer.parseInt(this.getParameter("numeroacces", "20")) ; } catch (Exception e) { e.printStackTrace(); }
    try { level = Integer.parseInt(this.getParameter("level", "0")) ; } catch (Exception e) { e.printStackTrace(); }
    try { nomAcces = this.getParameter("nomacces", "acces 1") ; } catch (Exception e) { e.printStackTrace(); }
    try { urlSuperviseur = this.getParameter("urlsuperviseur", "http://localhost:6080") ; } catch (Exception e) { e.printStackTrace(); }

    myIp = getMyIPAdresse() ;

    try 
    { initialiserInterface() ;
    }
    catch (Exception e) 
    { e.printStackTrace();
    }

    // Creation de l'acces
    if (MasterBusI2c.isInstanceAlready())
      infoBorne = "Erreur Bus I2c" ;
    else
    { infoBorne = "param\u00e8tres de la borne" ;
      // The bus receives the raw access number (AccesParking keeps its own copy shifted left by 8)
      // and is connected before the access and its terminal are created.
      MasterBusI2c.getInstance().setNumeroAcces(numeroAcces) ;
      MasterBusI2c.getInstance().setBusConnexion(true) ;
      // acces stays null when the bus was already in use, so stop later does nothing and the bus
      // is left alone.
      acces = new AccesParking(this, port, nomAcces, urlSuperviseur, numeroAcces, level) ;  
    }

    String urlLocale = "http://" + getMyIPAdresse() + ":" + port ;
    panneau.setParams(nomAcces, numeroAcces, urlLocale, urlSuperviseur, infoBorne) ; 
  }

  /**
   * Initialize the interface.
   */
  private void initialiserInterface() throws Exception
  { setSize(new Dimension(340, 136)) ;    
    panneau.setPreferredSize(new Dimension(340, 135)) ;
    getContentPane().add(panneau, BorderLayout.CENTER) ;
  }
  
  /**
   * Start the applet
   */
  public void start()
  { }

  /**
   * Stop the applet
   */
  public void stop()
  { if (acces != null)
    { acces.shutDown() ;
      // AccesParking.shutDown calls exit(0); in standalone mode that ends the JVM, so these two
      // bus calls run only in applet mode or when System.exit is refused.
      MasterBusI2c.getInstance().setBusConnexion(false) ;
      MasterBusI2c.kill() ; 
    }
  }

  /**
   * Destruction applet 
   */
  public void destroy()
  { }

  /**
   * Applet Information 
   */
  public String getAppletInfo()
  { return "Borne applet" ;
  }

  /**
   * Parameter Information 
   */
  public String[][] getParameterInfo()
  { String[][] pinfo =
    {
      {"numeroport", "int", "Port de communication RPC"},
      {"numeroacces", "int", "Numero de l'acces"},
      {"level", "int", "Niveau de fonctionnement pour les requetes sur le serveur"},
      {"nomacces", "String", "Nom de l'acces"},
      {"urlsuperviseur", "String", "URL du superviseur"}
    } ;
    return pinfo ;
  }

  /**
   * recupere mon adresse
   */
  public String getMyIPAdresse()  
  { String myAddress = null ; 
    // Standalone: the local host address is used directly.
    if (standalone)
    { try
      { InetAddress addr = InetAddress.getLocalHost() ;
        myAddress = addr.getHostAddress() ;
      }
      catch (Exception e)
      { System.out.println(e.toString()) ;
      }
    }
    else
    { URL url = getDocumentBase() ;
      String protocol = url.getProtocol() ;
      // Under http a TCP connection is opened to the page's host so the address returned is the
      // local interface that reaches it; getPort gives -1 when the URL has no explicit port, hence
      // 80.
      if (protocol.equals("http"))
      { String host = url.getHost() ;
        int port = url.getPort() ;
        if (port < 0) port = 80 ;
        try
        { Socket s = new Socket(host, port) ;
          InetAddress myAdd = s.getLocalAddress() ;
          myAddress = myAdd.getHostAddress() ;
          s.close() ;
        }
        catch (IOException io)
        { System.out.println(io.toString()) ;
        }
      }
      else
      { try
        { InetAddress addr = InetAddress.getLocalHost() ;
          myAddress = addr.getHostAddress() ;
        }
        catch (Exception e)
        { System.out.println(e.toString()) ;
        }
      }
    }
    // null when every lookup failed.
    return myAddress ;
  }

  /**
   * main method
   * @param args
   */
  public static void main(String[] args) 
  { Properties props = getProperties(args) ;
    // null means help was printed and nothing should start.
    if (props == null) return ;
    BorneApplet applet = new BorneApplet() ;
    // Must come before AppletContainer is built, because its constructor calls init, which reads
    // parameters.
    applet.setStandalone(props) ;
    AppletContainer frame = new AppletContainer(applet) ;
    // Positionnement de la fenetre au centre de l ecran
    Dimension screenSize =  Toolkit.getDefaultToolkit().getScreenSize() ;
    // Centres the packed frame, e.g. a 1920-wide screen and a 346-wide frame give x = 787.
    frame.setLocation((screenSize.width - frame.getSize().width) / 2,
    (screenSize.height - frame.getSize().height) / 2) ;
    frame.setVisible(true) ;
  }

  public static void help()
  { System.out.println("Borne Acces 0.2") ;
    System.out.println("Copyright (C) 2000,2001,2002  Alain Martin Logiciels.") ;
    System.out.println() ;
    System.out.println("BorneAcces [-(h)] [properties_file]") ;
  }

  /**
   * No argument gives empty Properties (all defaults); one argument is either -h or the file; with
   * two the file is the second and only -h as the first matters; more than two prints help.
   */
  public static Properties getProperties(String[] args) 
  { boolean mustExit = false ;
    String propertiesFile = null ;
    Properties props = new Properties() ;

    if (args.length > 2) 
      mustExit = true ;
    else if (args.length == 1)
    { if ("-h".equals(args[0])) 
        mustExit = true ;
      else
        propertiesFile = args[0] ;
    }
    else if (args.length == 2)
    { propertiesFile = args[1] ;
      if ("-h".equals(args[0])) 
        mustExit = true ;
    }

    if (mustExit)
    { help() ;
      return null ;
    }

    if (propertiesFile != null) 
    { try 
      { File pf = new File(propertiesFile) ;
        // A relative path is resolved against the working directory.
        if (!pf.isAbsolute())
          pf = new File(System.getProperty("user.dir"), pf.getPath()) ;        
        FileInputStream in = new FileInputStream(pf) ;
        try
        { props.load(in) ;
        }
        finally
        { in.close() ;
        }
      }
      catch (IOException e) 
      { System.err.print("Error reading property file '");
        System.err.print(propertiesFile);
        // Properties already read stay in props; keys still missing fall back to the defaults in
        // init.
        System.err.println("'.  Using defaults.") ;
      }
    }
    return props ;
  }

  /**
   * The try is the whole body of the if, so in applet mode nothing happens; under a security
   * manager System.exit may throw AccessControlException, which is reported instead.
   */
  public void exit(int code)
  { if (standalone)
    try
    { System.out.println("Arret Borne") ;
      System.exit(code) ;
    }
    catch (AccessControlException sec)
    { System.out.println("Arret Borne impossible " + sec.getMessage()) ;
    }
  }

  public boolean canExit()
  { return standalone ;
  }

  /**
   * container pour applet
   */
  static class AppletContainer extends JFrame 
  { BorneApplet applet ;

    /**
     * Runs the applet life cycle by hand, init then start, and pack then sizes the frame from the
     * panel's preferred size.
     */
    AppletContainer(BorneApplet applet) 
    { this.applet = applet ;
      this.setTitle("Simulation Borne") ;
      this.setResizable(false) ;
      applet.init() ;
      getContentPane().add(applet, BorderLayout.CENTER);
      applet.start();
      pack();
    }

    /**
     * redefinit le gestionnaire d'evenement par defaut pour attendre la fermeture de la fenetre 
     */
    protected void processWindowEvent(WindowEvent e)
    { super.processWindowEvent(e);
      // Closing the window calls stop, which shuts the access down and, in standalone mode, ends
      // the JVM through exit(0) when acces was created.
      if (e.getID() == WindowEvent.WINDOW_CLOSING)
      { applet.stop();
      }      
    }
  }
}
