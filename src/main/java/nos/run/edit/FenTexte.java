package nos.run.edit;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import nos.obj.Edi;

import org.apache.commons.io.FileUtils;

/**
 * fenêtre d'un texte en lecture seule (bilan, fin d'un lancement) que l'on peut enregistrer
 */

public class FenTexte extends JInternalFrame {

    /**
     * le texte affiché
     */
    private String texte;

    /**
     * constructeur de la fenêtre
     *
     * @param texte   le texte à afficher
     * @param titre   le titre de la fenêtre
     * @param nom     le nom de la fenêtre
     * @param fichier le nom proposé pour l'enregistrement
     * @param ext     l'extension du fichier proposé
     */

    public FenTexte(String texte, String titre, String nom, final String fichier, final String ext) {
        super(titre, true, true, true, true);
        this.texte = texte;
        setName(nom);
        JTextArea zone = new JTextArea(texte);
        zone.setEditable(false);
        getContentPane().add(new JScrollPane(zone), BorderLayout.CENTER);
        JButton boutonEnregistrer = new JButton("Enregistrer");
        boutonEnregistrer.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                enregistre(fichier + "." + ext);
            }
        });
        JPanel boutons = new JPanel();
        boutons.add(boutonEnregistrer);
        getContentPane().add(boutons, BorderLayout.SOUTH);
    }

    /**
     * enregistre le texte dans un fichier choisi par l'utilisateur
     *
     * @param nomFichier le nom de fichier proposé
     */

    private void enregistre(String nomFichier) {
        JFileChooser fc = new JFileChooser();
        fc.setSelectedFile(new File(nomFichier));
        if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            try {
                FileUtils.writeStringToFile(fc.getSelectedFile(), texte, "ISO-8859-1");
                Edi.nos().montreInfo("Texte enregistré dans <" + fc.getSelectedFile() + ">");
            } catch (IOException e) {
                Edi.nos().montreAvertissement("Erreur lors de l'enregistrement de <" + fc.getSelectedFile() + ">...");
            }
        }
    }
}
