package park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.Test;

/** Registration with the supervisor (level 2). */
public class EnregistrementTest
{
  @Test
  public void enregistreAuDemarrageReponseAppliqueeDesenregistreEnTest() throws Exception
  { Banc b = new Banc(2, 5, Set.of());
    String enregistre = "enregistrementAcces\\[acces test, 5120, http://.+:" + b.portBorne + ", ";
    String s = b.appel();
    assertTrue(s, s.matches(enregistre + "true\\]"));
    // 5 = full (1) and light (4), no alarm (2)
    b.attendLigne(0, " -- COMPLET --  ");
    assertTrue(b.materiel.isEclaire());
    // the light is on at power-up: put it out, so that the next registration must light it
    assertEquals(false, b.commande("eclaire", true, false));
    assertEquals(true, b.commande("setTest", true));
    s = b.appel();
    assertTrue(s, s.matches(enregistre + "false\\]"));
    assertEquals(true, b.commande("setTest", false));
    s = b.appel();
    assertTrue(s, s.matches(enregistre + "true\\]"));
    b.attendLigne(0, " -- COMPLET --  ");
    assertTrue(b.materiel.isEclaire());
    b.commande("parkingPlein", false);
    b.attendLigne(0, "-   Bonjour!   -");
  }
}
