/*
 * Shows the terms of use in a read-only, word-wrapped text area above two buttons, in a dialog
 * owned by the frame returned by Edi.nos().fen(). Accepting disposes the dialog and then calls
 * prefs.accepteCGU. Refusing, or closing the window, ends the JVM with status 0, so the dialog
 * cannot be dismissed without one of the two outcomes. The constructor neither sizes nor shows the
 * dialog; whoever creates it must do that.
 */
package nos.edit;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import nos.obj.Edi;
import nos.utils.PrefsManager;

/**
 * conditions d'utilisation montrées au premier lancement : les accepter
 * poursuit l'initialisation, les refuser quitte EdiNoS
 */

public class FenCGU extends JDialog {

    /**
     * le texte des conditions d'utilisation
     */
    private static final String CGU =
            "Conditions d'utilisation d'EdiNoS\n\n"
            + "EdiNoS est un atelier d'édition de bases de connaissances faites de nœuds de savoir (NoS).\n\n"
            + "Le programme est fourni tel quel, sans garantie d'aucune sorte. Les résultats d'un lancement, "
            + "d'une vérification ou d'un bilan ne valent que ce que valent les bases qui les produisent.\n\n"
            + "Vous restez seul responsable des bases que vous créez, de leur contenu et de leur usage.\n\n"
            + "En acceptant, vous choisissez le répertoire de travail où seront rangées vos bases ; le fichier "
            + "'edinos.properties' sera créé à côté de ce répertoire. En refusant, vous quittez EdiNoS.";

    /**
     * constructeur de la fenêtre des conditions d'utilisation
     *
     * @param prefs le gestionnaire des préférences
     */

    public FenCGU(final PrefsManager prefs) {
        super(Edi.nos().fen(), "Conditions d'utilisation");
        // The default close action is switched off so the title-bar close button does nothing by
        // itself; the windowClosing listener below turns it into an exit.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        JTextArea zone = new JTextArea(CGU);
        zone.setEditable(false);
        // Wrapping at word boundaries keeps the long paragraphs inside the visible width, so only
        // vertical scrolling is needed.
        zone.setLineWrap(true);
        zone.setWrapStyleWord(true);
        getContentPane().add(new JScrollPane(zone), BorderLayout.CENTER);
        JButton accepter = new JButton("Accepter");
        accepter.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The dialog is disposed before accepteCGU runs, so it is already gone while
                // whatever accepteCGU starts is carrying on.
                dispose();
                prefs.accepteCGU();
            }
        });
        JButton refuser = new JButton("Refuser");
        refuser.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Exits at once; no preference is recorded on this path.
                System.exit(0);
            }
        });
        // fermer la fenêtre revient à refuser
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        // The buttons sit in a panel to the south, under the scrollable text in the centre.
        JPanel boutons = new JPanel();
        boutons.add(accepter);
        boutons.add(refuser);
        getContentPane().add(boutons, BorderLayout.SOUTH);
    }
}
