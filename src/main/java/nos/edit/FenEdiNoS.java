/*
 * Builds the main frame: a column of four titled lists (bases, graphs, NoS, actions) beside a
 * desktop pane for graph windows, above a read-only log. The lists are refilled from the current
 * base held by Edi.nos(). Selecting a base makes it current and calls afficheBase. That method
 * refills the graph, action and NoS lists and rebuilds the menu bar, so the Base menu is present
 * only while a base is current. The Base menu's listeners capture the base that was current when
 * the menu was built, which is why setMenuBar must run again each time the current base changes.
 * Graph windows are created by ouvreGraphe, registered with their base and placed on the desktop
 * by ouvreInternalFrame.
 */
package nos.edit;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.util.List;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import nos.obj.Action;
import nos.obj.Base;
import nos.obj.Edi;
import nos.utils.ToolNos;

/**
 * fenêtre principale d'EdiNoS : les bases ouvertes, les graphes, NoS et actions
 * de la base courante, le bureau des fenêtres de graphes et le journal
 */

public class FenEdiNoS extends JFrame {

    private JDesktopPane bureau = new JDesktopPane();
    /**
     * Each model backs one list; the list models are refilled by remplit rather than replaced.
     */
    private DefaultListModel<String> modeleBases = new DefaultListModel<String>();
    private DefaultListModel<String> modeleGraphes = new DefaultListModel<String>();
    private DefaultListModel<String> modeleNoS = new DefaultListModel<String>();
    private DefaultListModel<String> modeleActions = new DefaultListModel<String>();
    /**
     * Only the base and graph lists are kept as fields because they need listeners; the NoS and
     * action lists are built inline in the constructor.
     */
    private JList<String> listeBases = new JList<String>(modeleBases);
    private JList<String> listeGraphes = new JList<String>(modeleGraphes);
    /**
     * Six rows by eighty columns sets the log's preferred size; lines are only added through
     * montre.
     */
    private JTextArea journal = new JTextArea(6, 80);

    /**
     * constructeur de la fenêtre principale
     */

    public FenEdiNoS() {
        super("EdiNoS");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // One column of four equal rows gives each list a quarter of the height.
        JPanel listes = new JPanel(new GridLayout(4, 1));
        listes.add(panneauListe("Bases", listeBases));
        listes.add(panneauListe("Graphes", listeGraphes));
        listes.add(panneauListe("NoS", new JList<String>(modeleNoS)));
        listes.add(panneauListe("Actions", new JList<String>(modeleActions)));
        journal.setEditable(false);
        JSplitPane centre = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, listes, bureau);
        // The list column starts 220 pixels wide.
        centre.setDividerLocation(220);
        JSplitPane fenetre = new JSplitPane(JSplitPane.VERTICAL_SPLIT, centre, new JScrollPane(journal));
        // A weight of 0.8 gives the top part 80% of any extra height when the frame is resized;
        // the log gets the rest.
        fenetre.setResizeWeight(0.8);
        getContentPane().add(fenetre, BorderLayout.CENTER);

        // sélectionner une base en fait la base courante
        listeBases.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Adjusting events are skipped so a change is handled once. A null value occurs
                // when the selection is cleared, for instance after the selected base is removed
                // from the model.
                if (!e.getValueIsAdjusting() && listeBases.getSelectedValue() != null) {
                    // The selected name is turned back into a base with getBase. ajouteBase's
                    // setSelectedValue also arrives here whenever it changes the selection.
                    Edi.nos().setBaseCourante(Edi.nos().getBase(listeBases.getSelectedValue()));
                    afficheBase();
                }
            }
        });
        // un double-clic sur un graphe l'ouvre
        listeGraphes.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The first click of a double-click has already selected the row, so the selected
                // value is the graph that was clicked.
                if (e.getClickCount() == 2 && listeGraphes.getSelectedValue() != null) {
                    ouvreGraphe(listeGraphes.getSelectedValue());
                }
            }
        });
        // At construction this gives the File menu, plus the Base menu only if a base is already
        // current.
        setMenuBar();
        setSize(1000, 700);
    }

    /**
     * une liste sous un titre
     */

    private JScrollPane panneauListe(String titre, JList<String> liste) {
        JScrollPane p = new JScrollPane(liste);
        p.setBorder(BorderFactory.createTitledBorder(titre));
        return p;
    }

    /**
     * ajoute une ligne au journal
     *
     * @param texte la ligne
     */

    public void montre(String texte) {
        journal.append(texte + "\n");
    }

    /**
     * ajoute une fenêtre au bureau, la montre et la sélectionne
     *
     * @param f la fenêtre
     */

    public void ouvreInternalFrame(JInternalFrame f) {
        bureau.add(f);
        f.setVisible(true);
        try {
            // setSelected may be vetoed; the veto is written to the log instead of being thrown,
            // and the frame stays on the desktop.
            f.setSelected(true);
        } catch (PropertyVetoException e) {
            montre(e.toString());
        }
    }

    /**
     * charge chaque base du répertoire de travail : un sous-répertoire qui contient un "*.int.xml"
     *
     * @param dir le répertoire de travail
     */

    public void chargeBases(String dir) {
        // listFiles returns null when the path is not a directory or cannot be read; in that case
        // nothing is loaded.
        File[] reps = new File(dir).listFiles();
        if (reps == null) {
            return;
        }
        for (File rep : reps) {
            // For a plain file, listFiles returns null, so only subdirectories can pass the next
            // test.
            File[] interfaces = rep.listFiles((d, nom) -> nom.endsWith(".int.xml"));
            if (interfaces != null && interfaces.length > 0) {
                // When a subdirectory holds several "*.int.xml" files, only the first one in
                // listFiles order is used, and that order is not specified.
                Edi.nos().creeBase(interfaces[0]);
            }
        }
    }

    /**
     * ajoute une base à la liste et la sélectionne
     *
     * @param nom le nom de la base
     */

    public void ajouteBase(String nom) {
        // Adding a name already present does not duplicate it, but it is still selected and
        // displayed.
        if (!modeleBases.contains(nom)) {
            modeleBases.addElement(nom);
        }
        // The selection scrolls into view; if it changes the selection, the list listener also
        // makes the base current.
        listeBases.setSelectedValue(nom, true);
        afficheBase();
    }

    /**
     * retire une base de la liste
     *
     * @param nom le nom de la base
     */

    public void retireBase(String nom) {
        // This removes only the name from the list; nothing is done if the name is absent. The
        // current base and the other lists are left as they are.
        modeleBases.removeElement(nom);
    }

    /**
     * montre les graphes, NoS et actions de la base courante
     */

    public void afficheBase() {
        Base b = Edi.nos().getBaseCourante();
        // With no current base, null is passed and the graph and action lists end up empty.
        remplit(modeleGraphes, b == null ? null : b.getListeGraphes());
        remplit(modeleActions, b == null ? null : b.getListeActions());
        refreshListeNoS();
        // The menu bar is rebuilt so the Base menu matches the base that is now current, or
        // disappears.
        setMenuBar();
    }

    /**
     * montre les NoS de la base courante
     */

    public void refreshListeNoS() {
        Base b = Edi.nos().getBaseCourante();
        remplit(modeleNoS, b == null ? null : b.getListeNoS());
    }

    /**
     * The model is cleared first, so a null list leaves it empty instead of stale.
     */
    private void remplit(DefaultListModel<String> modele, List<String> noms) {
        modele.clear();
        if (noms != null) {
            for (String nom : noms) {
                modele.addElement(nom);
            }
        }
    }

    /**
     * ouvre la fenêtre d'un graphe de la base courante
     *
     * @param nom le nom du graphe
     */

    public void ouvreGraphe(String nom) {
        // This expects a current base holding a graph of this name; the window's size is taken
        // from that graph's getTaille.
        Base b = Edi.nos().getBaseCourante();
        FenGraphe f = new FenGraphe(nom, b);
        f.setSize(b.getGraphe(nom).getTaille());
        // The window is registered with its base before it is added to the desktop and shown.
        b.ajouteFen(f);
        ouvreInternalFrame(f);
    }

    /**
     * demande un nom ; un nom vide est refusé
     *
     * @param question la question posée
     * @return le nom, ou null
     */

    private String demandeNom(String question) {
        String nom = JOptionPane.showInputDialog(this, question);
        // Null means the input dialog was cancelled; it is passed on silently, with no message.
        if (nom == null) {
            return null;
        }
        nom = nom.trim();
        if (nom.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Le nom ne peut pas être vide...");
            return null;
        }
        return nom;
    }

    /**
     * refuse un nom déjà pris
     *
     * @param pris si le nom est déjà pris
     * @param nom  le nom
     * @return si le nom est libre
     */

    private boolean libre(boolean pris, String nom) {
        // For example, pris true shows the message and returns false; pris false shows nothing and
        // returns true.
        if (pris) {
            JOptionPane.showMessageDialog(this, "Le nom <" + nom + "> est déjà pris...");
        }
        return !pris;
    }

    /**
     * fait choisir un nom dans une liste
     *
     * @param question la question posée
     * @param noms     les noms proposés
     * @return le nom choisi, ou null
     */

    private String choisit(String question, List<String> noms) {
        // With an empty list, a message is shown and no choice dialog opens.
        if (noms.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Il n'y a rien à choisir...");
            return null;
        }
        // With an array of options the input dialog offers a pick list preselected on the first
        // name. It returns null when cancelled, which callers treat as "do nothing".
        return (String) JOptionPane.showInputDialog(this, question, "EdiNoS",
                JOptionPane.QUESTION_MESSAGE, null, noms.toArray(), noms.get(0));
    }

    /**
     * The item is returned so a caller can add an accelerator to it.
     */
    private JMenuItem item(JMenu menu, String titre, ActionListener action) {
        JMenuItem menuItem = new JMenuItem(titre);
        menuItem.addActionListener(action);
        menu.add(menuItem);
        return menuItem;
    }

    /**
     * @return une nouvelle barre de menus avec le menu Fichier
     */

    public JMenuBar menuBarEdinos() {
        // A new bar is built on every call because setMenuBar replaces the whole bar.
        JMenuBar barre = new JMenuBar();
        JMenu menu = new JMenu("Fichier");
        item(menu, "Nouvelle base", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String nom = demandeNom("Nom de la nouvelle base :");
                // A base name is refused when Edi.nos().contientBase reports it as taken.
                if (nom != null && libre(Edi.nos().contientBase(nom), nom)) {
                    Edi.nos().creeBase(nom);
                }
            }
        });
        item(menu, "Ouvrir une base", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The chooser starts in the working directory given by
                // Edi.nos().getRepertoireTravail.
                JFileChooser fc = new JFileChooser(Edi.nos().getRepertoireTravail());
                // The filter matches every file ending in ".xml"; the "*.int.xml" wording is only
                // its description.
                fc.setFileFilter(new FileNameExtensionFilter("Interface d'une base (*.int.xml)", "xml"));
                if (fc.showOpenDialog(FenEdiNoS.this) == JFileChooser.APPROVE_OPTION) {
                    Edi.nos().creeBase(fc.getSelectedFile());
                }
            }
        });
        menu.addSeparator();
        item(menu, "Quitter", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.exit(0);
            }
        }).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, ToolNos.renvoieModifiers()));
        barre.add(menu);
        return barre;
    }

    /**
     * @return un nouveau menu Base sur la base courante
     */

    public JMenu menuBase() {
        // b is captured by every listener in this menu and stays bound to this base even if
        // another base later becomes current.
        final Base b = Edi.nos().getBaseCourante();
        JMenu menu = new JMenu("Base");
        item(menu, "Nouveau graphe", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String nom = demandeNom("Nom du nouveau graphe :");
                // A graph name must be free both among this base's graphs and among all NoS known
                // to Edi.nos(). The new graph is then created, the lists refreshed and its window
                // opened.
                if (nom != null && libre(b.contientGraphe(nom) || Edi.nos().contientNoS(nom), nom)) {
                    b.creeGraphe(nom);
                    afficheBase();
                    ouvreGraphe(nom);
                }
            }
        });
        item(menu, "Ouvrir un graphe", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String nom = choisit("Graphe à ouvrir :", b.getListeGraphes());
                if (nom != null) {
                    ouvreGraphe(nom);
                }
            }
        });
        item(menu, "Renommer un graphe", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String ancien = choisit("Graphe à renommer :", b.getListeGraphes());
                // The second question is asked only if a graph was chosen; otherwise nom stays
                // null and nothing happens.
                String nom = ancien == null ? null : demandeNom("Nouveau nom du graphe <" + ancien + "> :");
                if (nom != null && libre(b.contientGraphe(nom) || Edi.nos().contientNoS(nom), nom)) {
                    // The graph is found through the NoS with the old name, and renommeGraphe
                    // receives that NoS and the new name.
                    b.renommeGraphe(b.getNoS(ancien), nom);
                }
            }
        });
        item(menu, "Supprimer un graphe", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String nom = choisit("Graphe à supprimer :", b.getListeGraphes());
                if (nom != null && JOptionPane.showConfirmDialog(FenEdiNoS.this,
                        "Confirmez-vous la suppression du graphe <" + nom + "> ?", "Suppression d'un graphe",
                        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    // ses fenêtres se ferment tant que le graphe existe encore
                    for (JInternalFrame f : bureau.getAllFrames()) {
                        // Windows are matched by reference between their initial NoS and this
                        // graph's NoS, so every window open on the graph is closed.
                        if (f instanceof FenGraphe && ((FenGraphe) f).getNodInit() == b.getNoS(nom)) {
                            f.dispose();
                        }
                    }
                    b.supprimeGraphe(nom);
                }
            }
        });
        item(menu, "Lancer un graphe", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String nom = choisit("Graphe à lancer :", b.getListeGraphes());
                if (nom != null) {
                    // The graph is launched from its first NoS through declencheGraphe.
                    b.getGraphe(nom).getPremierNoS().declencheGraphe();
                }
            }
        });
        menu.addSeparator();
        // The three creation items differ only in title, wording and the base method they call;
        // each method reference is bound to b.
        nouvelleAction(menu, b, "Nouvelle procédure", "de la nouvelle procédure", b::creeProcedure);
        nouvelleAction(menu, b, "Nouvelle question", "de la nouvelle question", b::creeQuestion);
        nouvelleAction(menu, b, "Nouveau message", "du nouveau message", b::creeMessage);
        item(menu, "Supprimer une action", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String nom = choisit("Action à supprimer :", b.getListeActions());
                if (nom != null) {
                    // afficheBase refreshes the action list after the removal.
                    b.supprimeAction(nom);
                    afficheBase();
                }
            }
        });
        item(menu, "Convertir les actions en 2.0", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                b.convertitActionsEn20();
                Edi.nos().montreInfo("Actions de la base <" + b.getNom() + "> converties en 2.0");
            }
        });
        menu.addSeparator();
        item(menu, "Enregistrer", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The shortcut is S with the same modifiers as Quit.
                b.sauve();
                Edi.nos().montreInfo("Base <" + b.getNom() + "> sauvegardée");
            }
        }).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ToolNos.renvoieModifiers()));
        item(menu, "Enregistrer sous", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String nom = demandeNom("Nouveau nom de la base :");
                // The new name must not belong to an existing base.
                if (nom != null && libre(Edi.nos().contientBase(nom), nom)) {
                    b.sauveSous(nom);
                }
            }
        });
        item(menu, "Fermer la base", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The order is: close the base's windows, remove it, clear the current base, then
                // refresh. This leaves all three lists empty and rebuilds the bar without a Base
                // menu.
                b.fermeFens();
                Edi.nos().retireBaseCourante();
                Edi.nos().setBaseCourante(null);
                afficheBase();
            }
        });
        return menu;
    }

    /**
     * article de création d'une action de la base courante ; un nom vide ou déjà pris est refusé
     */

    private void nouvelleAction(JMenu menu, final Base b, String titre, final String quoi, final Function<String, Action> creation) {
        item(menu, titre, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // For a procedure the question reads "Nom de la nouvelle procédure :".
                String nom = demandeNom("Nom " + quoi + " :");
                // A name is taken when b.getAction returns an action for it; the action returned
                // by the creation function is not used here.
                if (nom != null && libre(b.getAction(nom) != null, nom)) {
                    creation.apply(nom);
                    afficheBase();
                }
            }
        });
    }

    /**
     * remet la barre de menus principale, avec le menu Base s'il y a une base courante
     */

    public void setMenuBar() {
        // The whole bar is rebuilt so the new Base menu captures the base that is current now.
        JMenuBar barre = menuBarEdinos();
        if (Edi.nos().getBaseCourante() != null) {
            barre.add(menuBase());
        }
        setJMenuBar(barre);
        // The root pane is revalidated so the replaced bar is laid out again at once.
        getRootPane().revalidate();
    }
}
