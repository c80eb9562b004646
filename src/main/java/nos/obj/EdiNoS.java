/*
 * Swing front end that a launch engine drives. It owns the main window and the preferences, and
 * passes status text and base-list changes on to the window. Each question, simulated procedure or
 * message becomes a modal dialog whose answer goes back to the engine through retourne or back.
 * main builds it on the event thread, and initPrefs must follow the constructor: dialog modes and
 * sizes, and the working directory, are read from the preferences.
 */
package nos.obj;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import nos.edit.FenEdiNoS;
import nos.run.Moteur;
import nos.run.edit.FenTexte;
import nos.utils.PrefsManager;
import nos.utils.ToolNos;

//------------------------------------------------------------------------------
//------------------------------------------------------------------------------
/**
 * L'EDI-NOS du programme : sa fenêtre, ses préférences et les dialogues d'un
 * lancement
 */
public class EdiNoS extends Edi {

    private static final long serialVersionUID = 1L;

    // Fenêtre principale
    private transient FenEdiNoS fen;
    // Préférences lues dans 'edinos.properties'
    private transient PrefsManager prefs;

    //--------------------------------------------------------------------------
    public EdiNoS() {
        super();
        Edi.forceNos(this);
        fen = new FenEdiNoS();
        fen.setVisible(true);
    }
    //--------------------------------------------------------------------------

    /**
     * Démarrage d'EdiNoS
     * @param args inutilisés
     */
    public static void main(String[] args) {
        // Construction and initPrefs both run on the event dispatch thread. initPrefs must come
        // second because it passes the window built by the constructor to PrefsManager.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                new EdiNoS().initPrefs();
            }
        });
    }
    //--------------------------------------------------------------------------

    @Override
    public JFrame fen() {
        return fen;
    }
    //--------------------------------------------------------------------------

    @Override
    public void initPrefs() {
        prefs = new PrefsManager(fen);
    }
    //--------------------------------------------------------------------------

    @Override
    public Object getPreferences() {
        return prefs;
    }
    //--------------------------------------------------------------------------

    @Override
    public String getRepertoireTravail() {
        return prefs.getRepertoireTravail();
    }
    //--------------------------------------------------------------------------

    /**
     * Choix du répertoire de travail des bases
     * @return son chemin, ou "" si le choix est annulé
     */
    public String initRepertoireBC() {
        // The chooser starts in the process's current directory and accepts only directories.
        // Cancelling or closing it yields the empty string.
        JFileChooser fc = new JFileChooser(System.getProperty("user.dir"));
        fc.setDialogTitle("Répertoire de travail des bases");
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (fc.showOpenDialog(fen) == JFileChooser.APPROVE_OPTION) {
            return fc.getSelectedFile().getAbsolutePath();
        }
        return "";
    }
    //--------------------------------------------------------------------------

    @Override
    public void montre(String texte) {
        fen.montre(texte);
    }
    //--------------------------------------------------------------------------

    @Override
    public void montreInfo(String texte) {
        // Information text goes to the same window output as montre.
        fen.montre(texte);
    }
    //--------------------------------------------------------------------------

    @Override
    public void message(String texte) {
        JOptionPane.showMessageDialog(fen, texte, "EdiNoS", JOptionPane.INFORMATION_MESSAGE);
    }
    //--------------------------------------------------------------------------

    @Override
    public void montreAvertissement(String texte) {
        JOptionPane.showMessageDialog(fen, texte, "EdiNoS", JOptionPane.WARNING_MESSAGE);
    }
    //--------------------------------------------------------------------------

    @Override
    public void ajouteBase(String nom) {
        fen.ajouteBase(nom);
    }
    //--------------------------------------------------------------------------

    @Override
    public void retireBase(String nom) {
        fen.retireBase(nom);
    }
    //--------------------------------------------------------------------------

    @Override
    public void afficheBase() {
        fen.afficheBase();
    }
    //--------------------------------------------------------------------------

    @Override
    public void refreshListeNoS() {
        fen.refreshListeNoS();
    }
    //--------------------------------------------------------------------------

    @Override
    public void poseQuestion(Question question, Moteur moteur) {
        // Radio buttons with a Valider button are used only when the preference is exactly "avec".
        // Otherwise each expected fact is its own button that answers at once.
        dialogue("Question", question, moteur,
                prefs.getQuestionsBoutonRadio().equals("avec"), false);
    }
    //--------------------------------------------------------------------------

    @Override
    public void simuleProc(Procedure proc, Moteur moteur) {
        // A simulated procedure never uses radio buttons. Unless the preference is exactly
        // "faits", the user types the returned fact into one free field instead of picking an
        // expected fact.
        dialogue("Procédure simulée", proc, moteur, false,
                !prefs.getSimuleProcBoutons().equals("faits"));
    }
    //--------------------------------------------------------------------------

    @Override
    public void affiche(Message msg, Moteur moteur) {
        dialogue("Message", msg, moteur, false, false);
    }
    //--------------------------------------------------------------------------

    @Override
    public void affiche(String texte, Moteur moteur) {
        // Double quotes are stripped before display, so a quoted Bonjour shows as Bonjour. The
        // dialog blocks, so the engine resumes with a null result only after the user dismisses
        // it.
        JOptionPane.showMessageDialog(fen, ToolNos.retireDoublesQuotes(texte), "Message",
                JOptionPane.INFORMATION_MESSAGE);
        moteur.retourne(null);
    }
    //--------------------------------------------------------------------------

    @Override
    public void afficheFinLancement(Moteur moteur) {
        // The launch is named after the first entry of the path, so the path must hold at least
        // one entry. That name also becomes the proposed save file, for example zoo.txt for a path
        // starting at zoo.
        String nom = moteur.getBaseFaits().getParcours().get(0);
        String texte = "Parcours : " + moteur.getBaseFaits().ligneParcours()
                + "\n\nFaits :\n" + String.join("\n", moteur.getBaseFaits().getListeHistorique())
                + "\n\nJournal :\n" + (moteur.getLog() == null ? "" : moteur.getLog());
        FenTexte f = new FenTexte(texte, "Lancement de <" + nom + ">", "Lancement", nom, "txt");
        f.setSize(500, 350);
        // The frame is registered with the current base only when one is open. It is shown in the
        // main window either way.
        if (getBaseCourante() != null) {
            getBaseCourante().ajouteFen(f);
        }
        fen.ouvreInternalFrame(f);
        // Only an explicit Yes saves the trace. No, or closing the prompt, skips it.
        if (JOptionPane.showConfirmDialog(fen, "Enregistrer la trace XML du lancement ?",
                "Fin du lancement", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            moteur.sauve();
        }
    }
    //--------------------------------------------------------------------------

    /**
     * Dialogue modal d'une action d'un lancement : ses faits attendus, "Aucun"
     * (ou "OK" sans fait attendu) et "Retour". La réponse est rendue au moteur.
     *
     * @param titre titre du dialogue
     * @param action action dont les faits sont proposés
     * @param moteur moteur qui attend la réponse
     * @param radio faits en boutons radio avec un bouton de confirmation
     * @param champLibre réponse saisie dans un champ plutôt qu'en boutons
     */
    private void dialogue(String titre, Action action, final Moteur moteur,
            boolean radio, boolean champLibre) {
        // The dialog is modal, so setVisible below blocks until a listener disposes it, and the
        // answer is read afterwards.
        final JDialog d = new JDialog(fen, titre, true);
        // reponse[0] : fait renvoyé ; reponse[1] non nul : retour demandé
        final String[] reponse = new String[2];
        JPanel faits = new JPanel(new GridLayout(0, 1));
        final ButtonGroup groupe = new ButtonGroup();
        // These three lists run in parallel and are read by index in the Valider listener. They
        // are filled only in radio or free-field mode.
        final List<String> noms = new ArrayList<String>();
        final List<JRadioButton> radios = new ArrayList<JRadioButton>();
        final List<JTextField> champs = new ArrayList<JTextField>();
        JButton bouton;
        if (champLibre) {
            final JTextField champ = new JTextField(20);
            faits.add(champ);
            // Free-field mode stores a single entry with an empty name and a null radio, so
            // Valider always picks it. The answer is then the typed text, trimmed: "" + " " + "
            // rouge " gives "rouge".
            noms.add("");
            champs.add(champ);
            radios.add(null);
        } else {
            for (FaitAttendu fa : action.getFaitsAttendus()) {
                final String nom = fa.getNom();
                // Only a non-empty type other than Proposition gets a value field. A fact age of
                // type Entier shows a label "Entier :" and a 10-column field; a Proposition is
                // chosen by its button alone.
                final boolean type = fa.getType() != null && !fa.getType().isEmpty()
                        && !fa.getType().equals("Proposition");
                final JTextField champ = type ? new JTextField(10) : null;
                // Underscores become spaces only in the label. A button showing "tres grand" still
                // returns tres_grand.
                AbstractButton b = radio ? new JRadioButton(nom.replace('_', ' '))
                        : new JButton(nom.replace('_', ' '));
                JPanel ligne = new JPanel();
                ligne.add(b);
                if (type) {
                    ligne.add(new JLabel(fa.getType() + " :"));
                    ligne.add(champ);
                }
                faits.add(ligne);
                if (radio) {
                    groupe.add(b);
                    noms.add(nom);
                    radios.add((JRadioButton) b);
                    champs.add(champ);
                } else {
                    // In plain-button mode a click answers at once, with no trimming. Fact age
                    // with field text 42 returns "age 42", and an empty field returns "age ".
                    b.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            reponse[0] = type ? nom + " " + champ.getText() : nom;
                            d.dispose();
                        }
                    });
                }
            }
        }
        JPanel boutons = new JPanel();
        if (radio || champLibre) {
            bouton = new JButton("Valider");
            bouton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The ButtonGroup lets at most one radio be selected, so a single entry
                    // answers, and here the result is trimmed. If none is selected nothing is set
                    // and the dialog stays open.
                    for (int i = 0; i < noms.size(); i++) {
                        if (radios.get(i) == null || radios.get(i).isSelected()) {
                            JTextField champ = champs.get(i);
                            reponse[0] = champ == null ? noms.get(i) : (noms.get(i) + " " + champ.getText()).trim();
                            d.dispose();
                        }
                    }
                }
            });
            boutons.add(bouton);
        }
        // OK and Aucun both answer with the empty string. The label is OK only when the action
        // expects no fact and the dialog is not in free-field mode.
        bouton = new JButton(action.getFaitsAttendus().isEmpty() && !champLibre ? "OK" : "Aucun");
        bouton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                reponse[0] = "";
                d.dispose();
            }
        });
        boutons.add(bouton);
        bouton = new JButton("Retour");
        bouton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Retour is kept in its own slot so that it wins over any answer already set.
                reponse[1] = "retour";
                d.dispose();
            }
        });
        boutons.add(bouton);
        d.getContentPane().add(new JLabel(action.getNom().replace('_', ' '), JLabel.CENTER), BorderLayout.NORTH);
        d.getContentPane().add(new JScrollPane(faits), BorderLayout.CENTER);
        d.getContentPane().add(boutons, BorderLayout.SOUTH);
        // The size comes from the preferences, so initPrefs must have run before any dialog opens.
        d.setSize(prefs.getFenDialogueLargeur(), prefs.getFenDialogueHauteur());
        d.setLocationRelativeTo(fen);
        d.setVisible(true);
        // If the dialog is closed from its title bar, neither slot is set and the engine is not
        // called.
        if (reponse[1] != null) {
            moteur.back();
        } else if (reponse[0] != null) {
            moteur.retourne(reponse[0]);
        }
    }
}
//------------------------------------------------------------------------------
//------------------------------------------------------------------------------
