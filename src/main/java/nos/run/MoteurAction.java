package nos.run;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nos.obj.Edi;
import nos.obj.NoS;
import nos.obj.Procedure;
import nos.obj.Question;

/**
 * Moteur particulier qui ne détecte que les points d'entrées des actions rencontrées
 * afin de pouvoir déterminer la liste des faits que l'on peut renvoyer à une action.
 * utile pour renseigner la liste des faits demandables par les questions et les bilans.
 * */

public class MoteurAction extends Moteur {

    private static final long serialVersionUID = 1L;
    private Map<String, List<String>> structureFaits = new HashMap<>();


    /**
     * constructeur particulier avec comme NoS celui de l'action analysée.
     *
     * @param n l'action à analyser
     */
    public MoteurAction(NoS n) {
        super(n, null, null);
    }

    /**
     * Nothing follows a trigger; this engine only walks actions.
     */
    @Override
    protected void suiteDeclenche() {
    }

    /**
     * Display and trigger steps do nothing but move on, so the walk reaches every evaluation and
     * question.
     */
    @Override
    protected void afficher(String s) {
        continueActions();
    }

    @Override
    protected void afficherTexte(String s) {
        continueActions();
    }

    @Override
    protected void declencher(String s) {
        continueActions();
    }

    /**
     * Stores the procedure's expected facts flattened into one list under its name. A repeated
     * name overwrites the earlier list, and unknown names are skipped.
     */
    @Override
    protected void evaluer(String chaine) {
        Procedure p = Edi.nos().getProc(chaine);
        if (p != null) {
            List<String> faits = new ArrayList<String>();
            for (List<String> l : p.formateFaitsAttendus()) {
                faits.addAll(l);
            }
            structureFaits.put(p.getNom(), faits);
        }
        continueActions();
    }

    @Override
    protected void evaluer(String chaine, String param) {
        evaluer(chaine);

    }

    /**
     * Same as evaluer, for questions.
     */
    @Override
    protected void demander(String chaine) {
        Question q = Edi.nos().getQuestion(chaine);
        if (q != null) {
            List<String> faits = new ArrayList<String>();
            for (List<String> l : q.formateFaitsAttendus()) {
                faits.addAll(l);
            }
            structureFaits.put(q.getNom(), faits);
        }
        continueActions();
    }

    @Override
    public void executeActions() {
        super.executeActions();

    }

    public Map<String, List<String>> descriptionFaitsAttendus() {
        return structureFaits;
    }

}
