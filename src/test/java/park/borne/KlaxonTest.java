package park.borne;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import mat.i2c.master.MasterBusI2c;
import mat.simul.SimAccesParkingI2c;

/** The horn, cycled by the scan thread's doTimer, through the parking hardware stand-in. */
public class KlaxonTest
{
  @Test
  public void uneCommandeEnFinDePhaseSonoreNeLaissePasSonnerLaPhaseMuette() throws Exception
  { MasterBusI2c.getInstance();
    Klaxon k = new Klaxon();
    k.doKlaxon(true);
    for (int i = 0; i < 9; i++)
      k.doTimer();
    assertTrue(SimAccesParkingI2c.getInstance().isKlaxon());
    k.doKlaxon(true);
    k.doTimer(); // the tenth cycle starts the silent phase
    assertFalse(SimAccesParkingI2c.getInstance().isKlaxon());
  }
}
