/*
 * Checks two ways the supervisor's commands stop the terminal: shutDown ends a child JVM with exit
 * code 0, and setTest, sent while the event thread is blocked in a call to a supervisor that never
 * answers, ends that thread.
 */
package park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcClient;
import org.junit.Test;

import mat.simul.SimAccesParkingI2c;
import park.applet.BorneApplet;

/** shutDown and setTest: the supervisor's commands end the terminal program (in a child JVM) or stop the terminal. */
public class ShutDownTest
{
  @Test
  public void shutDownTermineLeProgramme() throws Exception
  { int port = Banc.portLibre();
    File f = Banc.proprietes("numeroport=" + port + "\nlevel=0\n");
    Enfant enfant = new Enfant("park.applet.BorneApplet", f.getPath());
    XmlRpcClient client = new XmlRpcClient("http://localhost:" + port);
    long fin = System.currentTimeMillis() + 30000;
    boolean prete = false;
    // An IOException means the child's server is not listening yet; the 30 s limit is checked only
    // after a failure.
    while (!prete) // until the terminal runs
    { try
      { prete = (Boolean) client.execute("afficheMessage", new Vector<>(java.util.List.of("arret")));
      }
      catch (IOException e)
      { assertTrue("terminal not started", System.currentTimeMillis() < fin);
        Thread.sleep(100);
      }
    }
    assertEquals(0, client.execute("shutDown", new Vector<>()));
    String s = enfant.fin();
    assertTrue(s, s.startsWith("exit 0\n") && s.contains("Arret Borne"));
  }

  /** setTest while the terminal handles an event (here a fault sent to a silent supervisor). */
  @Test
  public void arretPendantUnEvenementTermineLeThreadDesEvenements() throws Exception
  { ServerSocket muet = new ServerSocket(0);
    int port = Banc.portLibre();
    // muet accepts connections but never replies, so any supervisor call blocks.
    BorneApplet.main(new String[] {Banc.proprietes("numeroport=" + port + "\nlevel=1\nurlsuperviseur=http://localhost:"
      + muet.getLocalPort() + "\n").getPath()});
    SimAccesParkingI2c materiel = SimAccesParkingI2c.getInstance();
    Banc.attend("terminal", () -> materiel.getLigne(0).equals("-   Bonjour!   -"));
    // Key 16 makes the terminal send a fault report; accept returns once that call has reached
    // muet.
    materiel.appuieTouche(16);
    Socket appel = muet.accept();
    assertEquals(true, new XmlRpcClient("http://localhost:" + port).execute("setTest", new Vector<>(List.of(true))));
    // Closing both sockets makes the pending call fail, so the event thread can finish.
    muet.close();
    appel.close();
    // The event thread is gone once no stack holds park.borne.Borne.run.
    Banc.attend("end of the event thread", () -> Thread.getAllStackTraces().values().stream()
      .flatMap(Arrays::stream).noneMatch(e -> (e.getClassName() + "." + e.getMethodName()).equals("park.borne.Borne.run")));
  }
}
