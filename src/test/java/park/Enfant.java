package park;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;

import park.applet.BorneApplet;

/**
 * Child JVM for the tests whose terminal ends the process. As a program: starts the terminal
 * with these arguments, prints the texts of the "Simulation Borne" window, then closes it.
 */
public final class Enfant
{
  public static void main(String[] args) throws Exception
  { BorneApplet.main(args);
    Frame f = null;
    for (Frame g : Frame.getFrames())
      if ("Simulation Borne".equals(g.getTitle()))
        f = g;
    Frame fenetre = f;
    EventQueue.invokeAndWait(() -> System.out.println("fenetre " + textes(fenetre, new ArrayList<>())));
    EventQueue.invokeLater(() -> fenetre.dispatchEvent(new WindowEvent(fenetre, WindowEvent.WINDOW_CLOSING)));
    Thread.sleep(20000);
    System.exit(3);
  }

  private static List<String> textes(Component c, List<String> l)
  { if (c instanceof JLabel)
      l.add(((JLabel) c).getText());
    if (c instanceof Container)
      for (Component e : ((Container) c).getComponents())
        textes(e, l);
    return l;
  }

  private final Process p;
  private final File sortie;

  /** Starts a JVM on the tests' class path running the class's main. */
  public Enfant(String classe, String... args) throws Exception
  { List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
      System.getProperty("java.class.path"), classe));
    cmd.addAll(List.of(args));
    sortie = File.createTempFile("enfant", ".txt");
    sortie.deleteOnExit();
    p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(sortie).start();
  }

  /** Waits up to 60 s for the JVM's end. @return "exit N", then its output and errors */
  public String fin() throws Exception
  { if (!p.waitFor(60, TimeUnit.SECONDS))
    { p.destroyForcibly();
      throw new AssertionError("child JVM did not end: " + Files.readString(sortie.toPath()));
    }
    return "exit " + p.exitValue() + "\n" + Files.readString(sortie.toPath());
  }
}
