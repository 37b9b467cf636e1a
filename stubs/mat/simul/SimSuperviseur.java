/*
 * Stand-in for the parking's supervisor (a server that commands the terminals): it answers the
 * terminal's calls and sends it the commands typed on its standard input.
 */
package mat.simul;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.hangar5.xmlrpc.Method;
import net.hangar5.xmlrpc.RpcClient;
import net.hangar5.xmlrpc.RpcServer;

import org.apache.xmlrpc.XmlRpcException;

/**
 * Superviseur simule.
 * <p>Usage : SimSuperviseur [port [url-borne [reponse-enregistrement [code-accepte...]]]]
 * (par defaut 6080, http://localhost:6082, 0, 1234).</p>
 * <p>Chaque ligne tapee, "methode arg...", est envoyee a la borne : true/false deviennent des
 * Boolean, les entiers des Integer, 0x suivi de chiffres hexadecimaux un byte[], le reste une
 * String ; un argument entre guillemets peut contenir des espaces.</p>
 */
public class SimSuperviseur
{
  private static final Pattern ARGUMENT = Pattern.compile("\"([^\"]*)\"|(\\S+)") ;

  /**
   * Une methode appelee par la borne : l'appel est affiche, puis la reponse rendue.
   */
  private static class Appel extends Method
  {
    private final String nom ;
    private final Object reponse ;
    private final List<String> codes ;

    /** @param codes codes acceptes par isAutorise, null pour rendre reponse */
    Appel(String nom, Object reponse, List<String> codes)
    { this.nom = nom ;
      this.reponse = reponse ;
      this.codes = codes ;
    }

    public String getName()
    { return nom ;
    }

    public Object execute(Vector params)
    { System.out.println("<- " + nom + params) ;
      return (codes == null) ? reponse : Boolean.valueOf(codes.contains(params.lastElement())) ;
    }
  }

  public static void main(String[] args) throws Exception
  { int port = (args.length > 0) ? Integer.parseInt(args[0]) : 6080 ;
    String urlBorne = (args.length > 1) ? args[1] : "http://localhost:6082" ;
    int reponse = (args.length > 2) ? Integer.parseInt(args[2]) : 0 ;
    List<String> codes = (args.length > 3) ? Arrays.asList(args).subList(3, args.length) : List.of("1234") ;

    RpcServer serveur = new RpcServer(new ServerSocket(port), 2, 4, 8, 120000, 120000) ;
    serveur.getDispatcher().addMethod(new Appel("enregistrementAcces", Integer.valueOf(reponse), null)) ;
    serveur.getDispatcher().addMethod(new Appel("isAutorise", null, codes)) ;
    for (String nom : new String[] {"evVehicule", "appelGardien", "defaut"})
      serveur.getDispatcher().addMethod(new Appel(nom, Boolean.TRUE, null)) ;
    new Thread(serveur).start() ;
    System.out.println("Superviseur sur le port " + serveur.getPortNumber() + ", borne " + urlBorne) ;

    RpcClient client = new RpcClient() ;
    client.setKeepAlive(false) ;
    client.setUrl(urlBorne) ;
    BufferedReader entree = new BufferedReader(new InputStreamReader(System.in)) ;
    for (String ligne = entree.readLine() ; ligne != null ; ligne = entree.readLine())
    { Vector<Object> params = new Vector<Object>() ;
      String methode = null ;
      Matcher m = ARGUMENT.matcher(ligne) ;
      while (m.find())
      { if (methode == null)
          methode = m.group() ;
        else
          params.addElement((m.group(1) != null) ? m.group(1) : valeur(m.group(2))) ;
      }
      if (methode == null)
        continue ;
      try
      { Object resultat = client.execute(methode, params) ;
        System.out.println("-> " + ((resultat instanceof byte[]) ? hexa((byte[]) resultat) : resultat)) ;
      }
      catch (XmlRpcException e)
      { System.out.println("-> faute " + e.code + " : " + e.getMessage()) ;
      }
      catch (Exception e)
      { System.out.println("-> erreur : " + e) ;
      }
    }
    serveur.shutDown() ;
  }

  /** @return l'argument tape converti en Boolean, Integer, byte[] ou String */
  static Object valeur(String s)
  { if (s.equals("true") || s.equals("false"))
      return Boolean.valueOf(s) ;
    if (s.matches("-?\\d+"))
      return Integer.valueOf(s) ;
    if (s.matches("0x([0-9a-fA-F]{2})+"))
    { byte[] octets = new byte[(s.length() - 2) / 2] ;
      for (int i = 0 ; i < octets.length ; i++)
        octets[i] = (byte) Integer.parseInt(s.substring(2 + 2 * i, 4 + 2 * i), 16) ;
      return octets ;
    }
    return s ;
  }

  /** @return les octets en hexadecimal, 0x... */
  private static String hexa(byte[] octets)
  { StringBuilder s = new StringBuilder("0x") ;
    for (byte b : octets)
      s.append(String.format("%02X", b & 0xFF)) ;
    return s.toString() ;
  }
}
