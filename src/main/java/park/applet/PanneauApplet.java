/*
 * Draws a fixed-size panel showing the terminal's name, number, local URL and supervisor URL
 * beneath a title and a "Net Control" badge. The constructor places every component with absolute
 * bounds, except the two URL rows, which a GridBagLayout arranges inside their own box. setParams
 * then overwrites the four value labels and sets the tooltip; nothing else changes after
 * construction.
 */
package park.applet;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Panneau d'affichage des parametres de la borne
 */
public class PanneauApplet extends JPanel
{
  /**
   * Name box; its null layout makes the bounds of labelNom and valeurNom relative to this box.
   */
  private JPanel panelAcces = new JPanel() ;
  private JPanel panelUrls = new JPanel() ;
  private JLabel labelUrlLocale = new JLabel() ;
  private JLabel labelNom = new JLabel() ;
  private JLabel labelNumero = new JLabel() ;
  private JLabel labelUrlSuperviseur = new JLabel() ;
  private JLabel titre = new JLabel() ;
  private JLabel valeurUrlLocale = new JLabel() ;
  private JLabel valeurNom = new JLabel() ;
  private JLabel valeurNumero = new JLabel() ;
  private JLabel valeurUrlSuperviseur = new JLabel() ;
  private JLabel labelNetControl = new JLabel() ;
  private TitledBorder bordure ;
  private JPanel panelNumero = new JPanel();
  /**
   * Used only by panelUrls.
   */
  private GridBagLayout gridLayout = new GridBagLayout() ;

  /** 
   * Constructeur
   */
  public PanneauApplet()
  { try
    { initComposants() ;
    }
    catch (Exception e)
    { e.printStackTrace();
    }
  }

  /**
   * initialise les composants
   * @throws Exception
   */
  private void initComposants() throws Exception
  { bordure = new TitledBorder("") ;
    // With a null layout every direct child must get setBounds or it has zero size; the explicit
    // preferred size below is what the parent and pack go by.
    setLayout(null);
    setBackground(Color.lightGray);
    setBorder(BorderFactory.createEtchedBorder()) ;
    setPreferredSize(new Dimension(340, 135)) ;
    panelAcces.setBackground(new Color(220, 255, 220)) ;
    panelAcces.setBorder(BorderFactory.createLineBorder(Color.black)) ;
    // The boxes fit inside 340 by 135: name box x 13 to 217, number box x 230 to 330, both y 48 to
    // 69, and the URL box x 13 to 330, y 78 to 122.
    panelAcces.setBounds(new Rectangle(13, 48, 204, 21)) ;
    panelAcces.setLayout(null) ;
    panelUrls.setBackground(new Color(255, 255, 210)) ;
    panelUrls.setBorder(BorderFactory.createLineBorder(Color.black)) ;
    panelUrls.setBounds(new Rectangle(13, 78, 317, 44)) ;
    panelUrls.setLayout(gridLayout) ;
    panelNumero.setBackground(new Color(255, 220, 220)) ;
    panelNumero.setBorder(BorderFactory.createLineBorder(Color.black)) ;
    panelNumero.setBounds(new Rectangle(230, 48, 100, 21)) ;
    panelNumero.setLayout(null) ;
    labelUrlLocale.setBackground(Color.lightGray) ;
    labelUrlLocale.setForeground(Color.darkGray) ;
    labelUrlLocale.setText("URL locale") ;
    labelNom.setForeground(Color.darkGray) ;
    labelNom.setText("Nom") ;
    labelNom.setBounds(new Rectangle(7, 3, 44, 17)) ;
    labelNumero.setForeground(Color.darkGray) ;
    labelNumero.setText("Num\u00e9ro") ;
    labelNumero.setBounds(new Rectangle(6, 2, 57, 17));
    labelUrlSuperviseur.setBackground(Color.lightGray) ;
    labelUrlSuperviseur.setForeground(Color.darkGray) ;
    labelUrlSuperviseur.setText("URL superviseur") ;
    titre.setFont(new Font("Dialog", Font.BOLD, 14)) ;
    titre.setForeground(Color.white) ;
    titre.setHorizontalAlignment(SwingConstants.CENTER) ;
    titre.setText("Param\u00e8tres de la Borne") ;
    titre.setBounds(new Rectangle(100, 16, 226, 19)) ;
    valeurUrlLocale.setBackground(Color.lightGray) ;
    valeurUrlLocale.setText("http://172.20.3.73:6081") ;
    valeurNom.setHorizontalAlignment(SwingConstants.CENTER) ;
    valeurNom.setText("Acc\u00e8s sud") ;
    valeurNom.setBounds(new Rectangle(53, 3, 148, 15));
    valeurNumero.setBackground(Color.white) ;
    valeurNumero.setHorizontalAlignment(SwingConstants.CENTER) ;
    valeurNumero.setText("10") ;
    valeurNumero.setBounds(new Rectangle(65, 2, 29, 17)) ;
    valeurUrlSuperviseur.setBackground(Color.lightGray) ;
    valeurUrlSuperviseur.setText("http://172.20.3.0:6080/rpc") ;
    labelNetControl.setBackground(Color.gray) ;
    labelNetControl.setForeground(Color.cyan) ;
    labelNetControl.setBorder(BorderFactory.createEtchedBorder()) ;
    // JLabel is transparent by default, so opaque is needed for the gray background to be painted
    // behind the cyan text.
    labelNetControl.setOpaque(true) ;
    labelNetControl.setHorizontalAlignment(SwingConstants.CENTER) ;
    labelNetControl.setHorizontalTextPosition(SwingConstants.CENTER) ;
    labelNetControl.setText("Net Control") ;
    labelNetControl.setBounds(new Rectangle(14, 16, 79, 21)) ;

    // Column 1 holds the values and column 0 the captions; weights 0 and anchor WEST keep them
    // left-aligned, and ipadx widens each label past its text, e.g. 65 extra pixels for the local
    // URL value.
    panelUrls.add(valeurUrlLocale, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 8, 0, 4), 65, 0));
    panelUrls.add(labelUrlLocale, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 4, 0, 0), 47, 0));
    panelUrls.add(labelUrlSuperviseur, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 4, 3, 0), 15, 0 )) ;
    panelUrls.add(valeurUrlSuperviseur, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 8, 3, 4), 53, 0));
    // The null layout ignores constraints, so null is passed and the bounds set above apply.
    panelAcces.add(valeurNom, null);
    panelAcces.add(labelNom, null) ;
    panelNumero.add(labelNumero, null) ;
    panelNumero.add(valeurNumero, null);
    add(panelAcces, null);
    add(labelNetControl, null);
    add(titre, null);
    add(panelUrls, null);
    add(panelNumero, null);
  }

  /**
   * Initialization des parametres de l'applet
   * @param nomAcces
   * @param numeroAcces
   * @param urlLocale
   * @param urlSuperviseur
   * @param info texte affiche en bulle d'aide du panneau
   */
  public void setParams(String nomAcces, int numeroAcces, String urlLocale, String urlSuperviseur, String info)
  { valeurUrlLocale.setText(urlLocale) ;
    valeurNom.setText(nomAcces);
    // The number is shown in decimal exactly as passed, e.g. 20 shows "20".
    valeurNumero.setText(Integer.toString(numeroAcces));
    valeurUrlSuperviseur.setText(urlSuperviseur);
    // Sets the tooltip for the whole panel, e.g. the bus status text from BorneApplet.
    setToolTipText(info) ;
  }
}
