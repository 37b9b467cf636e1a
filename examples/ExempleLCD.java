import com.melviza.lcd.awt.LCDDisplay;

import java.io.PrintStream;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Exemple d'afficheur LCD de 16 x 2 caracteres, retroeclaire, avec un curseur
 * bloc clignotant.
 * Lancement : java -cp target/classes examples/ExempleLCD.java
 */
public class ExempleLCD {

	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> {
			LCDDisplay lcd = new LCDDisplay(16, 2);
			lcd.setBacklight(true);
			// premiere ligne, ecrite directement
			lcd.LCDprint(0, 0, "Bonjour !");
			// seconde ligne, ecrite a travers le flux de sortie de l'afficheur
			lcd.setCursorXPosition(0);
			lcd.setCursorYPosition(1);
			PrintStream sortie = new PrintStream(lcd.getOutputStream());
			sortie.print("Places: 42");
			sortie.flush();
			lcd.setCursorType(LCDDisplay.BLINKING_BLOCK_CURSOR);

			JFrame fenetre = new JFrame("ExempleLCD");
			fenetre.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			fenetre.add(lcd);
			fenetre.pack();
			fenetre.setVisible(true);
		});
	}
}
