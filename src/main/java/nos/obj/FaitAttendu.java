package nos.obj;

import java.io.Serializable;

//------------------------------------------------------------------------------
//------------------------------------------------------------------------------
/**
 * Fait qu'une action peut renvoyer : son nom et son type (Proposition, Chaine,
 * Entier ou Réel)
 */
public class FaitAttendu implements Serializable {

    private static final long serialVersionUID = 1L;

    // Nom du fait, par exemple "couleur.rouge" ou "age"
    private String nom;
    // Type du fait
    private String type;

    //--------------------------------------------------------------------------
    public FaitAttendu(String nom) {
        this.nom = nom;
    }
    //--------------------------------------------------------------------------

    public String getNom() {
        return nom;
    }
    //--------------------------------------------------------------------------

    public String getType() {
        return type;
    }
    //--------------------------------------------------------------------------

    public void setType(String t) {
        type = t;
    }
}
//------------------------------------------------------------------------------
//------------------------------------------------------------------------------
