package park.borne.impl;

import mat.i2c.slave.PCF8574;
import mat.i2c.slave.PortException;

/**
 Cette classe encapsule le PCF8574 utilis&eacute; pour la gestion du
 clavier de la borne de contr&ocirc;le d'acc&egrave;s.
   
 Le clavier est une matrice lignes/colonnes reli&eacute;e aux huit bits
 du port. Le scan se fait en deux temps: lecture avec le masque des
 lignes, puis lecture avec le masque des colonnes; les deux lectures
 combin&eacute;es donnent le mot de la touche enfonc&eacute;e.

 @see mat.i2c.slave.PCF8574
*/
public final class ClavierImpl
{ 
  
  /** Nombre de touches. */
  private final static byte NB_CODES = 16;
  
  /** Mot binaire quand aucune touche n'est enfonc&eacute;e. */
  private final static byte AUCUNE_TOUCHE = (byte)0xFF;
  
  /** Mot binaire pour scanner les lignes. */
  private final static byte SCAN_LIGNES = (byte)0xF0;
  
  /** Mot binaire pour scanner les colonnes. */
  private final static byte SCAN_COLONNES = (byte)0x0F;
  
 
  /** Dernier scan effectu&eacute;. */
  private byte lastScan = AUCUNE_TOUCHE;
  
  /** Vrai si la touche a &eacute;t&eacute; rel&acirc;ch&eacute;e
   depuis la derni&egrave;re lecture. */
  private boolean canRead = true;
  
  /** Port I<SUP>2</SUP>C associé au porte expander
   * (adaptateur I<SUP>2</SUP>C/parall&egrave;le).
   */
  private PCF8574 portExpander;

  
  /****************************************************************************
   * Tables de codes
   ****************************************************************************/
    
  /**
    Table des codes des touches
    {numero, mot scanne} (le mot scanne n'est pas le numero de la touche).
  */  
  public final static byte[][] TableCodes = {
    {0, (byte)0xD7},
    {1, (byte)0xEE}, {2, (byte)0xDE}, {3, (byte)0xBE},
    {4, (byte)0xED}, {5, (byte)0xDD}, {6, (byte)0xBD},
    {7, (byte)0xEB}, {8, (byte)0xDB}, {9, (byte)0xBB},
    {10, (byte)0xB7},
    
    {16, (byte)0xE7}, {17, (byte)0x7E}, {18, (byte)0x7D}, {19, (byte)0x7B}, {20, (byte)0x77}
    
  };

  
  /***************************************************************************
   * M&eacute;thodes principales
   ***************************************************************************/
  
  /** R&eacute;cup&egrave;re le PCF8574 du clavier et configure
   * son masque d'entr&eacute;es.
   */
  public void init() throws PortException
  {
    portExpander = PCF8574.getInstance( 0x22, this );
    //adresse du port maitre clavier
    		
    portExpander.resetInputBitMasque( (byte)0xFF );
    //masques pour configurer les entrees
  }
  
  public void kill() 
  {
    if (portExpander!=null)
      portExpander.removeInstance( this );
    //destruction du port expander
  }
  
  
  /***************************************************************************
   * Lecture
   ***************************************************************************/
  
  /** Retourne le code de la touche press&eacute;e.
   * Le code n'est renvoy&eacute; qu'une fois par pression, lorsque
   * deux scans successifs sont identiques.
   *
   * @return le code de la touche, ou -1 si aucune touche n'est lue
   */
  public byte readClavier()
  {
    //Si pas de touche il stop
    byte c = AUCUNE_TOUCHE;
    byte lastKeyScan = lastScan;

    //On scanne les touches
    lastScan = scan();

    //on check si le scan est stable
    if ( lastScan == lastKeyScan ){

      // si il y a une touche enfoncee
      if ( lastScan != AUCUNE_TOUCHE ){
        // le code n'est renvoye qu'une fois par pression
        if ( canRead ) 
          c = getCodeTouche(lastScan);
	  
          // tant que la touche reste enfoncee
          // on ne renvoie plus rien
        canRead = false;
	  
      } else{
        // Aucune touche enfoncee
        // tout est pret pour la prochaine lecture
        canRead = true;
      }		
    }

    //si aucune condition n'a ete rempli
    //on quitte avec un AUCUNE_TOUCHE
    return c;
  }

  /** Scanne le clavier par les lignes puis par les colonnes.
   * @return le mot binaire de la touche enfonc&eacute;e,
   * ou -1 si aucune touche n'est appuy&eacute;e. */
  public byte scan()
  {
    //On pr&eacute;pare les variables
    byte c=AUCUNE_TOUCHE;
    byte masque;
        
    //verif de l'objet
	if (portExpander==null)
		return c;
    
    //on ecrit le masque des lignes
    portExpander.writePort(SCAN_LIGNES);
    masque=portExpander.readPort();
    
    // une touche est enfoncee si le port differe du masque ecrit
    if ( masque != SCAN_LIGNES ){
      // on ecrit le masque des colonnes
      portExpander.writePort(SCAN_COLONNES);
      // on combine les lectures lignes et colonnes
      c = (byte)( masque | portExpander.readPort() );
    }

    //on renvoi le mot capte
    return c;
    //(c sera AUCUNE_TOUCHE si aucune touche n'est enfoncee)
  }
  
  /** Retourne le code associ&eacute; &agrave; un mot scann&eacute;.
   * @param touche le mot binaire lu par le scan
   * @return le code de la touche, ou -1 si le mot est inconnu */

  public static byte getCodeTouche(byte touche)
  {
    byte code=-1;

    for(int i=0;i< NB_CODES;i++) 
    {
      if(TableCodes[i][1]== touche )
      {
        code=TableCodes[i][0];
        break;
      }
    }
    return code;
  }

}
