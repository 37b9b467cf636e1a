package park;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import mat.simul.SimAccesParkingI2c;
import net.hangar5.xmlrpc.Method;
import net.hangar5.xmlrpc.RpcClient;
import net.hangar5.xmlrpc.RpcServer;
import park.applet.BorneApplet;

/**
 * Test bench: a terminal started as its users start it (BorneApplet.main with a properties
 * file, on a free port), the parking hardware stand-in, and a small supervisor that records the
 * terminal's calls.
 */
public final class Banc
{
  /** Calls received by the supervisor, as "name[arg, arg]". */
  public final LinkedBlockingQueue<String> appels = new LinkedBlockingQueue<>();
  public final int portBorne;
  public final SimAccesParkingI2c materiel;
  private final RpcClient client = new RpcClient();

  /**
   * Starts the supervisor (accepting the given codes, answering the registration with reponse),
   * then the terminal at this level.
   */
  public Banc(int level, int reponse, Set<String> codes) throws Exception
  {
    RpcServer superviseur = new RpcServer(new ServerSocket(0), 2, 4, 8, 10000, 10000);
    for (String nom : new String[] {"enregistrementAcces", "isAutorise", "evVehicule", "appelGardien", "defaut"})
      superviseur.getDispatcher().addMethod(new Method()
      { public String getName()
        { return nom;
        }

        public Object execute(Vector params)
        { appels.add(nom + params);
          if (nom.equals("enregistrementAcces"))
            return reponse;
          return nom.equals("isAutorise") ? codes.contains(params.lastElement()) : true;
        }
      });
    new Thread(superviseur).start();
    portBorne = portLibre();
    File f = proprietes("numeroport=" + portBorne + "\nnumeroacces=20\nlevel=" + level
      + "\nnomacces=acces test\nurlsuperviseur=http://localhost:" + superviseur.getPortNumber() + "\n");
    BorneApplet.main(new String[] {f.getPath()});
    materiel = SimAccesParkingI2c.getInstance();
    client.setUrl("http://localhost:" + portBorne);
  }

  /** @return a temporary properties file holding this text */
  public static File proprietes(String texte) throws IOException
  { File f = File.createTempFile("borne", ".properties");
    f.deleteOnExit();
    try (FileWriter w = new FileWriter(f))
    { w.write(texte);
    }
    return f;
  }

  /** @return a port nobody listens on */
  public static int portLibre() throws IOException
  { try (ServerSocket s = new ServerSocket(0))
    { return s.getLocalPort();
    }
  }

  /** Waits up to 10 s for the condition. */
  public static void attend(String quoi, BooleanSupplier condition) throws InterruptedException
  { long fin = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean())
    { if (System.currentTimeMillis() > fin)
        throw new AssertionError("waited in vain for " + quoi);
      Thread.sleep(20);
    }
  }

  /** Waits for the LCD line to read texte. */
  public void attendLigne(int ligne, String texte) throws InterruptedException
  { attend("LCD line " + ligne + " = '" + texte + "' (is '" + materiel.getLigne(ligne) + "')",
      () -> materiel.getLigne(ligne).equals(texte));
  }

  /** @return the next call the supervisor received, within 10 s */
  public String appel() throws InterruptedException
  { String s = appels.poll(10, TimeUnit.SECONDS);
    if (s == null)
      throw new AssertionError("no call to the supervisor");
    return s;
  }

  /** Calls the terminal's XML-RPC method. */
  public Object commande(String methode, Object... params) throws Exception
  { return client.execute(methode, new Vector<Object>(java.util.Arrays.asList(params)));
  }

  /** Puts the vehicle on the loops, for a few scan cycles. */
  public void roule(boolean amont, boolean aval) throws InterruptedException
  { materiel.setBoucleAmont(amont);
    materiel.setBoucleAval(aval);
    Thread.sleep(200);
  }

  /** Types the keys on the keypad. */
  public void tape(int... touches)
  { for (int t : touches)
      materiel.appuieTouche(t);
  }
}
