/*
 * Runs the whole editor program through its menus: first and second start with the preferences
 * file, creating, saving, closing and reopening a base, deleting an open graph, launching a graph
 * and saving its trace, and building a bilan. Setup writes an older base "vieille" in ISO-8859-1
 * before starting, so start-up loading can be checked. Helpers build a question q, a message m and
 * a graph g whose first node has given actions.
 */
package nos.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import nos.obj.Base;
import nos.obj.Edi;
import nos.obj.EdiNoS;
import nos.obj.Fenetres;
import nos.run.edit.FenTexte;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProgrammeTest {

    @Rule
    public TemporaryFolder dossier = new TemporaryFolder();

    private File travail;
    private EdiNoS edi;

    @Before
    public void demarre() throws Exception {
        travail = dossier.newFolder("bases");
        // The file is written before the editor starts, so the start-up scan of the work folder
        // finds it.
        FileUtils.writeStringToFile(new File(travail, "vieille/vieille.int.xml"),
                "<interface nom=\"vieille\"><message nom=\"m\"/></interface>", "ISO-8859-1");
        edi = Ecran.demarre(travail);
    }

    @After
    public void ferme() {
        Ecran.ferme();
    }

    /**
     * La question q, le message m et le graphe g aux actions données, dans la base b
     */
    private static Base graphe(Base b, String actions) {
        b.creeQuestion("q");
        b.creeMessage("m");
        b.creeGraphe("g");
        b.getNoS("g").setActions(actions);
        return b;
    }

    /**
     * Creating the base through the editor makes it the current base before the graph is added.
     */
    private Base zoo(String actions) {
        edi.creeBase("zoo");
        return graphe(edi.getBaseCourante(), actions);
    }

    @Test
    public void lePremierLancementEcritLesPreferencesEtChargeLesBases() throws Exception {
        // The first launch writes edinos.properties in the parent of the work folder, with a
        // repertoireTravail line that points to the work folder.
        String prefs = FileUtils.readFileToString(new File(dossier.getRoot(), "edinos.properties"), "ISO-8859-1");
        assertTrue(prefs.contains("repertoireTravail = " + travail.getPath()));
        assertTrue(edi.contientBase("vieille"));
        assertTrue(edi.getBase("vieille").contientMessage("m"));
    }

    @Test
    public void unSecondLancementLitLesPreferencesPosees() throws Exception {
        File prefs = new File(dossier.getRoot(), "edinos.properties");
        // The preferences file is moved next to the place the EdiNoS class was loaded from, so the
        // fresh main call reads it. The finally block deletes it, so later runs start as a first
        // launch again.
        File aCoteDuJar = new File(new File(EdiNoS.class.getProtectionDomain().getCodeSource().getLocation()
                .toURI()).getParentFile(), "edinos.properties");
        // The last argument appends questionsBoutonRadio = avec. The launched question is then
        // answered by the button "q" and "Valider" instead of OK.
        FileUtils.writeStringToFile(prefs, "questionsBoutonRadio = avec\n", "ISO-8859-1", true);
        FileUtils.moveFile(prefs, aCoteDuJar);
        try {
            Ecran.ferme();
            EdiNoS.main(new String[0]);
            // Waits until main has put a new Edi in place and that instance has loaded vieille.
            Ecran.attendQue(() -> Edi.nos() != edi && Edi.nos().contientBase("vieille"));
            graphe(Edi.nos().getBase("vieille"), "demander: q");
            Ecran.menu("Lancer un graphe");
            Fenetres.clique("OK");
            Fenetres.clique("q");
            Fenetres.clique("Valider");
            FenTexte fin = Fenetres.attend(FenTexte.class, null);
            // The end-of-run window holds a scroll pane around a text area as its first component.
            String texte = ((JTextArea) ((JScrollPane) fin.getContentPane().getComponent(0)).getViewport().getView()).getText();
            assertTrue(texte, texte.contains("q <- q"));
            Fenetres.clique(Ecran.NON);
        } finally {
            aCoteDuJar.delete();
        }
    }

    @Test
    public void uneNouvelleBaseSEnregistreSeFermeEtSeRouvre() throws Exception {
        // Procedure p2 is created and then deleted. The second question "q", asked from the graph
        // window, has its dialog closed with OK, and the reopened base still lists m, p and q once
        // each.
        Ecran.menu("Nouvelle base");
        Ecran.saisit("zoo");
        Ecran.attendQue(() -> edi.getBaseCourante() != null && edi.getBaseCourante().getNom().equals("zoo"));
        Ecran.menu("Nouvelle question");
        Ecran.saisit("q");
        Ecran.menu("Nouveau message");
        Ecran.saisit("m");
        Ecran.menu("Nouvelle procédure");
        Ecran.saisit("p");
        Ecran.menu("Nouvelle procédure");
        Ecran.saisit("p2");
        Ecran.menu("Supprimer une action");
        Fenetres.attend(JComboBox.class, null).setSelectedItem("p2");
        Fenetres.clique("OK");
        Ecran.menu("Nouveau graphe");
        Ecran.saisit("g");
        Fenetres.attend(FenGraphe.class, null);
        Ecran.menu("Nouvelle question");
        Ecran.saisit("q");
        Fenetres.clique("OK");
        Ecran.menu("Enregistrer");
        File f = new File(travail, "zoo/zoo.int.xml");
        // Both the interface file and the graph file must exist before closing, or the reopened
        // base would be incomplete.
        Ecran.attendQue(() -> f.exists() && new File(travail, "zoo/g.nod.xml").exists());
        Ecran.menu("Fermer la base");
        Ecran.attendQue(() -> !edi.contientBase("zoo"));
        Ecran.menu("Ouvrir une base");
        Ecran.choisitFichier(f);
        Ecran.attendQue(() -> edi.contientBase("zoo"));
        Base b = edi.getBase("zoo");
        assertEquals(Arrays.asList("m", "p", "q"), b.getListeActions());
        assertEquals(Arrays.asList("g"), b.getListeGraphes());
    }

    @Test
    public void laBaseSeFermeApresLaSuppressionDUnGrapheOuvert() throws Exception {
        // Both graphs are saved to files and both are opened before g is deleted with
        // confirmation.
        Base b = zoo("demander: q");
        b.creeGraphe("vieux");
        b.sauve();
        ((FenEdiNoS) edi.fen()).ouvreGraphe("g");
        ((FenEdiNoS) edi.fen()).ouvreGraphe("vieux");
        // The desktop is found before the base is closed, because the frames are removed from it
        // on closing.
        JDesktopPane bureau = (JDesktopPane) SwingUtilities.getAncestorOfClass(JDesktopPane.class,
                Fenetres.attend(FenGraphe.class, null));
        Ecran.menu("Supprimer un graphe");
        Fenetres.attend(JComboBox.class, null).setSelectedItem("g");
        Fenetres.clique("OK");
        Fenetres.clique(Ecran.OUI);
        Ecran.menu("Fermer la base");
        assertFalse(edi.contientBase("zoo"));
        assertEquals(0, bureau.getAllFrames().length);
    }

    @Test
    public void unLancementPoseLaQuestionMontreLeMessageEtEnregistreLaTrace() throws Exception {
        // After OK picks the graph, q is answered and the message is closed with OK. OUI asks to
        // save the trace, and the history records q(q) then m().
        zoo("demander: q\nafficher: m");
        Ecran.menu("Lancer un graphe");
        Fenetres.clique("OK");
        Fenetres.clique("q");
        Fenetres.clique("OK");
        Fenetres.attend(FenTexte.class, null);
        Fenetres.clique(Ecran.OUI);
        File trace = new File(dossier.getRoot(), "trace.xml");
        Ecran.choisitFichier(trace);
        Ecran.attendQue(() -> trace.exists());
        String xml = FileUtils.readFileToString(trace, "ISO-8859-1");
        assertTrue(xml, xml.contains("<historique>q(q),m().</historique>"));
    }

    @Test
    public void leBilanSOuvreDepuisLeGrapheEtSEnregistre() throws Exception {
        // The bilan is built from the open graph. Its saved text has one line, q(q Proposition).
        zoo("demander: q");
        ((FenEdiNoS) edi.fen()).ouvreGraphe("g");
        Ecran.menu("Fabriquer un bilan");
        JInternalFrame fen = Fenetres.attend(FenTexte.class, null);
        assertEquals("Bilan de <g>", fen.getTitle());
        Fenetres.clique("Enregistrer");
        File cou = new File(dossier.getRoot(), "g.cou");
        Ecran.choisitFichier(cou);
        Ecran.attendQue(() -> cou.exists());
        assertEquals("q(q Proposition).\n", FileUtils.readFileToString(cou, "ISO-8859-1"));
    }
}
