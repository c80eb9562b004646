package nos.obj;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

import nos.run.Moteur;

//------------------------------------------------------------------------------
//------------------------------------------------------------------------------
/**
 * Classe <code>abstraite</code> de l'EDI-NOS
 */
public abstract class Edi implements Serializable {

    /**
     * Fixed serial version for the serialized EDI state. The static instance is never part of it.
     */
    private static final long serialVersionUID = 1L;

    // Map associant des bases de connaissances nommées par leur nom
    protected Map<String, Base> assocBases = new HashMap<String, Base>();
    // Base courante en cours d'édition
    protected Base baseCourante;
    // Instance unique de l'EDI
    protected static Edi instance;
    
    /**
     * Accesseur vers le singleton instance de Edi
     * @return instance courante de Edi
     */
    public static Edi nos() {
        // Null until forceNos has been called. All of Base and Graphe reach the user interface
        // through this method.
        return instance;
    }
    
    protected Edi() {
        super();
    }
    //--------------------------------------------------------------------------

    /**
     * Forçage d'un singleton d'interface
     * @param i instance à utiliser
     */
    public static void forceNos(Edi i) {
        instance = i;
    }
    //--------------------------------------------------------------------------
    
    public abstract void affiche(String texte, Moteur moteur);
    //--------------------------------------------------------------------------

    public abstract void afficheFinLancement(Moteur moteur);
    //--------------------------------------------------------------------------

    public void ajouteBase(String n, Base b) {
        assocBases.put(n, b);
    }

    /**
     * Ajout d'une base à la liste des bases possédées par l'EDI-NOS
     */
    void ajouteBaseCourante() {
        // A base with an empty name is refused and the current base is cleared, so callers must
        // not rely on getBaseCourante() after this.
        if ("".equals(getBaseCourante().getNom())) {
            nos().montreAvertissement("Erreur dans ouverture de la base");
            setBaseCourante(null);
            return;
        }
        String nom = getBaseCourante().getNom();
        // put replaces any base already registered under the same name without a warning.
        ajouteBase(nom, getBaseCourante());
        // Ajout de la base la liste des bases de la fenêtre NOS
        nos().ajouteBase(nom);
    }
    //--------------------------------------------------------------------------

    /**
     * Teste si l'EDI-NOS contient une base nommée <code>text</code>
     * @param text nom de la base
     * @return si la base existe
     */
    public boolean contientBase(String text) {
        return assocBases.containsKey(text);
    }
    //--------------------------------------------------------------------------


    /**
     * Indique si un message existe bien dans une des bases
     *
     * @param nom <code>String</code> nom du message
     * @return <code>boolean</code> si le message nommé
     * <code>nom</code> existe dans une des bases
     */
    public boolean contientMessage(String nom) {
        // Goes through the bases in name order and stops at the first match.
        for (String nomBase : getListeBases()) {
            if (getBase(nomBase).contientMessage(nom)) {
                return true;
            }
        }
        return false;
    }
    //--------------------------------------------------------------------------

    /**
     * Indique si un NOS existe bien dans une des bases
     *
     * @param chaine <code>String</code> nom du NOS
     * @return <code>boolean</code> si un NOS nommé <code>chaine</code> existe
     * dans une des bases
     */
    public boolean contientNoS(String chaine) {
        for (String nomBase : getListeBases()) {
            if (getBase(nomBase).contientNoS(chaine)) {
                return true;
            }
        }
        return false;
    }
    //--------------------------------------------------------------------------

    /**
     * Indique si une procédure existe bien dans une des bases
     *
     * @param nom <code>String</code> nom de la procédure
     * @return <code>boolean</code> si la procédure nommée
     * <code>nom</code> existe dans une des bases
     */
    public boolean contientProc(String nom) {
        for (String nomBase : getListeBases()) {
            if (getBase(nomBase).contientProc(nom)) {
                return true;
            }
        }
        return false;
    }
    //--------------------------------------------------------------------------

    /**
     * Indique si une procédure ou une question numérique existe bien dans une des bases
     *
     * @param n <code>String</code> nom de la procédure ou question
     * @return <code>boolean</code> si la procédure ou question numérique nommée
     * <code>n</code> existe dans une des bases
     */
    public boolean contientProprieteTypee(String n) {
        for (String nomBase : getListeBases()) {
            if (getBase(nomBase).contientProprieteTypee(n)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Indique si une question est proposée bien dans une des bases
     *
     * @param nom <code>String</code> nom de la question
     * @return <code>boolean</code> si la question nommée
     * <code>nom</code> existe dans une des bases
     */
    public boolean contientQuestion(String nom) {
        for (String nomBase : getListeBases()) {
            if (getBase(nomBase).contientQuestion(nom)) {
                return true;
            }
        }
        return false;
    }
    //--------------------------------------------------------------------------

    /**
     * Création d'une base à partir d'un fichier
     * @param file fichier de l'interface de la base
     */
    public void creeBase(File file) {
        // The base is built first, and its files are read, before the duplicate check. A duplicate
        // is then dropped and the current base is kept.
        Base b = new Base(file);
        if (assocBases.containsKey(b.getNom())) {
            message("Une base nommée <" + b.getNom() + "> est déjà ouverte...");
            return;
        }
        setBaseCourante(b);
        ajouteBaseCourante();
        // ajouteBaseCourante refuse une base sans nom et vide la base courante
        if (getBaseCourante() != null) nos().montreInfo("Base <" + b.getNom() + "> chargée");
    }
    //--------------------------------------------------------------------------

    /**
     * Crée une base intitulée <code>text</code> et la met en base courante
     * 
     * @param text
     *            <code>String</code> nom de la nouvelle base créée
     */
    public void creeBase(String text) {
        // No duplicate check here: a base with the same name replaces the earlier one in the map.
        setBaseCourante(new Base(text));
        ajouteBaseCourante();
    }
    //--------------------------------------------------------------------------

    public abstract JFrame fen() ;
    //--------------------------------------------------------------------------

    public Map<String, Base> getAssocBases() {
        return assocBases;
    }
    //--------------------------------------------------------------------------

    /**
     * Accesseur qui renvoie la base nommée <code>n</code> de l'EDI-NOS
     * @param n <code>String</code> nom de la base
     * @return <code>Base</code> base nommée <code>n</code>
     */
    public Base getBase(String n) {
        return assocBases.get(n);
    }
    //--------------------------------------------------------------------------

    /**
     * Accesseur qui renvoie la base courante de l'EDI-NOS
     * @return <code>Base</code> base courante
     */
    public Base getBaseCourante() {
        return baseCourante;
    }
    //--------------------------------------------------------------------------

    /**
     * Dressage d'une liste des  bases existantes
     * @return noms des bases, triés
     */
    public List<String> getListeBases() {
        List<String> listeBases = new LinkedList<String>();
        listeBases.addAll(assocBases.keySet());
        Collections.sort(listeBases);
        return listeBases;
    }
    //--------------------------------------------------------------------------

    /**
     * Renvoie le NOS nommé <code>chaine</code>
     * @param chaine nom du NOS
     * @return le NOS trouvé, ou <code>null</code>
     */
    public NoS getNoS(String chaine) {
        NoS nos = null;
        Base b = null;
        // Does not stop at the first match: when several bases hold the name, the one with the
        // alphabetically last base name is returned. The same holds for getProc, getQuestion and
        // getMessage.
        for (String nomBase : getListeBases()) {
            b = getBase(nomBase);
            if (b.contientNoS(chaine)) {
                nos = b.getNoS(chaine);
            }
        }
        return nos;
    }
    //--------------------------------------------------------------------------

    /**
     * Renvoie la procédure nommée <code>chaine</code>
     * @param chaine nom de la procédure
     * @return la procédure trouvée, ou <code>null</code>
     */
    public Procedure getProc(String chaine) {
        Procedure p = null;
        Base b = null;
        for (String nomBase : getListeBases()) {
            b = getBase(nomBase);
            if (b.contientProc(chaine)) {
                p = b.getProc(chaine);
            }
        }
        return p;
    }
    //--------------------------------------------------------------------------

    /**
     * Renvoie la question nommée <code>chaine</code>
     * @param chaine nom de la question
     * @return la question trouvée, ou <code>null</code>
     */
    public Question getQuestion(String chaine) {
        Question q = null;
        Base b = null;
        for (String nomBase : getListeBases()) {
            b = getBase(nomBase);
            if (b.contientQuestion(chaine)) {
                q = b.getQuestion(chaine);
            }
        }
        return q;
    }

    public abstract void initPrefs() ;
    //--------------------------------------------------------------------------

    public abstract void message(String texte) ;
    //--------------------------------------------------------------------------

    public abstract void montreAvertissement(String texte) ;
    //--------------------------------------------------------------------------

    public abstract void montreInfo(String texte) ; 
    //--------------------------------------------------------------------------

    public abstract Object getPreferences() ;
    //--------------------------------------------------------------------------
    
    public abstract void poseQuestion(Question question, Moteur moteur)  ; 
    //--------------------------------------------------------------------------

    /**
     * Supprimer la base courante de l'EDI-NOS
     */
    public void retireBaseCourante() {
        // baseCourante must not be null. The map entry and the window list are removed under the
        // same name.
        assocBases.remove(baseCourante.getNom());
        nos().retireBase(baseCourante.getNom());
    }
    //--------------------------------------------------------------------------

    public void setBaseCourante(Base b) {
        baseCourante = b;
    }
    //--------------------------------------------------------------------------    

    /**
     * Renvoie le message nommé <code>chaine</code>
     * @param chaine nom du message
     * @return le message trouvé, ou <code>null</code>
     */
    public Message getMessage(String chaine) {
        Message m = null;
        Base b = null;
        for (String nomBase : getListeBases()) {
            b = getBase(nomBase);
            if (b.contientMessage(chaine)) {
                m = b.getMessage(chaine);
            }
        }
        return m;
    }
    //--------------------------------------------------------------------------        
    
    public abstract void simuleProc(Procedure proc, Moteur moteur)  ;
    //--------------------------------------------------------------------------    
    
    public abstract String getRepertoireTravail() ;
    //--------------------------------------------------------------------------    
    
    public abstract void refreshListeNoS() ;
    public abstract void afficheBase() ;
    public abstract void montre(String texte) ;
    //--------------------------------------------------------------------------    
    public abstract void ajouteBase(String nom) ;
    //--------------------------------------------------------------------------    
    public abstract void retireBase(String nom) ;
    //--------------------------------------------------------------------------    
    public abstract void affiche(Message msg, Moteur moteur);
}
//------------------------------------------------------------------------------
//------------------------------------------------------------------------------
