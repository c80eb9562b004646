/*
 * Asks for the name of a new NoS in a modal dialog owned by Edi.nos().fen(). The OK button and
 * Enter in the text field share one listener. It trims the input and rejects an empty name, or one
 * for which Edi.nos().contientNoS is true, with a message that leaves the dialog open. Otherwise
 * it disposes the dialog and passes the name to valide. Cancel and the window's close button both
 * end in annule. Those two protected hooks are what a subclass overrides; by default they call
 * creeNoS and cancelCreeNos on the graph window.
 */
package nos.edit;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nos.obj.Edi;

/**
 * dialogue du nom d'un nouveau NoS ; un nom vide ou déjà pris est refusé
 */

public class FenCreeNoS extends JDialog {

    protected FenGraphe fenGraphe;
    /**
     * The field is protected so that a subclass can prefill it before the dialog is shown.
     */
    protected JTextField champNom = new JTextField(20);

    /**
     * @param fen la fenêtre du graphe
     */

    public FenCreeNoS(FenGraphe fen) {
        super(Edi.nos().fen(), "Nouveau NoS", true);
        fenGraphe = fen;
        // Closing from the title bar disposes the dialog, and the windowClosing listener still
        // calls annule, so that path counts as a cancel.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        JButton ok = new JButton("OK");
        ActionListener valide = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Trimming means "  abc " is checked and passed on as "abc", and a name of spaces
                // only counts as empty.
                String nom = champNom.getText().trim();
                if (nom.isEmpty()) {
                    JOptionPane.showMessageDialog(FenCreeNoS.this, "Veuillez saisir un nom...");
                } else if (Edi.nos().contientNoS(nom)) {
                    JOptionPane.showMessageDialog(FenCreeNoS.this, "Le nos <" + nom + "> existe déjà...");
                } else {
                    // The dialog is disposed before valide runs, so the callback never runs with
                    // the modal dialog still open.
                    dispose();
                    valide(nom);
                }
            }
        };
        ok.addActionListener(valide);
        // Pressing Enter in the field runs the same checks as clicking OK.
        champNom.addActionListener(valide);
        JButton annuler = new JButton("Annuler");
        annuler.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
                annule();
            }
        });
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                annule();
            }
        });
        JPanel saisie = new JPanel();
        saisie.add(new JLabel("Nom du NoS :"));
        saisie.add(champNom);
        JPanel boutons = new JPanel();
        boutons.add(ok);
        boutons.add(annuler);
        getContentPane().add(saisie, BorderLayout.CENTER);
        getContentPane().add(boutons, BorderLayout.SOUTH);
    }

    /**
     * @param nom le nom accepté
     */

    protected void valide(String nom) {
        fenGraphe.creeNoS(nom);
    }

    protected void annule() {
        fenGraphe.cancelCreeNos();
    }
}
