package park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Refused codes, cards, vehicles, barrier faults and service keys on one terminal at level 1
 * (supervisor accepting the keypad code 1234 and the card 12#a). Each test leaves the terminal at
 * rest, which the @After checks.
 */
public class VehiculesTest
{
  private static final String BONJOUR = "-   Bonjour!   -", CODE = "- code :       -";
  private static Banc b;

  @BeforeClass
  public static void demarre() throws Exception
  { b = new Banc(1, 0, Set.of("1234", "12#a"));
    b.attendLigne(0, BONJOUR);
  }

  /** Clears the inputs a failed test may have left, then checks the rest state and the calls. */
  @After
  public void auRepos() throws InterruptedException
  { b.materiel.setBloquee(false);
    b.materiel.retireCarte();
    b.roule(false, false);
    b.attendLigne(0, BONJOUR);
    Banc.attend("barrier down", b.materiel::isBarriereEnBas);
    String restants = b.appels.toString();
    b.appels.clear();
    assertEquals("unexpected calls to the supervisor", "[]", restants);
  }

  /** Puts a vehicle on the upstream loop and waits for the code entry line. */
  private static void presente() throws InterruptedException
  { b.materiel.setBoucleAmont(true);
    b.attendLigne(1, CODE);
  }

  /** Three wrong codes refuse the access and report "3 Essais". */
  @Test
  public void troisCodesFauxRefusentLAcces() throws Exception
  { presente();
    for (int essai = 1; essai <= 2; essai++)
    { b.tape(1, 1, 1, 1);
      assertEquals("isAutorise[5120, false, 1111]", b.appel());
      b.attendLigne(1, CODE);
      assertEquals("code non valide ", b.materiel.getLigne(0));
    }
    b.tape(1, 1, 1, 1);
    assertEquals("isAutorise[5120, false, 1111]", b.appel());
    assertEquals("defaut[5120, 3 Essais]", b.appel());
    b.attendLigne(0, " Acces refuse ! ");
    b.attendLigne(1, "- 3 essais max -");
    assertFalse(b.materiel.isCurseurVisible());
    b.roule(false, false);
  }

  /** A refused card resumes code entry on removal, an accepted one opens the barrier. */
  @Test
  public void carteRefuseePuisCarteAcceptee() throws Exception
  { presente();
    b.materiel.introduitCarte("9999");
    assertEquals("isAutorise[5120, true, 9999]", b.appel());
    b.attendLigne(0, " Acces refuse ! ");
    b.attendLigne(1, " retirer carte  ");
    b.materiel.retireCarte();
    b.attendLigne(0, "code non valide ");
    b.attendLigne(1, CODE);
    assertTrue(b.materiel.isBarriereEnBas());

    b.materiel.introduitCarte("12#a");
    assertEquals("isAutorise[5120, true, 12#a]", b.appel());
    b.attendLigne(0, " acces autorise ");
    b.attendLigne(1, " retirer carte  ");
    assertTrue(b.materiel.isBarriereEnBas());
    b.materiel.retireCarte();
    b.attendLigne(1, " entrez...      ");
    Banc.attend("barrier up", b.materiel::isBarriereEnHaut);
    b.roule(true, true);
    b.roule(false, true);
    b.roule(false, false);
    assertEquals("evVehicule[5120, 1]", b.appel());
  }

  /** A vehicle that leaves gets "Bonjour"; leaving its card in sounds the horn. */
  @Test
  public void vehiculeRepartSansEntrer() throws Exception
  { presente();
    b.tape(5);
    b.attendLigne(1, "- code : *     -");
    b.materiel.setBoucleAmont(false);
    b.attendLigne(0, BONJOUR);
    b.attendLigne(1, "-  **********  -");
    assertFalse(b.materiel.isCurseurVisible());

    presente();
    b.materiel.introduitCarte("12#a");
    assertEquals("isAutorise[5120, true, 12#a]", b.appel());
    b.attendLigne(1, " retirer carte  ");
    b.materiel.setBoucleAmont(false);
    Banc.attend("horn", b.materiel::isKlaxon);
    assertEquals("defaut[5120, carte oubliée]", b.appel());
    b.attendLigne(0, BONJOUR);
    Banc.attend("horn off", () -> !b.materiel.isKlaxon());
    b.materiel.retireCarte();
    assertTrue(b.materiel.isBarriereEnBas());
  }

  /** A vehicle leaving the park raises the barrier by itself and is reported. */
  @Test
  public void vehiculeSortant() throws Exception
  { b.roule(false, true);
    Banc.attend("barrier up", b.materiel::isBarriereEnHaut);
    b.roule(true, true);
    b.roule(true, false);
    b.roule(false, false);
    assertEquals("evVehicule[5120, 2]", b.appel());
    assertEquals(BONJOUR, b.materiel.getLigne(0));
  }

  /** A barrier that never reaches its end switch is reported after about 5 s. */
  @Test
  public void barriereBloquee() throws Exception
  { b.materiel.setBloquee(true);
    try
    { presente();
      b.tape(1, 2, 3, 4);
      assertEquals("isAutorise[5120, false, 1234]", b.appel());
      long t0 = System.currentTimeMillis();
      b.attendLigne(0, " acces autorise ");
      assertEquals("defaut[5120, barrière bloquée]", b.appel());
      long duree = System.currentTimeMillis() - t0;
      assertTrue("reported after " + duree + " ms", duree >= 4500);
      assertTrue(b.materiel.isBarriereEnBas());
    }
    finally
    { b.materiel.setBloquee(false);
    }
    b.roule(false, false);
  }

  /** The service keys report a test fault and call the warden. */
  @Test
  public void touchesDeService() throws Exception
  { b.tape(16);
    assertEquals("defaut[5120, test défaut]", b.appel());
    b.tape(19);
    assertEquals("appelGardien[5120]", b.appel());
  }
}
