package application;

/**
 * Interface du programme principal qui heberge un acces au parking
 * (applet ou application autonome).
 */
public interface MainInterface
{
  /**
   * Arret du programme.
   * @param code code de sortie
   */
  public void exit(int code) ;

  /**
   * @return vrai si le programme peut etre arrete
   */
  public boolean canExit() ;

  /**
   * @return l'adresse IP locale, ou null si elle est inconnue
   */
  public String getMyIPAdresse() ;
}
