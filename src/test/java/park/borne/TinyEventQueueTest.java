package park.borne;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The terminal's event queue: 49 events at most, -1 when empty, oldest first. */
public class TinyEventQueueTest
{
  @Test
  public void pleineA49EtVideRendMoinsUn()
  { TinyEventQueue q = new TinyEventQueue();
    assertEquals(-1, q.read());
    for (int i = 0; i < 50; i++)
      q.write((byte) i);
    for (int i = 0; i < 49; i++)
      assertEquals(i, q.read());
    assertEquals("the 50th event is dropped", -1, q.read());
  }

  @Test
  public void ordreConserveAuBouclage()
  { TinyEventQueue q = new TinyEventQueue();
    for (int i = 0; i < 40; i++)
      q.write((byte) i);
    for (int i = 0; i < 40; i++)
      q.read();
    // 45 events from slot 40: they wrap past the end of the buffer, and the queue holds them all
    for (int i = 0; i < 45; i++)
      q.write((byte) (50 + i));
    for (int i = 0; i < 45; i++)
      assertEquals(50 + i, q.read());
    assertEquals(-1, q.read());
  }
}
