/*
 * Runs the terminal's main with -h, with a properties file and with a missing file. The last two
 * run in a child JVM through Enfant, since closing the window ends the process; the labels the
 * child prints from the window come back through fenetre.
 */
package park;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.List;

import org.junit.Assume;
import org.junit.Test;

import mat.i2c.master.MasterBusI2c;
import park.applet.BorneApplet;

/** Starting the terminal program, and closing its window. */
public class DemarrageTest
{
  @Test
  public void aideSeulement() throws Exception
  { PrintStream out = System.out;
    // System.out is captured to read the usage text and restored in finally, even if main throws.
    ByteArrayOutputStream texte = new ByteArrayOutputStream();
    System.setOut(new PrintStream(texte, true));
    try
    { BorneApplet.main(new String[] {"-h"});
    }
    finally
    { System.setOut(out);
    }
    assertTrue(texte.toString(), texte.toString().contains("BorneAcces [-(h)] [properties_file]"));
    // Help alone must not open the I2C bus.
    assertFalse(MasterBusI2c.isInstanceAlready());
  }

  @Test
  public void proprietesDansLaFenetrePuisFermetureArrete() throws Exception
  { int port = Banc.portLibre();
    File f = Banc.proprietes("numeroport=" + port + "\nnumeroacces=21\nlevel=0\nnomacces=acces nord\n"
        + "urlsuperviseur=http://localhost:6099/rpc\n");
    String s = new Enfant("park.Enfant", f.getPath()).fin();
    assertTrue(s, s.startsWith("exit 0\n") && s.contains("Arret Borne"));
    assertTrue(s, fenetre(s).containsAll(List.of("acces nord", "21", "http://localhost:6099/rpc")));
    assertTrue(s, fenetre(s).stream().anyMatch(t -> t.endsWith(":" + port)));
  }

  /**
   * The defaults use port 6082; if it cannot be bound the test is skipped, not failed.
   */
  @Test
  public void fichierManquantDefauts() throws Exception
  { try (ServerSocket s = new ServerSocket(6082))
    { // the default port must be free
    }
    catch (Exception e)
    { Assume.assumeNoException(e);
    }
    String absent = new File(System.getProperty("java.io.tmpdir"), "absent-borne.properties").getPath();
    String s = new Enfant("park.Enfant", absent).fin();
    assertTrue(s, s.contains("Error reading property file '" + absent + "'.  Using defaults."));
    assertTrue(s, fenetre(s).containsAll(List.of("acces 1", "20", "http://localhost:6080")));
    assertTrue(s, fenetre(s).stream().anyMatch(t -> t.endsWith(":6082")));
  }

  /** @return the window's texts that the child printed */
  private static List<String> fenetre(String sortie)
  { int i = sortie.indexOf("fenetre [");
    assertTrue(sortie, i >= 0);
    // The 9 characters of "fenetre [" are skipped, then the text up to "]\n" is split on ", ":
    // "fenetre [acces nord, 21]\n" gives acces nord and 21.
    return List.of(sortie.substring(i + 9, sortie.indexOf("]\n", i)).split(", "));
  }
}
