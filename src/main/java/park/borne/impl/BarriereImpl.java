package park.borne.impl;

import mat.i2c.slave.PCF8574;
import mat.i2c.slave.PortException;

/**
 Cette classe encapsule le PCF8574 utilis&eacute; pour la gestion des
 entr&eacute;es/sorties de la barri&egrave;re.
 
 Les bits du port sont les suivants:
 
   0. Commande sens mont&eacute;e
   1. Commande sens descente
   2. Commande enable
   3. Fin course haut
   4. Fin course bas
   5. Boucle amont
   6. Boucle aval

 @see mat.i2c.slave.PCF8574
 */
public class BarriereImpl
{
  
  /** Masque des bits 3 &agrave; 6 (fins de course et boucles). */
  private final static byte MASQUE_INIT = (byte)0x78;
  //01111000
  
  
  //port I2C
  private PCF8574 portExpander;
  
  /** Etats des entr&eacute;es. */
  private volatile byte entrees;
  
  
  /******************************************************************
   * M&eacute;thodes principales
   ******************************************************************/

  public void init() throws PortException
  {
    portExpander = PCF8574.getInstance( 0x20, this );
    //adresse du port maitre entrees/sorties barriere
    portExpander.setBits( MASQUE_INIT );
    //bits 3 a 6 a un
    portExpander.setInputMasque( MASQUE_INIT );
    //masques pour configurer les entrees
    portExpander.resetBits( (byte)0x07 );
    //trois premiers bits (commandes) a zero
  }
  
  public void kill()
  {
    if ( portExpander != null )
      portExpander.removeInstance( this );
    //destruction du port expanseur
  }
  
  
  /******************************************************************
   * Fins de course et boucle
   ******************************************************************/
  
  /** @return true si la barri&egrave;re est compl&egrave;tement en haut. */
  public boolean isInFDCH()
  // Retourne true si la barriere est en haut
  {
    return ( ( entrees & 0x08 ) == 0x08 );
  }
  
  /** @return true si la barri&egrave;re est compl&egrave;tement en bas. */
  public boolean isInFDCL()
  // Retourne true si la barriere est en bas
  {
    return ( ( entrees & 0x10 ) == 0x10 );
  }
  
  /** @return true si la boucle amont est active. */
  public boolean isBoucleAmont()
  {
    return ( ( entrees & 0x20 ) == 0x20 );
  }
  
  /** @return true si la boucle aval est active. */
  public boolean isBoucleAval()
  {
    return ( ( entrees & 0x40 ) == 0x40 );
  }
  
  
  /******************************************************************
   * Commandes
   ******************************************************************/
  
  /** @param b true pour activer la commande sens mont&eacute;e. */
  public void setCommandeSensMontee( boolean b )
  // Positionne la commande sens montee
  {
    if ( portExpander != null ) {
      if ( b )
        portExpander.setBits( (byte)0x01 );
      else
        portExpander.resetBits( (byte)0x01 );
    }
  }
  
  /** @return true si la commande sens mont&eacute;e est positionn&eacute;e. */
  public boolean isCommandeSensMontee()
  {
    return ( ( entrees & 0x01 ) == 0x01 );
  }
  
  /** @param b true pour activer la commande sens descente. */
  public void setCommandeSensDescente( boolean b )
  // Positionne la commande sens descente
  {
    if ( portExpander != null ) {
      if ( b )
        portExpander.setBits( (byte)0x02 );
      else
        portExpander.resetBits( (byte)0x02 );
    }
  }
  
  /** @return true si la commande sens descente est positionn&eacute;e. */
  public boolean isCommandeSensDescente()
  // Retourne true si la commande sens descente a ete positionnee
  {
    return ( ( entrees & 0x02 ) == 0x02 );
  }
  
  /** @param b true pour activer la commande enable. */
  public void setCommandeEnable( boolean b )
  // Positionne la commande enable
  {
    if ( portExpander != null ) {
      if ( b )
        portExpander.setBits( (byte)0x04 );
      else
        portExpander.resetBits( (byte)0x04 );
    }
  }
  
  /** @return true si la commande enable est positionn&eacute;e. */
  public boolean isCommandeEnable()
  // Retourne l'etat de la commande enable
  {
    return ( ( entrees & 0x04 ) == 0x04 );
  }
  
  
  /******************************************************************
   * Internes
   ******************************************************************/
  
  public void actualiseEntrees()
  {
    if ( portExpander != null )
      entrees = portExpander.readPort();
  }
  
}
