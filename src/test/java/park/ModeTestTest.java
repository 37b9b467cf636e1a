/*
 * Shares one level-1 terminal, accepting code 5678, between tests that stop it with setTest, send
 * raw frames with doTrame or reconfigure it with initBorne; each test waits for the Bonjour line
 * before ending.
 */
package park;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/** setTest, doTrame and initBorne, which stop or replace the terminal. */
public class ModeTestTest
{
  private static final String BONJOUR = "-   Bonjour!   -";
  private static Banc b;

  @BeforeClass
  public static void borne() throws Exception
  { b = new Banc(1, 0, Set.of("5678"));
    b.attendLigne(0, BONJOUR);
  }

  @Test
  public void modeTestArretePuisRelanceLaBorne() throws Exception
  { assertEquals(true, b.commande("setTest", true));
    b.attendLigne(0, "  hors service  ");
    // afficheMessage returns false while the terminal is in test mode.
    assertEquals(false, b.commande("afficheMessage", "pas de borne"));
    assertEquals(true, b.commande("setTest", false));
    b.attendLigne(0, BONJOUR);
    b.materiel.setBoucleAmont(true);
    b.attendLigne(1, "- code :       -");
    b.roule(false, false);
    b.attendLigne(0, BONJOUR);
  }

  @Test
  public void trameBrutEnModeTestSeulement() throws Exception
  { byte[] eteint = {0x21, (byte) 0xF3};
    // The frame is echoed back in both modes, but only in test mode does it reach the hardware and
    // put the light out.
    assertArrayEquals(eteint, (byte[]) b.commande("doTrame", eteint));
    assertTrue("frame ignored outside test mode", b.materiel.isEclaire());
    b.commande("setTest", true);
    assertArrayEquals(eteint, (byte[]) b.commande("doTrame", eteint));
    assertFalse(b.materiel.isEclaire());
    b.commande("doTrame", new byte[] {0x21, (byte) 0xF7});
    assertTrue(b.materiel.isEclaire());
    // card memory: CarteAP maps each byte by its low 4 bits
    b.materiel.introduitCarte("0000");
    // The card inserted as 0000 reads back as #1a0 after the restart, so this frame rewrote its
    // memory.
    b.commande("doTrame", new byte[] {0x50, 0, 0x3B, 0x21, 0x4C, (byte) 0xF0});
    b.commande("setTest", false);
    b.attendLigne(0, BONJOUR);
    Banc.attend("card read", () -> "#1a0".equals(CommandesTest.carteAP(b)));
    b.materiel.retireCarte();
    Banc.attend("card out", () -> "ABSC".equals(CommandesTest.carteAP(b)));
  }

  @Test
  public void initBorneSansSuperviseur() throws Exception
  { assertEquals(true, b.commande("initBorne", "acces 2", "http://localhost:1", 21, 0));
    // initBorne points the terminal at an address the test's supervisor does not serve, with
    // number 21 and mode 0, and restarts it.
    b.attendLigne(0, BONJOUR);
    b.materiel.setBoucleAmont(true);
    b.attendLigne(1, "- code :       -");
    b.tape(1, 2, 3, 4); // accepted locally in mode 0; the supervisor would refuse it
    b.attendLigne(0, " acces autorise ");
    Banc.attend("barrier up", b.materiel::isBarriereEnHaut);
    b.roule(true, true);
    b.roule(false, true);
    b.roule(false, false);
    b.attendLigne(0, BONJOUR);
    Banc.attend("barrier down", b.materiel::isBarriereEnBas);
    // The recorded calls stay empty, as the terminal no longer calls this supervisor.
    assertTrue(b.appels.toString(), b.appels.isEmpty());
  }
}
