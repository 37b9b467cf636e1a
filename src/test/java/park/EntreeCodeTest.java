/*
 * Drives one full entry: a vehicle on the upstream loop, a code typed with one correction, the
 * supervisor's isAutorise check, the barrier rising, the vehicle crossing both loops, the
 * evVehicule report and the barrier back down.
 */
package park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.Test;

/** Entry with a keypad code checked by the supervisor. */
public class EntreeCodeTest
{
  @Test
  public void codeAccepteOuvreLaBarrierePuisBonjour() throws Exception
  { Banc b = new Banc(1, 0, Set.of("1234"));
    b.attendLigne(0, "-   Bonjour!   -");
    b.materiel.setBoucleAmont(true);
    b.attendLigne(1, "- code :       -");
    b.tape(1, 2);
    b.attendLigne(1, "- code : **    -");
    assertTrue(b.materiel.isCurseurVisible());
    // Key 10 erases the last digit, so 2, 3, 4 next complete 1234.
    b.tape(10);
    b.attendLigne(1, "- code : *     -");
    b.tape(2, 3, 4);
    b.attendLigne(0, " acces autorise ");
    assertEquals("isAutorise[5120, false, 1234]", b.appel());
    Banc.attend("barrier up", b.materiel::isBarriereEnHaut);
    b.roule(true, true);
    b.roule(false, true);
    b.roule(false, false);
    b.attendLigne(0, "-   Bonjour!   -");
    assertEquals("evVehicule[5120, 1]", b.appel());
    Banc.attend("barrier down", b.materiel::isBarriereEnBas);
  }
}
