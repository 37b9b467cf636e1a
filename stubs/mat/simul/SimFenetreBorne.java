// Stand-in for the terminal's I2C bus and the parking hardware on it (a device): see SimAccesParkingI2c.
package mat.simul;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;

import com.melviza.lcd.awt.LCDDisplay;

import park.borne.impl.ClavierImpl;

/**
 * Fenetre du stand-in SimAccesParkingI2c (le materiel de la borne): LCD 16x2, clavier 4x4,
 * lecteur de carte, boucles, barriere et klaxon. Construite et rafraichie sur l'EDT seulement;
 * elle ne fait qu'appeler les methodes publiques du stand-in.
 */
final class SimFenetreBorne extends JFrame
{
	private final SimAccesParkingI2c sim;
	private final LCDDisplay lcd = new LCDDisplay(16, 2);
	private final JTextField champCarte = new JTextField(4);
	private final JLabel barriere = new JLabel(), klaxon = new JLabel();
	private final JCheckBox amont = new JCheckBox("Boucle amont"), aval = new JCheckBox("Boucle aval"),
		bloquee = new JCheckBox("Barrière bloquée");
	private final Timer rafraichit;
	private String codeMontre;

	SimFenetreBorne(SimAccesParkingI2c sim, String titre)
	{
		super(titre);
		this.sim = sim;
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		// clavier: colonne du mot scanne (bits 0-3) en ligne, sa ligne (bits 4-7) en colonne
		JPanel clavier = new JPanel(new GridLayout(4, 4, 3, 3));
		JButton[] boutons = new JButton[16];
		for (byte[] tc : ClavierImpl.TableCodes)
		{
			int mot = tc[1] & 0xFF, code = tc[0];
			int colonne = Integer.numberOfTrailingZeros(~mot & 0x0F);
			int rangee = Integer.numberOfTrailingZeros(~mot & 0xF0) - 4;
			JButton b = new JButton(String.valueOf(code));
			b.setMargin(new java.awt.Insets(2, 2, 2, 2));
			b.addActionListener(e -> sim.appuieTouche(code));
			boutons[colonne * 4 + rangee] = b;
		}
		for (JButton b : boutons)
			clavier.add(b);
		clavier.setBorder(BorderFactory.createTitledBorder("Clavier"));

		JPanel carte = new JPanel(new FlowLayout(FlowLayout.LEFT));
		carte.setBorder(BorderFactory.createTitledBorder("Carte"));
		codeMontre = sim.getCodeCarte();
		champCarte.setText(codeMontre);
		JButton introduit = new JButton("Introduire"), retire = new JButton("Retirer");
		introduit.addActionListener(e -> sim.introduitCarte(champCarte.getText()));
		retire.addActionListener(e -> sim.retireCarte());
		carte.add(champCarte);
		carte.add(introduit);
		carte.add(retire);

		JPanel capteurs = new JPanel(new GridLayout(0, 1));
		capteurs.setBorder(BorderFactory.createTitledBorder("Parking"));
		amont.addActionListener(e -> sim.setBoucleAmont(amont.isSelected()));
		aval.addActionListener(e -> sim.setBoucleAval(aval.isSelected()));
		bloquee.addActionListener(e -> sim.setBloquee(bloquee.isSelected()));
		capteurs.add(amont);
		capteurs.add(aval);
		capteurs.add(bloquee);
		capteurs.add(barriere);
		capteurs.add(klaxon);

		JPanel haut = new JPanel(new FlowLayout());
		haut.add(lcd);
		JPanel bas = new JPanel(new BorderLayout());
		bas.add(clavier, BorderLayout.CENTER);
		bas.add(capteurs, BorderLayout.EAST);
		bas.add(carte, BorderLayout.SOUTH);
		getContentPane().add(haut, BorderLayout.NORTH);
		getContentPane().add(bas, BorderLayout.CENTER);

		rafraichit = new Timer(50, e -> rafraichir());
		rafraichir();
		rafraichit.start();
		addWindowListener(new java.awt.event.WindowAdapter()
		{
			public void windowClosed(java.awt.event.WindowEvent e)
			{
				rafraichit.stop();
			}
		});
		pack();
		setLocation(20, 20);
		setVisible(true);
	}

	/** Recopie l'etat du stand-in dans la fenetre (sur l'EDT, timer Swing). */
	private void rafraichir()
	{
		for (int y = 0; y < 2; y++)
		{
			String s = sim.getLigne(y);
			for (int x = 0; x < 16; x++)
				if (lcd.getCharacter(x, y) != s.charAt(x))
					lcd.lowLevelPrint(x, y, s.charAt(x), false);
		}
		int[] c = sim.getPositionCurseur();
		lcd.setCursorXPosition(c[0]);
		lcd.setCursorYPosition(c[1]);
		int type = sim.isCurseurVisible() ? LCDDisplay.UNDERLINE_CURSOR : LCDDisplay.NO_CURSOR;
		if (lcd.getCursorType() != type)
			lcd.setCursorType(type);
		if (lcd.getBacklight() != sim.isEclaire())
			lcd.setBacklight(sim.isEclaire());

		// les capteurs suivent aussi les changements faits par les tests
		amont.setSelected(sim.isBoucleAmont());
		aval.setSelected(sim.isBoucleAval());
		bloquee.setSelected(sim.isBloquee());
		double p = sim.getPositionBarriere();
		barriere.setText("Barrière : " + (p >= 1 ? "en haut" : p <= 0 ? "en bas"
			: Math.round(p * 100) + " %"));
		klaxon.setText("Klaxon : " + (sim.isKlaxon() ? "SONNE" : "-"));

		// un code ecrit sur la carte (par le superviseur) s'affiche dans le champ
		String code = sim.getCodeCarte();
		if (!code.equals(codeMontre))
		{
			codeMontre = code;
			champCarte.setText(code);
		}
	}

	/** Arrete le rafraichissement et ferme la fenetre. */
	void ferme()
	{
		rafraichit.stop();
		if (lcd.getCursorType() != LCDDisplay.NO_CURSOR)
			lcd.setCursorType(LCDDisplay.NO_CURSOR);
		dispose();
	}
}
