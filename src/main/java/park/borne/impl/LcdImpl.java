package park.borne.impl;

import mat.i2c.slave.HD66717;
import mat.i2c.slave.PCF8574;
import mat.i2c.slave.PortException;

/**
 Cette classe encapsule le HD66717 utilis&eacute; pour la gestion
 de l'&eacute;cran &agrave; cristaux liquides de la borne.
 
 Les bits du PCF8574 utilis&eacute;s sont les suivants:
 
   2. Retroeclairage
   4. Reset
   
 @see mat.i2c.slave.PCF8574
 @see mat.i2c.slave.HD66717
 */
public class LcdImpl
{
  
  private HD66717 lcd;
  
  /** Port I<SUP>2</SUP>C associ&eacute; au porte expander
   (adaptateur I<SUP>2</SUP>C/lcd).
   */
  private PCF8574 portExpander;

  //METHODES INIT/KILL
  
  /******************************************************************
   * M&eacute;thodes principales
   ******************************************************************/
  
  public void init() throws PortException
  {
    portExpander = PCF8574.getInstance( 0x21, this );
    //adresse du port maitre moniteur lcd
    
    portExpander.resetInputBitMasque( (byte)0x04 );
    //masque du bit retro-eclairage
    portExpander.resetInputBitMasque( (byte)0x10 );
    //masque du bit reset
    
    reset();
    //remise a zero du LCD
    lcd = HD66717.getInstance( 0x38, this );
  }
  
  public void kill()
  {
    if ( lcd != null ) {
      lcd.removeInstance( this );
    }
    if ( portExpander != null ) {
      portExpander.removeInstance( this );
    }
  }
  
  private void reset()
  {
    //prend en compte le delai de reset du LCD
    setReset( true );
    pause();
    setReset( false );
    pause();
    return;
  }
  
  private void pause()
  {
    try {
      Thread.sleep( 50 );
    } catch ( InterruptedException e ) {};
  }
  
  /******************************************************************
   * M&eacute;thodes d'affichage
   ******************************************************************/
  
  public void initLCD()
  {
    if ( lcd != null )
      lcd.initHD66717();
    //initialisation LCD
  }
  
  public void setCursorAt( int colonne, int ligne )
  // curseur a la position donnee
  {
    if ( lcd != null )
      lcd.gotoXY( colonne, ligne );
  }
  
  public void print( char c )
  // affiche
  {
    if ( lcd != null )
      lcd.print( c );
  }
  
  public void printAt( int x, int y, String c )
  {
    if ( lcd != null )
      lcd.printAt( x, y, c );
  }
  
  public void setContrast( int c )
  // regle le contraste
  {
    if ( lcd != null )
      lcd.setContrast( c );
  }
  
  /******************************************************************
   * Commandes
   ******************************************************************/
  
  public void setReset( boolean b )
  {
    if ( portExpander != null ) {
      if ( b )
        portExpander.resetBits( (byte)0x10 );
      else
        portExpander.setBits( (byte)0x10 );
    }
  }
  
  public void setBackLight( boolean b )
  // allume ou eteind le retro-eclairage
  {
    if ( portExpander != null ) {
      if ( b )
        portExpander.setBits( (byte)0x04 );
      else
        portExpander.resetBits( (byte)0x04 );
    }
  }
  
  public boolean isBackLight()
  // retro eclairage
  {
    boolean b = false;
    if ( portExpander != null )
      b = ( ( portExpander.readPort() & 0x04 ) == 0x04 );
    return b;
  }
  
  
  /******************************************************************
   * Internes
   ******************************************************************/
  public void setCursor( byte n )
  {
    if ( lcd != null )
      lcd.setCursor( n );
    return;
  }
  
}
