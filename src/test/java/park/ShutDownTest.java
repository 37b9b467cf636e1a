package park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcClient;
import org.junit.Test;

/** Job 10, shutDown: the supervisor's command ends the terminal program (in a child JVM). */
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
}
