/*
 * Drives the graph editor with real Swing input and checks the model behind it. Setup starts the
 * editor on an empty folder, builds base zoo with graph g -> a -> b, opens g and waits for its
 * FenGraphe window. Tests find node panels by walking that window's component tree, then click,
 * right-click, drag or use menus through the Ecran helpers. They assert on the Base and on which
 * panels are showing. @After closes the editor, so every test starts from the same graph.
 */
package nos.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import nos.obj.Base;
import nos.obj.EdiNoS;
import nos.obj.Fenetres;
import nos.obj.NoS;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EditeurGrapheTest {

    /**
     * Each test gets a fresh temporary folder, so bases saved by one test are never seen by
     * another.
     */
    @Rule
    public TemporaryFolder dossier = new TemporaryFolder();

    private EdiNoS edi;
    private Base base;
    private FenGraphe fen;

    /**
     * Le graphe g -> a -> b de la base zoo, ouvert dans sa fenêtre
     */
    @Before
    public void ouvre() throws Exception {
        // The editor works in a "bases" folder inside the temporary folder; the saving test later
        // looks for bases/zoo under that folder.
        edi = Ecran.demarre(dossier.newFolder("bases"));
        edi.creeBase("zoo");
        base = edi.getBaseCourante();
        base.creeGraphe("g");
        // Positions are "x@y" strings. The drag test starts from a at 100@150.
        base.creeNoS("a").setPosition("100@150");
        base.creeNoS("b").setPosition("350@250");
        base.getNoS("g").addSuivant("a");
        base.getNoS("a").addSuivant("b");
        ((FenEdiNoS) edi.fen()).ouvreGraphe("g");
        // Fenetres.attend polls 200 times at 50 ms for a showing FenGraphe, so the setup fails if
        // the window does not show within about 10 seconds.
        fen = Fenetres.attend(FenGraphe.class, null);
    }

    @After
    public void ferme() {
        Ecran.ferme();
    }

    /**
     * Returns the first showing panel whose node has this name, or null if none shows; tests rely
     * on the null to check that a node was deleted or hidden.
     */
    private PanelNoS boite(String nom) {
        for (PanelNoS p : boites()) {
            if (p.getNoS().getNom().equals(nom)) {
                return p;
            }
        }
        return null;
    }

    private List<PanelNoS> boites() {
        List<PanelNoS> l = new ArrayList<PanelNoS>();
        ajouteBoites(fen, l);
        return l;
    }

    /**
     * A showing PanelNoS is collected without looking inside it; hidden panels are skipped, so
     * nodes hidden by shortening are not counted.
     */
    private void ajouteBoites(Component c, List<PanelNoS> l) {
        if (c instanceof PanelNoS && c.isShowing()) {
            l.add((PanelNoS) c);
        } else if (c instanceof java.awt.Container) {
            for (Component f : ((java.awt.Container) c).getComponents()) {
                ajouteBoites(f, l);
            }
        }
    }

    private void clic(String nom) throws Exception {
        // Presses at offset 70,20 inside the named panel; that panel must be showing, or boite
        // returns null.
        Ecran.clic(boite(nom), 70, 20);
    }

    @Test
    public void unNouveauNoSPuisUnFilsPlaceParUnClic() throws Exception {
        // The first name given is "a", which already exists; the test expects a message dialog,
        // closes it with OK, and then enters "n1".
        Ecran.menu("Nouveau NoS");
        Ecran.saisit("a");
        Fenetres.attend(JOptionPane.class, null);
        Fenetres.clique("OK");
        Ecran.saisit("n1");
        Ecran.attendQue(() -> boite("n1") != null);
        assertTrue(base.contientNoS("n1"));

        // A right click (BUTTON3) on g opens the menu that holds "Créer un fils".
        Ecran.souris(boite("g"), 70, 20, 1, InputEvent.BUTTON3_DOWN_MASK, 0, 0);
        Fenetres.clique("Créer un fils");
        Ecran.saisit("fils");
        // The new child goes where the click lands in the panel's container: 400,60 gives the
        // position "400@60". It is added after a, the existing successor.
        Ecran.clic(boite("g").getParent(), 400, 60);
        Ecran.attendQue(() -> boite("fils") != null);
        assertEquals(Arrays.asList("a", "fils"), base.getNoS("g").getSuivants());
        assertEquals("400@60", base.getNoS("fils").getPosition());
    }

    @Test
    public void unLienSeCreeSeSupprimeEtSuitLeRenommage() throws Exception {
        // A link is made by selecting the source, choosing the menu, then clicking the target; g
        // gets b after a.
        clic("g");
        Ecran.menu("Nouveau Lien");
        clic("b");
        assertEquals(Arrays.asList("a", "b"), base.getNoS("g").getSuivants());
        clic("g");
        Ecran.menu("Supprimer un Lien");
        clic("a");
        assertEquals(Arrays.asList("b"), base.getNoS("g").getSuivants());

        // The rename applies to a, the last node clicked, so the base holds c and no longer holds
        // a.
        Ecran.menu("Renommer NoS");
        Ecran.saisit("c");
        Ecran.attendQue(() -> base.contientNoS("c"));
        assertFalse(base.contientNoS("a"));
        assertEquals("c", boite("c").getNoS().getNom());

        // Deleting b also removes it from g's successors and removes its panel. Renaming
        // afterwards shows the "select first" warning, so the deletion also cleared the selection.
        clic("b");
        Ecran.menu("Supprimer un NoS");
        Fenetres.clique(Ecran.OUI);
        Ecran.attendQue(() -> !base.contientNoS("b"));
        assertEquals(Arrays.asList(), base.getNoS("g").getSuivants());
        assertEquals(null, boite("b"));
        Ecran.menu("Renommer NoS");
        assertEquals("Veuillez d'abord sélectionner un nos...", Fenetres.attend(JOptionPane.class, null).getMessage());
        Fenetres.clique("OK");
        assertFalse(base.contientNoS("b"));
    }

    @Test
    public void unNoSDeplaceEtEditeEstEnregistreAvecLaBase() throws Exception {
        // A press at 70,20 that moves by 60,40 drags a from 100@150 to 100+60 @ 150+40, which is
        // "160@190".
        Ecran.souris(boite("a"), 70, 20, 1, InputEvent.BUTTON1_DOWN_MASK, 60, 40);
        assertEquals("160@190", base.getNoS("a").getPosition());
        // A double click opens the node editor. Three parents up from the actions area is the
        // container of its scroll panes; the code takes them in the order actions, rules,
        // comments.
        Ecran.souris(boite("a"), 70, 20, 2, InputEvent.BUTTON1_DOWN_MASK, 0, 0);
        JTextArea actions = Fenetres.attend(JTextArea.class, null);
        List<JTextArea> zones = new ArrayList<JTextArea>();
        for (Component c : ((java.awt.Container) actions.getParent().getParent().getParent()).getComponents()) {
            zones.add((JTextArea) ((javax.swing.JScrollPane) c).getViewport().getView());
        }
        zones.get(0).setText("demander: q");
        zones.get(1).setText("aller: b");
        zones.get(2).setText("un commentaire");
        Fenetres.clique("OK");
        assertEquals("aller: b", base.getNoS("a").getRegles());

        Ecran.menu("Enregistrer");
        // Once g.nod.xml exists, the base is read again from zoo.int.xml to check that the saved
        // values, position included, come back.
        Ecran.attendQue(() -> new File(dossier.getRoot(), "bases/zoo/g.nod.xml").exists());
        NoS a = new Base(new File(dossier.getRoot(), "bases/zoo/zoo.int.xml")).getNoS("a");
        assertEquals("demander: q", a.getActions());
        assertEquals("aller: b", a.getRegles());
        assertEquals("un commentaire", a.getCommentaires());
        assertEquals("160@190", a.getPosition());
    }

    @Test
    public void toutRaccourcirCacheLesSuivantsEtToutRallongerLesMontre() throws Exception {
        // Shortening hides b, the successor of a, so only the g and a panels still show (3 -> 2);
        // lengthening shows b again.
        Ecran.menu("Tout raCcourcir");
        Ecran.attendQue(() -> boites().size() == 2);
        assertTrue(base.getNoS("a").getRaccourci());
        Ecran.menu("Tout Rallonger");
        Ecran.attendQue(() -> boites().size() == 3);
        assertFalse(base.getNoS("a").getRaccourci());
    }

    @Test
    public void laVerificationPuisLaFermetureAvecUnNoSOrphelin() throws Exception {
        // On the valid graph, verification only reports that it is done.
        Ecran.menu("Vérifier le graphe");
        assertEquals("Vérification terminée.", Fenetres.attend(JOptionPane.class, null).getMessage());
        Fenetres.clique("OK");

        // A node "seul" is added with no link to it. After Escape, the test answers OUI to a
        // dialog and the window stays open.
        Ecran.menu("Nouveau NoS");
        Ecran.saisit("seul");
        clic("a");
        // Robot sends real key events to the focused component, so this test needs a display.
        Robot r = new Robot();
        r.keyPress(KeyEvent.VK_ESCAPE);
        r.keyRelease(KeyEvent.VK_ESCAPE);
        Fenetres.attend(JOptionPane.class, null);
        Fenetres.clique(Ecran.OUI);
        assertTrue(fen.isShowing());
        // Answering OUI when asked on close keeps the window; answering NON the second time lets
        // it close.
        Ecran.menu("Fermer le graphe");
        Fenetres.attend(JOptionPane.class, null);
        Fenetres.clique(Ecran.OUI);
        assertTrue(fen.isShowing());
        Ecran.menu("Fermer le graphe");
        Fenetres.clique(Ecran.NON);
        Ecran.attendQue(() -> !fen.isShowing());
    }
}
