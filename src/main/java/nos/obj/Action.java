package nos.obj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

//------------------------------------------------------------------------------
//------------------------------------------------------------------------------
/**
 * Action d'une base : procédure, question ou message, avec les faits qu'elle
 * peut renvoyer
 */
public abstract class Action implements Serializable {

    private static final long serialVersionUID = 1L;

    // Nom de l'action
    private String nom;
    // Base qui contient l'action
    private Base base;
    // Faits attendus en retour de l'action
    private List<FaitAttendu> faitsAttendus = new ArrayList<FaitAttendu>();

    //--------------------------------------------------------------------------
    public Action(String nom) {
        this.nom = nom;
    }
    //--------------------------------------------------------------------------

    public String getNom() {
        return nom;
    }
    //--------------------------------------------------------------------------

    public void setBase(Base b) {
        base = b;
    }
    //--------------------------------------------------------------------------

    public List<FaitAttendu> getFaitsAttendus() {
        return faitsAttendus;
    }
    //--------------------------------------------------------------------------

    public void setFaitsAttendus(List<FaitAttendu> l) {
        faitsAttendus = l;
    }
    //--------------------------------------------------------------------------

    /**
     * Les faits attendus sont les réponses possibles de l'action : une seule
     * liste de "nom type", ou aucune s'il n'y a pas de fait attendu
     *
     * @return par exemple [["couleur.rouge Proposition", "couleur.vert Proposition"]]
     */
    public List<List<String>> formateFaitsAttendus() {
        List<List<String>> structure = new ArrayList<List<String>>();
        if (faitsAttendus.isEmpty()) {
            return structure;
        }
        List<String> faits = new ArrayList<String>();
        for (FaitAttendu fa : faitsAttendus) {
            faits.add(fa.getNom() + " " + fa.getType());
        }
        structure.add(faits);
        return structure;
    }
    //--------------------------------------------------------------------------

    /**
     * Un fait attendu sans type prend le type "Proposition" de NOS 2.0
     */
    public void convertitEn20() {
        for (FaitAttendu fa : faitsAttendus) {
            if (StringUtils.isEmpty(fa.getType())) {
                fa.setType("Proposition");
            }
        }
    }
}
//------------------------------------------------------------------------------
//------------------------------------------------------------------------------
