/*
 * Runs graph accueil of BaseEssai through the engine, using EdiEssai as the user. lance queues the
 * replies, starts the graph from its first node, and reads the facts from the engine kept at the
 * end of the run. Tests check the path taken, the history, the log, what was shown, the bilan of
 * all paths and the verification messages.
 */
package nos.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import nos.obj.Base;
import nos.obj.BaseEssai;
import nos.obj.EdiEssai;
import nos.obj.Fenetres;

import org.junit.Before;
import org.junit.Test;

public class LancementTest {

    private EdiEssai edi;
    private Base base;

    @Before
    public void prepare() {
        edi = EdiEssai.installe();
        base = BaseEssai.cree();
    }

    /**
     * edi.fin is read right after declencheGraphe returns, so the run must have reached its end by
     * then; otherwise fin is still null.
     */
    private Memoire lance(String... reponses) {
        edi.reponses.addAll(Arrays.asList(reponses));
        base.getGraphe("accueil").getPremierNoS().declencheGraphe();
        return edi.fin.getBaseFaits();
    }

    @Test
    public void unLancementPoseLesQuestionsEtSuitLesRegles() {
        base.creeProcedure("absente");
        // taille.cm is never answered and shows as empty text. absente is declared but not in
        // Interface, so its call yields a message and an empty result.
        base.getNoS("rouge").setActions("afficher: \"[taille.cm] cm, fin\"\nevaluer: calcule\nevaluer: absente");
        // Age 25 > 18 with couleur.rouge chooses rouge, the first rule.
        Memoire m = lance("age 25", "couleur.rouge");
        assertEquals(Arrays.asList("question age", "question couleur", "message bienvenue",
                "texte \"Vous avez 25 ans\"", "texte \" cm, fin\"",
                "La procédure <absente> n'a pas été trouvée dans la classe Interface."), edi.vu);
        assertEquals("accueil, rouge.", m.ligneParcours());
        // Each history entry is "answer <- action", in the order the actions ran.
        assertEquals(Arrays.asList("age 25 <- age", "couleur.rouge <- couleur", " <- bienvenue",
                "calcul.fait <- calcule", " <- absente"), m.getListeHistorique());
        assertEquals("accueil vu", edi.fin.getLog());
    }

    @Test
    public void dAutresReponsesMenentAuSousNoS() {
        // Age 12 goes to mineur, which triggers sous; "sous vu" is logged before "mineur vu".
        Memoire m = lance("age 12", "couleur.vert");
        assertEquals("accueil, mineur, sous.", m.ligneParcours());
        assertEquals("accueil vu\nsous vu\nmineur vu", edi.fin.getLog());
    }

    @Test
    public void leRetourReposeLaQuestionPrecedente() {
        // "<retour>" after the age question asks it again and drops 25. Age 30 with vert then
        // chooses autre.
        Memoire m = lance("age 25", "<retour>", "age 30", "couleur.vert");
        assertEquals("accueil, autre.", m.ligneParcours());
        assertEquals(Arrays.asList("age 30 <- age", "couleur.vert <- couleur", " <- bienvenue"),
                m.getListeHistorique());
    }

    @Test
    public void leRetourSansQuestionPrecedenteRelanceLeNoS() {
        // With no earlier question, going back runs the node again. couleur is asked twice, but
        // calcule appears only once in the history.
        base.getNoS("accueil").setActions("evaluer: calcule\ndemander: couleur");
        Memoire m = lance("<retour>", "couleur.vert");
        assertEquals(Arrays.asList("question couleur", "question couleur"), edi.vu);
        assertEquals(Arrays.asList("calcul.fait <- calcule", "couleur.vert <- couleur"), m.getListeHistorique());
    }

    @Test
    public void leBilanDonneUneLigneParChemin() {
        // One line per combination of the two answer kinds: the age tests come from the rules, and
        // each line ends with the steps of the node that path reaches.
        assertEquals("age(age <= 18),couleur(couleur.rouge Proposition),bienvenue(),afficher(\"Vous avez_[age]_ans\"),loguer(accueil vu),loguer(sous vu).\n"
                + "age(age <= 18),couleur(couleur.vert Proposition),bienvenue(),afficher(\"Vous avez_[age]_ans\"),loguer(accueil vu),loguer(sous vu).\n"
                + "age(age > 18),couleur(couleur.rouge Proposition),bienvenue(),afficher(\"Vous avez_[age]_ans\"),loguer(accueil vu),calcule(calcule Proposition).\n"
                + "age(age > 18),couleur(couleur.vert Proposition),bienvenue(),afficher(\"Vous avez_[age]_ans\"),loguer(accueil vu).\n",
                base.getGraphe("accueil").bilan().resultat());
    }

    @Test
    public void laVerificationSignaleUnNoSInconnu() {
        // fermeDialogues closes each dialog the verification opens and returns its messages; only
        // the unknown node fantome is reported.
        base.getNoS("autre").setActions("ajouter: a b");
        base.getNoS("autre").setRegles("aller: fantome");
        java.util.List<String> messages = Fenetres.fermeDialogues(new Runnable() {
            public void run() {
                base.getGraphe("accueil").verifie();
            }
        });
        assertEquals(Arrays.asList("Nos <autre> : le nos <fantome> est inconnu..."), messages);
        assertTrue(edi.vu.contains("Vérification terminée."));
    }
}
