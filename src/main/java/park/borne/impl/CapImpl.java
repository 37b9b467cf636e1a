package park.borne.impl;

import mat.i2c.slave.PCF8574;
import mat.i2c.slave.PCF8582;
import mat.i2c.slave.PortException;

/**
 Cette classe encapsule le PCF8582 et le PCF8574 utilis&eacute;s pour la
 gestion du lecteur de cartes &agrave; puce.
 
 Les bits du PCF8574 utilis&eacute;s sont les suivants:
 
   0. Carte introduite (&agrave; 0 si une carte est pr&eacute;sente)
   1. Commande alimentation
   
 @see mat.i2c.slave.PCF8574
 @see mat.i2c.slave.PCF8582
 */
public class CapImpl
{
  private PCF8582 memoire;
  private PCF8574 portExpander;
  
  
  /******************************************************************
   * M&eacute;thodes principales
   ******************************************************************/
  
  public void init() throws PortException
  {
    memoire = PCF8582.getInstance( 0x50, this, true );
    //instanciation de la memoire du lecteur d'IPC
    portExpander = PCF8574.getInstance( 0x21, this );
    //adresse du port maitre lecteur IPC
    portExpander.resetInputBitMasque( (byte)0x02 );
    portExpander.setInputBitMasque( (byte)0x01 );
    portExpander.setBits( (byte)0x01 );
    portExpander.resetBits( (byte)0x02 );
  }
  
  public void kill()
  {
    if ( memoire != null )
      memoire.removeInstance( this );
    if ( portExpander != null )
      portExpander.removeInstance( this );
  }
  
  /******************************************************************
   * Lecture et Ecriture de la carte
   ******************************************************************/
  
  public boolean writeCap(byte[] data, byte startOffset, byte length)
  {
    boolean retour = false;
    
    if( ( portExpander != null ) && isCartIntroduite() ) {
      setAlim();
      //envoie de l'info a la carte
      retour = ( memoire.writePCF8582( data, startOffset, length )
      == length );
      //reset apres reecriture
      resetAlim(length);
    }
    return retour;
  }
  
  public boolean readCap(byte[] buffer, byte startOffset, byte length)
  {
    boolean retour = false;
    
    if( ( portExpander != null ) && isCartIntroduite() ) {
      setAlim();
      //lecture de la carte
      retour = ( memoire.readPCF8582( buffer,
      startOffset, length ) == length );
      //coupure de l'alimentation
      resetAlim(0);
    }
    return retour;
  }
  
  /******************************************************************
   * Commandes
   ******************************************************************/
  
  public void resetAlim( int ecriture )
  {
    if ( ecriture > 0 )
    {
      try {
        Thread.sleep(
        10 * ecriture );
      } catch ( InterruptedException e ) {};
    }
    //pause avec le temps d'ecriture
    portExpander.resetBits( (byte)0x02 );
    return;
  }
  //coupure de l'alimentation
  
  /** Met la carte sous tension puis attend son d&eacute;marrage. */
  public void setAlim()
  {
    if( portExpander == null )
      return;
    //mise en fonction de l'alim
    portExpander.setBits( (byte)0x02 );
    //pause de 200 ms pour
    //donner le temps a la carte de demarrer
    try {
      Thread.sleep( 200 );
    } catch ( InterruptedException e ) {};
    return;
  }
  
  /******************************************************************
   * Internes
   ******************************************************************/
  
  /** Teste le bit 0 du port du lecteur de cartes &agrave; puce
   @return true si une carte est ins&eacute;r&eacute;e */
  public boolean isCartIntroduite()
  {
    
    if( portExpander == null )
      return false;
    return ( ( portExpander.readPort() & 0x01 ) == 0 );
    
  }
  
}
