/*
 * Sends supervisor commands to one terminal that all tests share, started at level 1 with
 * registration answer 0 and only code 1234 accepted, then checks what b.materiel reports: LCD
 * lines, barrier, light and card. As JUnit fixes no test order, each test that alters the display
 * waits for the Bonjour line again before ending.
 */
package park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Set;

import org.apache.xmlrpc.XmlRpcException;
import org.junit.BeforeClass;
import org.junit.Test;

/** The supervisor's commands that leave the terminal running, and the faults. */
public class CommandesTest
{
  private static final String BONJOUR = "-   Bonjour!   -", ETOILES = "-  **********  -";
  private static Banc b;

  @BeforeClass
  public static void borne() throws Exception
  { b = new Banc(1, 0, Set.of("1234"));
    // The terminal starts on its own threads, so no test may run before it shows the rest line.
    b.attendLigne(0, BONJOUR);
  }

  @Test
  public void parkingPleinSansSaisie() throws Exception
  { assertEquals(true, b.commande("parkingPlein", true));
    b.attendLigne(0, " -- COMPLET --  ");
    b.roule(true, false);
    // With the park full, the vehicle on the upstream loop gets the stars instead of the code
    // prompt.
    assertEquals(ETOILES, b.materiel.getLigne(1));
    b.roule(false, false);
    b.commande("parkingPlein", false);
    b.attendLigne(0, BONJOUR);
  }

  @Test
  public void alarmeHorsServicePuisRetourAuParkingPlein() throws Exception
  { assertEquals(true, b.commande("setAlarme", true));
    b.attendLigne(0, "  hors service  ");
    b.commande("parkingPlein", true);
    b.roule(true, false);
    assertEquals(ETOILES, b.materiel.getLigne(1));
    b.roule(false, true); // manual barrier: it does not rise for a leaving vehicle either
    assertTrue(b.materiel.isBarriereEnBas());
    b.roule(false, false);
    b.commande("setAlarme", false);
    // The full state sent during the alarm was kept and shows once the alarm ends.
    b.attendLigne(0, " -- COMPLET --  ");
    b.commande("parkingPlein", false);
    b.attendLigne(0, BONJOUR);
  }

  /**
   * The first setAutorisation, with no vehicle, is not checked; the one sent at the code prompt
   * opens with no code typed.
   */
  @Test
  public void autorisationOuvrePendantLaSaisieSeulement() throws Exception
  { b.commande("setAutorisation"); // no vehicle: dropped
    b.materiel.setBoucleAmont(true);
    b.attendLigne(1, "- code :       -");
    assertEquals(true, b.commande("setAutorisation"));
    b.attendLigne(0, " acces autorise ");
    Banc.attend("barrier up", b.materiel::isBarriereEnHaut);
    b.roule(true, true);
    b.roule(false, true);
    b.roule(false, false);
    b.attendLigne(0, BONJOUR);
    // No code was typed, so no isAutorise call comes before this report.
    assertEquals("evVehicule[5120, 1]", b.appel());
    Banc.attend("barrier down", b.materiel::isBarriereEnBas);
  }

  /**
   * In these three cases the light ends on only when both arguments are true, and each call
   * returns the light's state.
   */
  @Test
  public void eclaireCommandeOuLitLaLumiere() throws Exception
  { assertEquals(false, b.commande("eclaire", true, false));
    assertFalse(b.materiel.isEclaire());
    assertEquals(false, b.commande("eclaire", false, true));
    assertFalse(b.materiel.isEclaire());
    assertEquals(true, b.commande("eclaire", true, true));
    assertTrue(b.materiel.isEclaire());
  }

  @Test
  public void messageSurLaLigneHautePendantLaSaisie() throws Exception
  { b.materiel.setBoucleAmont(true);
    b.attendLigne(1, "- code :       -");
    b.tape(1);
    b.attendLigne(1, "- code : *     -");
    assertEquals(true, b.commande("afficheMessage", "Bonjour Paris"));
    b.attendLigne(0, "Bonjour Paris   ");
    b.tape(2); // the cursor is back in the code
    b.attendLigne(1, "- code : **    -");
    // Text past 16 characters is cut.
    b.commande("afficheMessage", "0123456789abcdefXYZ");
    b.attendLigne(0, "0123456789abcdef");
    b.roule(false, false);
    b.attendLigne(0, BONJOUR);
  }

  @Test
  public void carteAPLitEtEcritLeCode() throws Exception
  { assertEquals("ABSC", b.commande("carteAP", false, ""));
    // The terminal reads the card on its own, hence the polling; with no card the read gives ABSC.
    b.materiel.introduitCarte("5678");
    Banc.attend("card read", () -> "5678".equals(carteAP(b)));
    // With true the code is written to the card and returned.
    assertEquals("12#a", b.commande("carteAP", true, "12#a"));
    assertEquals("12#a", b.materiel.getCodeCarte());
    b.materiel.retireCarte();
    Banc.attend("card out", () -> "ABSC".equals(carteAP(b)));
  }

  /** @return the card code that the terminal reads */
  static Object carteAP(Banc b)
  { try
    { return b.commande("carteAP", false, "");
    }
    catch (Exception e)
    { throw new AssertionError(e);
    }
  }

  /**
   * setTest with a string instead of a boolean gives fault code 105; for an unknown method any
   * fault will do.
   */
  @Test
  public void mauvaisParametreOuMethodeInconnueDonnentUneFaute() throws Exception
  { try
    { b.commande("setTest", "oui");
      fail();
    }
    catch (XmlRpcException e)
    { assertEquals(105, e.code);
    }
    try
    { b.commande("inconnu");
      fail();
    }
    catch (XmlRpcException e)
    { // fault
    }
    assertEquals(BONJOUR, b.materiel.getLigne(0));
  }
}
