package mat.i2c.slave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import mat.i2c.master.MasterBusI2c;
import mat.simul.SimAccesParkingI2c;

/** Driver rules, through MasterBusI2c and the parking hardware stand-in behind it. */
public class DriversTest
{
  /** HD66717: the 4 hidden RAM cells after column 7 are skipped when a string crosses it. */
  @Test
  public void hd66717SauteLesCasesCacheesApresLaColonne7() throws Exception
  { HD66717 lcd = HD66717.getInstance(0x38, this);
    lcd.initHD66717();
    lcd.printAt(6, 0, "ABCD");
    lcd.print('E');
    assertEquals("      ABCDE     ", SimAccesParkingI2c.getInstance().getLigne(0));
    lcd.printAt(0, 1, "0123456789abcdefXYZ");
    assertEquals("0123456789abcdef", SimAccesParkingI2c.getInstance().getLigne(1));
  }

  /** PCF8574: input-mask bits go out as 1 but are not kept in the stored port value. */
  @Test
  public void pcf8574EnvoieLesEntreesA1SansLesGarder() throws Exception
  { PCF8574 p = PCF8574.getInstance(0x22, this);
    p.setInputMasque((byte) 0xF0);
    p.writePort((byte) 0x05);
    assertEquals(0xF5, surLeBus(0x22));
    p.resetInputBitMasque((byte) 0xC0);
    p.setBits((byte) 0x08);
    assertEquals(0x3D, surLeBus(0x22));
    p.setInputBitMasque((byte) 0x02);
    p.resetBits((byte) 0x01);
    assertEquals(0x3E, surLeBus(0x22));
  }

  /** A driver whose device does not answer leaves no port behind: each new try tests again. */
  @Test
  public void unPeripheriqueAbsentNeResteNiEnregistreNiReutilise() throws Exception
  { for (int essai = 0; essai < 2; essai++)
    { assertThrows(PortException.class, () -> PCF8574.getInstance(0x23, this));
      // no card: its memory does not answer
      assertThrows(PortException.class, () -> PCF8582.getInstance(0x50, this, false));
      assertThrows(PortException.class, () -> HD66717.getInstance(0x40, this));
    }
  }

  /** @return the byte the stand-in's port latch holds, read back over the bus */
  private static int surLeBus(int adresse)
  { byte[] b = new byte[1];
    assertEquals(1, MasterBusI2c.getInstance().read(adresse, b, 0, 1));
    return b[0] & 0xFF;
  }
}
