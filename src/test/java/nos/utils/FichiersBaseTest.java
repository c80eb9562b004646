/*
 * Saves bases to XML files and reads them back: a full round trip of BaseEssai, renaming and
 * deleting a graph together with its file, and reading older .nod graph files. The scripted Edi's
 * repertoire points at the temporary folder, so sauveSous writes below it.
 */
package nos.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import nos.obj.Base;
import nos.obj.BaseEssai;
import nos.obj.EdiEssai;
import nos.obj.NoS;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FichiersBaseTest {

    @Rule
    public TemporaryFolder dossier = new TemporaryFolder();

    private EdiEssai edi;

    @Before
    public void prepare() {
        edi = EdiEssai.installe();
        // sauveSous resolves the base folder from this path.
        edi.repertoire = dossier.getRoot().getPath();
    }

    @Test
    public void uneBaseEnregistreeSeRouvreALIdentique() {
        Base b = BaseEssai.cree();
        b.getNoS("rouge").setPosition("40@300");
        b.getNoS("rouge").setCommentaires("le chemin rouge");
        // Writes zoo/zoo.int.xml plus one .nod.xml file per graph.
        b.sauveSous("zoo");
        File f = new File(dossier.getRoot(), "zoo/zoo.int.xml");
        assertTrue(new File(dossier.getRoot(), "zoo/accueil.nod.xml").exists());

        Base c = new Base(f);
        assertEquals("zoo", c.getNom());
        assertEquals(b.getListeGraphes(), c.getListeGraphes());
        // sous is created but never made a successor, and it is not in the reopened list.
        assertEquals(Arrays.asList("accueil", "autre", "mineur", "rouge"), c.getListeNoS());
        for (String nom : c.getListeNoS()) {
            NoS n = b.getNoS(nom);
            NoS m = c.getNoS(nom);
            assertEquals(n.getActions(), m.getActions());
            assertEquals(n.getRegles(), m.getRegles());
            assertEquals(n.getCommentaires(), m.getCommentaires());
            assertEquals(n.getPosition(), m.getPosition());
            assertEquals(n.getSuivants(), m.getSuivants());
        }
        // The reopened graph's first node is the same object as the node of that name.
        assertEquals(c.getNoS("accueil"), c.getGraphe("accueil").getPremierNoS());
        assertEquals(b.getListeProcs(), c.getListeProcs());
        assertEquals(b.getListeQuestions(), c.getListeQuestions());
        assertEquals(b.getListeMessages(), c.getListeMessages());
        for (String nom : c.getListeActions()) {
            assertEquals(b.getAction(nom).formateFaitsAttendus(), c.getAction(nom).formateFaitsAttendus());
        }
        // age was given the type Entier, so it is read back as a typed property.
        assertTrue(c.contientProprieteTypee("age"));
    }

    @Test
    public void renommerPuisSupprimerUnGrapheRetireSesFichiers() {
        Base b = BaseEssai.cree();
        b.sauveSous("zoo");
        File rep = new File(dossier.getRoot(), "zoo");
        // Renaming deletes the old graph file at once; the new file appears only after sauve.
        b.renommeGraphe(b.getNoS("accueil"), "entree");
        assertFalse(new File(rep, "accueil.nod.xml").exists());
        b.sauve();
        assertTrue(new File(rep, "entree.nod.xml").exists());
        b.supprimeGraphe("entree");
        assertFalse(new File(rep, "entree.nod.xml").exists());
        // Deleting the graph removes its file and its entry, so a fresh read lists no graph.
        assertEquals(Arrays.asList(), new Base(new File(rep, "zoo.int.xml")).getListeGraphes());
    }

    @Test
    public void unAncienGrapheNodSOuvre() throws Exception {
        // Older format: the graph name as text, "x @ y" with spaces, and suivantsVue pairs. h adds
        // line breaks, indentation and an empty suivantsVue that must be ignored.
        File rep = dossier.newFolder("vieille");
        FileUtils.writeStringToFile(new File(rep, "vieille.int.xml"),
                "<interface nom=\"vieille\"><question nom=\"q\"><fait nom=\"q\"/></question></interface>", "ISO-8859-1");
        FileUtils.writeStringToFile(new File(rep, "g.nod"), "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n"
                + "<!DOCTYPE graphe SYSTEM \"../edinos.nod.dtd\">\n<graphe>g<nos>g 200 @ 20<actions>demander: q</actions></nos><nos>n2 10 @ 90</nos>"
                + "<suivantsVue>g n2</suivantsVue></graphe>", "ISO-8859-1");
        FileUtils.writeStringToFile(new File(rep, "h.nod"), "<graphe>\n  h\n  <nos>\n    h  30 @ 40\n  </nos>\n"
                + "  <nos>\n    n3 10 @ 90\n  </nos>\n  <suivantsVue>\n    h   n3\n  </suivantsVue>\n  <suivantsVue/>\n</graphe>", "ISO-8859-1");
        Base b = new Base(new File(rep, "vieille.int.xml"));
        assertEquals("30@40", b.getGraphe("h").getPremierNoS().getPosition());
        assertEquals(Arrays.asList("n3"), b.getNoS("h").getSuivants());
        assertEquals("10@90", b.getNoS("n3").getPosition());
        NoS g = b.getGraphe("g").getPremierNoS();
        assertEquals("demander: q", g.getActions());
        assertEquals("200@20", g.getPosition());
        assertEquals(Arrays.asList("n2"), g.getSuivants());
        assertEquals("10@90", b.getNoS("n2").getPosition());
        // Converting the actions gives question q the expected fact "q Proposition".
        b.convertitActionsEn20();
        assertEquals(Arrays.asList(Arrays.asList("q Proposition")), b.getAction("q").formateFaitsAttendus());
    }
}
