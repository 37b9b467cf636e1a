package park.borne.impl;

import mat.i2c.slave.PCF8574;
import mat.i2c.slave.PortException;

/**
 Contr&ocirc;le le klaxon d'alarme par le bit 3 du PCF8574.

 @see mat.i2c.slave.PCF8574
 */
public class KlaxonImpl
{
  
  /** Etat actuel du klaxon. */
  private volatile boolean etatKlaxon;
  private volatile boolean pret;

  private boolean demande;

  private int compteur;

  
  /** Port I<SUP>2</SUP>C associé au porte expander
   * (adaptateur I<SUP>2</SUP>C/parall&egrave;le).
   */
  private PCF8574 portExpander;
  
  /******************************************************************
   * M&eacute;thodes principales
   ******************************************************************/
  /** R&eacute;cup&egrave;re le PCF8574 du klaxon, configure
   le masque de bits et coupe le klaxon.
   */
  public void init() throws PortException
  {
    etatKlaxon=false;
    pret=true;
    portExpander = PCF8574.getInstance( 0x21, this );
    //adresse du port maitre klaxon
    
    portExpander.resetInputBitMasque( (byte)0x08 );
    //masques pour configurer les entrees
    portExpander.resetBits( (byte)0x08 );
  }
  
  public void kill()
  {
    if ( portExpander != null ) {
      portExpander.resetBits( (byte)0x08 );
      //arrete le klaxon
      portExpander.removeInstance( this );
      portExpander = null;
    }
  }
  
  /** D&eacute;clenche ou non la sortie.
   @param sonne true si le klaxon doit sonner. */
  public void setKlaxon(boolean sonne)
  {
    if (sonne)
      portExpander.setBits( (byte)0x08 );
    else
      portExpander.resetBits( (byte)0x08 );
  }
  

}
