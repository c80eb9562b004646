/*
 * Checks how Memoire evaluates rule formulas against three facts: an age, a colour and a name
 * given as a string with spaces. It covers comparisons, ET, OU, NON, parentheses and "inconnu". It
 * also covers taking back the last facts and how facts are displayed.
 */
package nos.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import nos.obj.BaseEssai;
import nos.obj.EdiEssai;
import nos.obj.FaitAttendu;

import org.junit.Before;
import org.junit.Test;

public class MemoireTest {

    /**
     * JUnit builds a new test instance for each test, so every test starts with a new Memoire.
     */
    private Memoire m = new Memoire();

    @Before
    public void prepare() throws Exception {
        EdiEssai.installe();
        FaitAttendu fa = new FaitAttendu("nom");
        fa.setType("Chaine");
        // nom is declared as a Chaine question, so its value with spaces is compared as
        // Jean_Dupont.
        BaseEssai.cree().creeQuestion("nom").setFaitsAttendus(Arrays.asList(fa));
        m.ajoute("age", "age 25");
        m.ajoute("couleur", "couleur.rouge");
        m.ajoute("nom", " nom  Jean Dupont ");
    }

    @Test
    public void lesFormulesVraies() throws Exception {
        // "taille inconnu" is true because taille was never added; "age inconnu" is false.
        for (String f : new String[] {"age > 18", "age = 25 ET couleur.rouge", "NON ( couleur.vert )",
                "(age < 18) OU couleur.rouge", "age >= 25", "age <= 25", "age <> 30", "taille inconnu",
                "nom = Jean_Dupont", "NON (age < 18 OU couleur.vert)"}) {
            assertTrue(f, m.evalueFormule(f));
        }
    }

    @Test
    public void lesFormulesFausses() throws Exception {
        for (String f : new String[] {"age inconnu", "age < 25", "couleur.vert", "age > 18 ET couleur.vert",
                "age <> 25", "age >= 26"}) {
            assertFalse(f, m.evalueFormule(f));
        }
    }

    @Test(expected = NoSException.class)
    public void etEtOuMelesSansParenthesesSontRefuses() throws Exception {
        // ET and OU mixed at one level without parentheses throws NoSSException.
        m.evalueFormule("age > 18 ET couleur.rouge OU couleur.vert");
    }

    @Test
    public void retirerUnFaitQuiEtendUnObjetGardeLesAutresObjets() throws Exception {
        // Taking back the last facts removes only couleur.vert; couleur.rouge and nom are kept.
        m.ajoute("couleur", "couleur.vert");
        m.retireDerniersFaits();
        assertTrue(m.evalueFormule("nom = Jean_Dupont ET couleur.rouge"));
        assertFalse(m.evalueFormule("couleur.vert"));
    }

    @Test
    public void lesFaitsSontMontresAvecDesEspaces() {
        // Extra spaces are collapsed: " nom  Jean Dupont " shows as "nom Jean Dupont".
        assertEquals(Arrays.asList("age 25", "couleur.rouge", "nom Jean Dupont"), m.getFaits());
    }
}
