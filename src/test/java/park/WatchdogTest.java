package park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.Test;

/** wd: the watchdog times out 750 scan cycles (over 30 s) after its last rearming. */
public class WatchdogTest
{
  @Test
  public void sansWdEnDefautPuisWdRetablit() throws Exception
  { Banc b = new Banc(1, 0, Set.of());
    b.attendLigne(0, "-   Bonjour!   -");
    assertEquals("x", b.commande("wd", "x"));
    Thread.sleep(15000);
    b.commande("wd", "y"); // rearms: the first wd alone would time out in 15 s
    long t0 = System.currentTimeMillis();
    while (!b.materiel.getLigne(0).equals("    en defaut   "))
    { assertTrue("no timeout", System.currentTimeMillis() - t0 < 60000);
      Thread.sleep(20);
    }
    long duree = System.currentTimeMillis() - t0;
    assertTrue("timeout after " + duree + " ms", duree >= 29500);
    b.commande("parkingPlein", true); // noted, but only a rearming leaves the fault
    Thread.sleep(500);
    assertEquals("    en defaut   ", b.materiel.getLigne(0));
    b.commande("wd", "z");
    b.attendLigne(0, " -- COMPLET --  ");
  }
}
