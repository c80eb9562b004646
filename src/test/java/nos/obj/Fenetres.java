package nos.obj;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Les fenêtres des tests : on y trouve un composant, on clique un bouton, on
 * ferme les dialogues d'un traitement
 */
public class Fenetres {

    /**
     * Ferme chaque dialogue ouvert pendant l'action
     * @return les messages des dialogues fermés
     */
    public static List<String> fermeDialogues(Runnable action) {
        final List<String> messages = new ArrayList<String>();
        final boolean[] fini = {false};
        Thread t = new Thread() {
            public void run() {
                while (!fini[0]) {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof JDialog && w.isShowing()) {
                            JOptionPane p = cherche(w, JOptionPane.class, null);
                            if (p != null) {
                                synchronized (messages) {
                                    messages.add(String.valueOf(p.getMessage()));
                                }
                            }
                            w.dispose();
                        }
                    }
                    pause();
                }
            }
        };
        t.setDaemon(true);
        t.start();
        action.run();
        fini[0] = true;
        synchronized (messages) {
            return new ArrayList<String>(messages);
        }
    }

    /**
     * Attend un composant montré d'un type donné (et d'un texte donné pour un bouton)
     */
    public static <T extends Component> T attend(Class<T> type, String texte) {
        for (int i = 0; i < 200; i++) {
            // la fenêtre la plus récente d'abord
            Window[] fenetres = Window.getWindows();
            for (int j = fenetres.length - 1; j >= 0; j--) {
                Window w = fenetres[j];
                if (w.isShowing()) {
                    T c = cherche(w, type, texte);
                    if (c != null) {
                        return c;
                    }
                }
            }
            pause();
        }
        fail("introuvable : " + type.getSimpleName() + " " + texte);
        return null;
    }

    /**
     * Clique un bouton montré, sans attendre la fin de son action
     */
    public static void clique(String texte) {
        final AbstractButton b = attend(AbstractButton.class, texte);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                b.doClick();
            }
        });
        attendEDT();
    }

    /**
     * Attend que les événements en cours soient traités : une action qui ouvre
     * un dialogue modal l'a montré
     */
    public static void attendEDT() {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
        } catch (Exception e) {
            fail(e.toString());
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Component> T cherche(Component c, Class<T> type, String texte) {
        if (type.isInstance(c) && c.isShowing()
                && (texte == null || texte.equals(((AbstractButton) c).getText()))) {
            return (T) c;
        }
        if (c instanceof Container) {
            for (Component f : ((Container) c).getComponents()) {
                T t = cherche(f, type, texte);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    public static void pause() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
