package nos.edit;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import nos.obj.Edi;
import nos.obj.EdiNoS;
import nos.obj.Fenetres;

/**
 * L'écran des tests du programme : on le démarre comme un nouvel utilisateur,
 * on choisit dans ses menus, on remplit ses dialogues, on clique à la souris
 */
public class Ecran {

    public static final String OUI = UIManager.getString("OptionPane.yesButtonText");
    public static final String NON = UIManager.getString("OptionPane.noButtonText");

    /**
     * Premier lancement : accepte les conditions d'utilisation et choisit le répertoire de travail
     */
    public static EdiNoS demarre(File travail) {
        assertTrue(!new File("edinos.properties").exists());
        EdiNoS.main(new String[0]);
        Fenetres.clique("Accepter");
        choisitFichier(travail);
        attendQue(() -> new File(travail.getParentFile(), "edinos.properties").exists());
        // les bases du répertoire de travail sont chargées dans le même événement
        Fenetres.attendEDT();
        return (EdiNoS) Edi.nos();
    }

    public static void ferme() {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    /**
     * Approuve le fichier dans le sélecteur de fichiers qui s'ouvre
     */
    public static void choisitFichier(final File f) {
        final JFileChooser fc = Fenetres.attend(JFileChooser.class, null);
        SwingUtilities.invokeLater(() -> {
            fc.setSelectedFile(f);
            fc.approveSelection();
        });
        Fenetres.attendEDT();
    }

    /**
     * Choisit un article dans la barre de menus de la fenêtre principale
     */
    public static void menu(String titre) {
        JFrame fen = Edi.nos().fen();
        for (int i = 0; i < fen.getJMenuBar().getMenuCount(); i++) {
            JMenu m = fen.getJMenuBar().getMenu(i);
            for (Component c : m.getMenuComponents()) {
                if (c instanceof JMenuItem && titre.equals(((JMenuItem) c).getText())) {
                    SwingUtilities.invokeLater(() -> ((JMenuItem) c).doClick());
                    Fenetres.attendEDT();
                    return;
                }
            }
        }
        fail("menu introuvable : " + titre);
    }

    /**
     * Saisit un texte dans le dialogue qui s'ouvre et le valide
     */
    public static void saisit(String texte) {
        final JTextField champ = Fenetres.attend(JTextField.class, null);
        champ.setText(texte);
        Fenetres.clique("OK");
    }

    public static void attendQue(Callable<Boolean> condition) {
        for (int i = 0; i < 200; i++) {
            try {
                if (condition.call()) {
                    return;
                }
            } catch (Exception e) {
                // pas encore
            }
            Fenetres.pause();
        }
        fail("condition jamais remplie");
    }

    /**
     * Clique (n fois) ou glisse à la souris sur un composant, du point (x, y) au point (x + dx, y + dy)
     */
    public static void souris(Component c, int x, int y, int clics, int bouton, int dx, int dy) throws Exception {
        Robot r = new Robot();
        r.setAutoDelay(30);
        Point p = c.getLocationOnScreen();
        r.mouseMove(p.x + x, p.y + y);
        for (int i = 0; i < clics; i++) {
            r.mousePress(bouton);
            if (dx != 0 || dy != 0) {
                r.mouseMove(p.x + x + dx / 2, p.y + y + dy / 2);
                r.mouseMove(p.x + x + dx, p.y + y + dy);
            }
            r.mouseRelease(bouton);
        }
        r.waitForIdle();
        Fenetres.pause();
    }

    public static void clic(Component c, int x, int y) throws Exception {
        souris(c, x, y, 1, InputEvent.BUTTON1_DOWN_MASK, 0, 0);
    }
}
