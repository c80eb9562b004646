/*
 * Draws one NoS as a fixed 140 × 40 box at the NoS position. When built with a graph panel, it
 * also lets the user select, drag, rename and edit the NoS. Pressing selects the box through the
 * panel's noduleClique. Dragging moves both the box and the NoS position string "x@y". A left
 * double-click opens a modal dialog that writes the actions, rules and comments back to the NoS on
 * OK. The popup items first select the box, then call the panel's create-child, create-link or
 * rename action. A box built from a name and coordinates has no panel and gets no listeners or
 * menu items.
 */
package nos.edit;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import nos.obj.Edi;
import nos.obj.NoS;

/**
 * boîte d'un NoS dans la fenêtre d'un graphe : un clic la sélectionne, un glisser
 * la déplace, un double-clic édite les textes du NoS
 */

public class PanelNoS extends JPanel implements MouseListener, MouseMotionListener {

    static final int LARGEUR = 140;
    static final int HAUTEUR = 40;

    private NoS nos;
    private FenGraphe.PanelGraphe panelGraphe;
    /**
     * The selection flag only changes drawing; dessineNormal clears it.
     */
    private boolean selectionne = false;
    /**
     * point de la boîte où le glisser a commencé
     */
    private int xPris;
    /**
     * Together with xPris, this is the press point inside the box, used as the drag offset.
     */
    private int yPris;
    /**
     * The popup stays empty when there is no graph panel.
     */
    private JPopupMenu menu = new JPopupMenu();

    /**
     * constructeur de la boîte d'un NoS dans un graphe
     *
     * @param n  le NoS
     * @param pg le panneau du graphe
     */

    public PanelNoS(NoS n, FenGraphe.PanelGraphe pg) {
        nos = n;
        panelGraphe = pg;
        setBounds(n.getPosX(), n.getPosY(), LARGEUR, HAUTEUR);
        setOpaque(false);
        // The mouse handlers and menu actions all use panelGraphe, so a box without a panel gets
        // none of them.
        if (pg != null) {
            addMouseListener(this);
            addMouseMotionListener(this);
            ajouteItem("Créer un fils", new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    panelGraphe.actionCreeFils();
                }
            });
            ajouteItem("Créer un lien", new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    panelGraphe.actionCreeLien();
                }
            });
            ajouteItem("Renommer", new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    panelGraphe.actionRenommeNoS();
                }
            });
        }
    }

    /**
     * constructeur d'une boîte libre pour un nouveau NoS
     *
     * @param nom le nom du NoS
     * @param x   abscisse de la boîte
     * @param y   ordonnée de la boîte
     */

    public PanelNoS(String nom, int x, int y) {
        // The NoS has to be made before this(...) runs, hence the static helper.
        this(nouveauNoS(nom, x, y), null);
    }

    private static NoS nouveauNoS(String nom, int x, int y) {
        NoS n = new NoS(nom);
        // The position is stored as "x@y"; for example, x = 30 and y = 50 give "30@50".
        n.setPosition(x + "@" + y);
        return n;
    }

    private void ajouteItem(String titre, final ActionListener action) {
        JMenuItem item = new JMenuItem(titre);
        // la boîte est sélectionnée avant l'action
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The box is selected first so the panel's action applies to this NoS.
                selectionne();
                action.actionPerformed(e);
            }
        });
        menu.add(item);
    }

    public NoS getNoS() {
        return nos;
    }

    /**
     * dessine la boîte sans sélection
     */

    public void dessineNormal() {
        selectionne = false;
        repaint();
    }

    private void selectionne() {
        // The panel is told about the click before the flag is set, and both the box and the panel
        // are repainted.
        panelGraphe.noduleClique(this);
        selectionne = true;
        repaint();
        panelGraphe.repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        // A shortcut NoS gets a different fill colour.
        g2.setColor(nos.getRaccourci() ? new Color(255, 235, 200) : new Color(255, 255, 220));
        g2.fillRect(0, 0, LARGEUR - 1, HAUTEUR - 1);
        g2.setColor(selectionne ? Color.RED : Color.BLACK);
        g2.setStroke(new BasicStroke(selectionne ? 3 : 1));
        // The border is inset by one pixel inside the filled area; when selected it is red and
        // three pixels wide.
        g2.drawRect(1, 1, LARGEUR - 3, HAUTEUR - 3);
        // un NoS raccourci cache ses suivants : il est marqué par "[+]"
        String texte = nos.getRaccourci() ? nos.getNom() + " [+]" : nos.getNom();
        FontMetrics fm = g2.getFontMetrics();
        g2.setColor(Color.BLACK);
        // The name is centred. With a text width of 60 the x position is (140 − 60) / 2 = 40. With
        // an ascent of 12 the baseline is (40 + 12) / 2 − 2 = 24.
        g2.drawString(texte, (LARGEUR - fm.stringWidth(texte)) / 2, (HAUTEUR + fm.getAscent()) / 2 - 2);
    }

    /**
     * dialogue d'édition des actions, des règles et des commentaires du NoS
     */

    private void editeTextes() {
        // The dialog is modal, so setVisible below blocks until it is closed.
        final JDialog d = new JDialog(Edi.nos().fen(), "NoS <" + nos.getNom() + ">", true);
        final JTextArea actions = new JTextArea(nos.getActions(), 6, 50);
        final JTextArea regles = new JTextArea(nos.getRegles(), 6, 50);
        final JTextArea commentaires = new JTextArea(nos.getCommentaires(), 4, 50);
        JPanel textes = new JPanel(new GridLayout(3, 1));
        textes.add(zone("Actions", actions));
        textes.add(zone("Règles", regles));
        textes.add(zone("Commentaires", commentaires));
        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only OK writes the three texts back; Cancel or closing the window discards the
                // edits.
                nos.setActions(actions.getText());
                nos.setRegles(regles.getText());
                nos.setCommentaires(commentaires.getText());
                d.dispose();
            }
        });
        JButton annuler = new JButton("Annuler");
        annuler.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                d.dispose();
            }
        });
        JPanel boutons = new JPanel();
        boutons.add(ok);
        boutons.add(annuler);
        d.getContentPane().add(textes, BorderLayout.CENTER);
        d.getContentPane().add(boutons, BorderLayout.SOUTH);
        d.pack();
        d.setLocationRelativeTo(this);
        d.setVisible(true);
    }

    private JScrollPane zone(String titre, JTextArea texte) {
        JScrollPane p = new JScrollPane(texte);
        p.setBorder(BorderFactory.createTitledBorder(titre));
        return p;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Only a left-button double-click opens the editor; right-clicks go to the popup.
        if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
            editeTextes();
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // The press point inside the box is remembered so the drag keeps the pointer at the same
        // spot on the box.
        xPris = e.getX();
        yPris = e.getY();
        selectionne();
        // The popup trigger is tested on both press and release because platforms raise it on
        // different events.
        if (e.isPopupTrigger()) {
            menu.show(this, e.getX(), e.getY());
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            menu.show(this, e.getX(), e.getY());
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    /**
     * déplace la boîte et la position du NoS, puis redessine les liens
     */

    @Override
    public void mouseDragged(MouseEvent e) {
        // The panel's effaceLienSous is called with this NoS before the box moves.
        panelGraphe.effaceLienSous(nos);
        // New x = box x + pointer x − press x, clamped at 0. For example, 100 + 30 − 10 = 120, and
        // anything negative becomes 0.
        int x = Math.max(0, getX() + e.getX() - xPris);
        int y = Math.max(0, getY() + e.getY() - yPris);
        setLocation(x, y);
        // The NoS position follows the box, in the same "x@y" form.
        nos.setPosition(x + "@" + y);
        panelGraphe.repaint();
    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }
}
