package park.borne;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

import mat.simul.SimAccesParkingI2c;

/**
 * Clavier's two-scan rule, one scan per doTimer call: a terminal built but not started (no scan
 * thread, no event thread), a Clavier of its own on the keypad port, and the terminal's event
 * queue read directly. The stand-in holds a key for at least 3 scans and 200 ms, then releases
 * it for at least 3 scans and 160 ms.
 */
public class ClavierTest
{
  private static Borne borne;
  private static TinyEventQueue file;
  private static SimAccesParkingI2c materiel;

  @BeforeClass
  public static void construit() throws Exception
  { borne = new Borne(null);
    materiel = SimAccesParkingI2c.getInstance();
    Field f = Borne.class.getDeclaredField("eventQueue");
    f.setAccessible(true);
    file = (TinyEventQueue) f.get(borne);
  }

  /** One scan, then every event it sent, as "[5]" or "[]". */
  private static String scan(Clavier clavier)
  { clavier.doTimer();
    StringBuilder s = new StringBuilder("[");
    for (byte e; (e = file.read()) != -1; )
      s.append(s.length() > 1 ? ", " : "").append(e);
    return s.append("]").toString();
  }

  @Test
  public void toucheEmiseUneFoisSurDeuxScansEgaux() throws Exception
  { Clavier clavier = new Clavier(borne);
    materiel.appuieTouche(5);
    materiel.appuieTouche(5);
    assertEquals("first scan with the key", "[]", scan(clavier));
    assertEquals("second equal scan", "[5]", scan(clavier));
    assertEquals("key still held", "[]", scan(clavier));
    Thread.sleep(210);
    for (int i = 0; i < 3; i++)
      assertEquals("released", "[]", scan(clavier));
    Thread.sleep(170);
    assertEquals("pressed again, first scan", "[]", scan(clavier));
    assertEquals("pressed again, second scan", "[5]", scan(clavier));
  }
}
