package nos.obj;

import java.awt.Container;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

import nos.utils.ConstruitDom;
import nos.utils.SauveDom;
import nos.utils.ToolNos;
import nos.utils.ToolNosXML;

import org.apache.commons.lang.StringUtils;
import org.jdom.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//------------------------------------------------------------------------------
//------------------------------------------------------------------------------
public class Base implements Serializable {

    /**
     * Fixed serial version; changing it makes earlier serialized bases unreadable.
     */
    private static final long serialVersionUID = 1L;

    // Maps associant des actions, des graphes et des NOS à leur nom
    private Map<String, Action> assocActions;
    private Map<String, Graphe> assocGraphes;
    private Map<String, NoS> assocNoS;
    // Nom de la base
    private String nom = "";
    // Chemin du fichier de l'interface de la base
    private String uriDoc = "";
    // Liste des fenêtres ouvertes
    private List<Container> fenetres;
    private final Logger log =
            LoggerFactory.getLogger(this.getClass());

    //--------------------------------------------------------------------------
    public Base(File f) {
        init();
        // The base name comes from the folder holding the interface file, not from the file name.
        log.debug(f.toString());
        uriDoc = f.toString();
        // The interface is loaded before the graphs, and both go into the maps that init() has
        // just built.
        ToolNosXML.chargeInterface(f, this);
        ToolNosXML.chargeGraphes(f, this);
        setNom(f.getParentFile().getName());
    }
    //--------------------------------------------------------------------------

    public Base(String nom) {
        init();
        setNom(nom);
        // Without preferences the path stays empty until sauveSous sets it.
        if (Edi.nos().getPreferences() != null) {
            uriDoc = Edi.nos().getRepertoireTravail()
                    + ToolNos.renvoieSeparateurRepertoires() + nom
                    + ToolNos.renvoieSeparateurRepertoires() + nom
                    + ".int.xml";
        }
    }
    //--------------------------------------------------------------------------

    /**
     * Mémoire de la fenêtre Java ouverte à l'écran...
     *
     * @param f fenêtre ouverte
     */
    public void ajouteFen(Container f) {
        fenetres.add(f);
    }
    //--------------------------------------------------------------------------

    /**
     * Indique si un graphe NOS existe dans la base
     *
     * @param n <code>String</code> nom du graphe NOS
     * @return <code>boolean</code> si un graphe NOS nommé <code>n</code> existe
     * dans la base
     */
    public boolean contientGraphe(String n) {
        return assocGraphes.containsKey(n);
    }
    //--------------------------------------------------------------------------

    /**
     * Indique si un NOS existe
     *
     * @param n <code>String</code> nom du NOS
     * @return <code>boolean</code> si un NOS nommé <code>n</code> existe dans
     * la base
     */
    public boolean contientNoS(String n) {
        return assocNoS.containsKey(n);
    }
    //--------------------------------------------------------------------------

    /**
     * Indique si une procédure existe bien dans la base
     *
     * @param n <code>String</code> nom de la procédure
     * @return <code>boolean</code> si la procédure nommée
     * <code>n</code> existe dans la base
     */
    public boolean contientProc(String n) {
        // The name must be a key and the action must be a Procedure or one of its subclasses; any
        // other action with that name gives false.
        if (assocActions.containsKey(n)) {
            Action a = assocActions.get(n);
            return a instanceof Procedure;
        } else {
            return false;
        }
    }
    //--------------------------------------------------------------------------

    /**
     * Indique si une procédure ou une question numérique existe bien dans la
     * base
     *
     * @param ch <code>String</code> nom de la procédure ou question
     * @return <code>boolean</code> si la procédure ou question numérique nommée
     * <code>ch</code> existe dans la base
     */
    public boolean contientProprieteTypee(String ch) {
        // A fact is read as space-separated words: the name first, then its type. If several facts
        // share the name, the last one in map iteration order sets the type.
        String type = null;
        for (String f : getListeFaitsTotale()) {
            // Empty fact strings are skipped. A non-empty fact must hold at least two words, or
            // reading tab[1] throws.
            if (!StringUtils.isEmpty(f)) {
                String[] tab = f.split(" ");
                if (tab[0].equals(ch)) {
                    type = tab[1];
                }
            }
        }

        // Only the three typed kinds count; "Proposition", or a name that is never seen, gives
        // false.
        return type == null ? false : (type.equals("Chaine")
                || type.equals("Entier") || type.equals("Réel"));
    }
    //--------------------------------------------------------------------------

    /**
     * Indique si la base possède une question dont le nom correspond à n
     *
     * @param n <code>String</code> nom de la question
     * @return <code>boolean</code> si la question nommée <code>n</code> existe
     * bien dans la base
     */
    public boolean contientQuestion(String n) {
        if (assocActions.containsKey(n)) {
            Action a = assocActions.get(n);
            return a instanceof Question;
        } else {
            return false;
        }
    }
    //--------------------------------------------------------------------------

    /**
     * Création d'un graphe de nom <code>nom</code> et de son premier NOS du
     * même nom
     *
     * @param nom <code>String</code> nom du graphe
     */
    public void creeGraphe(String nom) {
        // The graph and its first NOS share the name, so later lookups by NOS name in
        // renommeGraphe and supprimeGraphe find the graph.
        NoS premier = creeNoS(nom);
        Graphe g = new Graphe(nom);
        g.setPremierNoS(premier);
        assocGraphes.put(g.getNom(), g);
        ConstruitDom cd = new ConstruitDom(nom);
        g.setDoc(cd.document());
        // The graph file is named after the graph, e.g. graph "essai" gives cheminRep(uriDoc) +
        // "essai.nod.xml".
        g.setDocURI(ToolNos.cheminRep(uriDoc) + nom + ".nod.xml");
        Edi.nos().montreInfo(uriDoc);
        Edi.nos().montreInfo(g.getDocURI());
    }
    //--------------------------------------------------------------------------

    /**
     * Crée un NoS de nom <code>nom</code> dans la base courante
     *
     * @param nom <code>String</code> nom du NOS
     * @return <code>NoS</code> NOS créé
     */
    public NoS creeNoS(String nom) {
        NoS nos = new NoS(nom);
        nos.setBase(this);
        assocNoS.put(nos.getNom(), nos);
        return nos;
    }
    //--------------------------------------------------------------------------

    /**
     * Crée une procédure de nom <code>nom</code> dans la base courante
     *
     * @param nom <code>String</code> nom de la procédure
     * @return <code>Procedure</code> procédure créée
     */
    public Procedure creeProcedure(String nom) {
        Procedure p = new Procedure(nom);
        // Création d'un fait attendu correspondant à la procédure
        FaitAttendu fa = new FaitAttendu(nom);
        fa.setType("Proposition");
        List<FaitAttendu> listeFaitsAttendus = new ArrayList<FaitAttendu>();
        listeFaitsAttendus.add(fa);
        p.setFaitsAttendus(listeFaitsAttendus);
        p.setBase(this);
        assocActions.put(p.getNom(), p);
        return p;
    }
    //--------------------------------------------------------------------------

    /**
     * Crée une question de nom <code>nom</code> dans la base courante
     *
     * @param nom <code>String</code> nom de la question
     * @return <code>Question</code> question créée
     */
    public Question creeQuestion(String nom) {
        Question q = new Question(nom);
        // Création d'un fait attendu correspondant à la question
        FaitAttendu fa = new FaitAttendu(nom);
        fa.setType("Proposition");
        List<FaitAttendu> listeFaitsAttendus = new ArrayList<FaitAttendu>();
        listeFaitsAttendus.add(fa);
        q.setFaitsAttendus(listeFaitsAttendus);
        q.setBase(this);
        assocActions.put(q.getNom(), q);
        return q;
    }
    //--------------------------------------------------------------------------

    /**
     * Ferme les fenêtres Java liées à cette base
     */
    public void fermeFens() {
        // Every container passed to ajouteFen must be a JInternalFrame, or this cast throws
        // partway through the list. A copy is walked: a graph window that closes leaves the list.
        for (Container f : new ArrayList<Container>(fenetres)) {
            ((JInternalFrame) f).dispose();
        }
    }
    //--------------------------------------------------------------------------

    public Action getAction(String n) {
        return assocActions.get(n);
    }
    //--------------------------------------------------------------------------

    /**
     * Renvoie le nom de la première action du NOS qui attend le fait
     * <code>f</code>
     *
     * @param f nom du fait
     * @return nom de l'action, ou une chaîne vide si aucun NOS n'attend ce fait
     */
    public String getActionQuiRenvoieFait(String f) {
        // Map order decides which NOS wins when several expect the same fact. No match gives an
        // empty string, never null.
        for (NoS n : assocNoS.values()) {
            if (n.tousLesFaitsAttendus().contains(f)) {
                return n.getNomPremiereAction();
            }
        }
        return "";
    }
    //--------------------------------------------------------------------------

    public Map<String, Action> getAssocActions() {
        return assocActions;
    }
    //--------------------------------------------------------------------------

    public Map<String, Graphe> getAssocGraphes() {
        return assocGraphes;
    }
    //--------------------------------------------------------------------------

    public Map<String, NoS> getAssocNos() {
        return assocNoS;
    }
    //--------------------------------------------------------------------------

    public Graphe getGraphe(String n) {
        return assocGraphes.get(n);
    }
    //--------------------------------------------------------------------------

    public Graphe getGrapheQuiContientNos(String nomNos) {
        for (Graphe g : assocGraphes.values()) {
            if (g.contientNos(nomNos)) {
                return g;
            }
        }
        return null;
    }
    //--------------------------------------------------------------------------

    public List<String> getListeActions() {
        List<String> listeActions = new LinkedList<String>();
        listeActions.addAll(assocActions.keySet());
        Collections.sort(listeActions);
        return listeActions;
    }
    //--------------------------------------------------------------------------

    public List<String> getListeActionsPlusAfficher() {
        // The added entries are "(afficher)" plus the name. They are sorted together with the
        // plain names.
        List<String> listeActions = getListeActions();
        for (NoS n : assocNoS.values()) {
            if (n.contientUneActionAfficher()) {
                listeActions.add("(afficher)" + n.getNomPremiereAction());
            }
        }
        Collections.sort(listeActions);
        return listeActions;
    }
    //--------------------------------------------------------------------------

    public List<String> getListeFaitsAppeles() {
        List<String> listeFaits = new LinkedList<String>();
        // Goes in sorted NOS order, so the facts are grouped by NOS name. Duplicates are kept.
        for (String nomNoS : getListeNoS()) {
            NoS n = assocNoS.get(nomNoS);
            listeFaits.addAll(n.tousLesFaitsAttendus());
        }
        return listeFaits;
    }
    //--------------------------------------------------------------------------

    public List<String> getListeFaitsTotale() {
        List<String> listeFaits = new LinkedList<String>();
        for (Action a : assocActions.values()) {
            for (List<String> l : a.formateFaitsAttendus()) {
                listeFaits.addAll(l);
            }
        }
        return listeFaits;
    }
    //--------------------------------------------------------------------------

    public List<String> getListeGraphes() {
        List<String> listeGraphes = new LinkedList<String>();
        listeGraphes.addAll(assocGraphes.keySet());
        Collections.sort(listeGraphes);
        return listeGraphes;
    }
    //--------------------------------------------------------------------------

    public List<String> getListeNoS() {
        List<String> listeNoS = new LinkedList<String>();
        listeNoS.addAll(assocNoS.keySet());
        Collections.sort(listeNoS);
        return listeNoS;
    }
    //--------------------------------------------------------------------------

    public List<String> getListeNoSActions(String a) {
        List<List<String>> listeActions = new ArrayList<List<String>>();
        List<String> liste = new LinkedList<String>();
        // A NOS is added once for each matching line, so it can appear more than once. The action
        // name is the second word of a line; lines of one word are skipped.
        for (NoS n : assocNoS.values()) {
            listeActions = ToolNos.asStructureSyntaxe(n.getActions());
            for (List<String> ligne : listeActions) {
                if (ligne.size() > 1 && ligne.get(1).equals(a)) {
                    liste.add(n.getNom());
                }
            }
        }
        return liste;
    }
    //--------------------------------------------------------------------------

    public List<String> getListeProcs() {
        List<String> listeActions = new LinkedList<String>();
        for (Action a : assocActions.values()) {
            // Exact class name match: unlike contientProc, subclasses of Procedure are left out.
            // The same holds for the question and message lists.
            if (a.getClass().getName().equals("nos.obj.Procedure")) {
                listeActions.add(a.getNom());
            }
        }
        Collections.sort(listeActions);
        return listeActions;
    }
    //--------------------------------------------------------------------------

    /**
     * Dressage d'une liste des questions présentes dans la base
     *
     * @return noms des questions, triés
     */
    public List<String> getListeQuestions() {
        List<String> listeActions = new LinkedList<String>();
        for (Action a : assocActions.values()) {
            if (a.getClass().getName().equals("nos.obj.Question")) {
                listeActions.add(a.getNom());
            }
        }
        Collections.sort(listeActions);
        return listeActions;
    }
    //--------------------------------------------------------------------------

    public List<String> getListeMessages() {
        List<String> listeActions = new LinkedList<String>();
        for (Action a : assocActions.values()) {
            if (a.getClass().getName().equals("nos.obj.Message")) {
                listeActions.add(a.getNom());
            }
        }
        Collections.sort(listeActions);
        return listeActions;
    }
    //--------------------------------------------------------------------------

    public String getNom() {
        return nom;
    }
    //--------------------------------------------------------------------------

    public NoS getNoS(String n) {
        return assocNoS.get(n);
    }
    //--------------------------------------------------------------------------

    public Procedure getProc(String n) {
        return (Procedure) assocActions.get(n);
    }
    //--------------------------------------------------------------------------

    public Question getQuestion(String n) {
        return (Question) assocActions.get(n);
    }
    //--------------------------------------------------------------------------

    public String getTypeDeProc(String nom) {
        // Procedures are tested before questions. Any other name, including one not in the base,
        // gives "afficher:".
        if (contientProc(nom)) {
            return "evaluer:";
        }
        if (contientQuestion(nom)) {
            return "demander:";
        }
        return "afficher:";
    }
    //--------------------------------------------------------------------------

    private void init() {
        // Called first by both constructors, so the maps and window list exist before loading
        // fills them.
        assocActions = new HashMap<String, Action>();
        assocGraphes = new HashMap<String, Graphe>();
        assocNoS = new HashMap<String, NoS>();
        fenetres = new ArrayList<Container>();
    }
    //--------------------------------------------------------------------------

    /**
     * Maj des NOS suivants d'un NOS donné
     *
     * @param ancienNomNos nom existant
     * @param nouveauNomNos nouveau nom
     */
    public void majSuivants(String ancienNomNos, String nouveauNomNos) {
        for (NoS n : assocNoS.values()) {
            // The old name is removed once and the new one appended, so the position of the link
            // in the list may change.
            if (n.getSuivants().contains(ancienNomNos)) {
                n.removeSuivant(ancienNomNos);
                n.addSuivant(nouveauNomNos);
            }
        }
    }
    //--------------------------------------------------------------------------

    public void renommeGraphe(NoS n, String nouveauNom) {
        // The graph stays keyed by the old NOS name, so the graph must share its first NOS's name,
        // as creeGraphe sets up. Otherwise g is null below.
        String ancienNom = n.getNom();
        // Mise à jour du NOS et de la liste des noeuds de la base
        n.setNom(nouveauNom);
        assocNoS.remove(ancienNom);
        assocNoS.put(nouveauNom, n);
        // Mise à jour des NOS suivants
        majSuivants(ancienNom, nouveauNom);
        Edi.nos().refreshListeNoS();

        // Mise à jour graphe
        Graphe g = assocGraphes.get(ancienNom);
        // Suppression de l'ancien fichier du graphe
        g.supprimeFichier();
        g.setNom(nouveauNom);
        g.setPremierNoS(n);
        // Mise à jour de docURI du graphe
        g.setDocURI(ToolNos.cheminRep(uriDoc) + nouveauNom
                + ".nod.xml");
        // Mise à jour dans la map des graphes
        assocGraphes.remove(ancienNom);
        assocGraphes.put(nouveauNom, g);

        // Rafraichissement de l'affichage de la base
        Edi.nos().afficheBase();
    }
    //--------------------------------------------------------------------------

    /**
     * Retrait d'une fenêtre Java de la liste affichée à l'écran...
     *
     * @param f fenêtre à retirer
     */
    public void retireFen(Container f) {
        fenetres.remove(f);
    }
    //--------------------------------------------------------------------------

    /**
     * Sauvegarde la base en cours...
     */
    public void sauve() {
        SauveDom s = null;
        org.jdom.Document doc = null;
        // One level is created; mkdir fails if the working directory itself is missing.
        File f = new File(Edi.nos().getRepertoireTravail()
                + ToolNos.renvoieSeparateurRepertoires() + this.nom)
                .getAbsoluteFile();
        boolean repExiste = f.exists();
        if (!repExiste) {
            boolean repCree = f.mkdir();
            if (!repCree) {
                JOptionPane.showMessageDialog(Edi.nos().fen(),
                        "Echec dans la création du répertoire <"
                        + Edi.nos().getRepertoireTravail()
                        + ToolNos.renvoieSeparateurRepertoires()
                        + this.nom + ">...");
                return;
            }
        }
        // Construction des documents des fichiers des graphes
        for (String nom : assocGraphes.keySet()) {
            Graphe gr = assocGraphes.get(nom);
            doc = gr.reconstruitDoc(gr.getDocURI());
            s = new SauveDom(doc);
            // Sauvegarde du graphe à partir du document
            try {
                // Fichier DTD pour les graphes visuels
                s.sauveJ(".." + ToolNos.renvoieSeparateurRepertoires()
                        + "edinos.nod.dtd", "graphe");
            } catch (Exception t) {
                Edi.nos().montreInfo(t.toString());
                JOptionPane.showMessageDialog(Edi.nos().fen(),
                        "Erreur pendant la sauvegarde du graphe <"
                        + gr.getNom() + ">...");
                return;
            }
        }
        // Construction du document du fichier de l'interface
        doc = ToolNosXML.reconstruitDoc(uriDoc, this);
        // Sauvegarde de l'interface à partir du document
        s = new SauveDom(doc);
        try {
            // Fichier DTD pour l'interface
            s.sauveJ(".." + ToolNos.renvoieSeparateurRepertoires()
                    + "edinos-interface-2.0.dtd", "interface");
        } catch (Exception t) {
            Edi.nos().montreInfo(t.toString());
            JOptionPane.showMessageDialog(Edi.nos().fen(),
                    "Erreur pendant la sauvegarde de l'interface...");
        }

    }
    //--------------------------------------------------------------------------

    /**
     * Sauvegarder la base sous un nom <code>nouveauNom</code>
     *
     * @param nouveauNom <code>String</code> nouveau nom de la base
     */
    public void sauveSous(String nouveauNom) {
        // Retrait de la base courante
        Edi.nos().retireBaseCourante();
        // The base leaves the EDI under its old name before renaming, and is added back under the
        // new one after saving.
        setNom(nouveauNom);
        // Same layout as the String constructor: base "zoo" gives <working dir>/zoo/zoo.int.xml.
        uriDoc = Edi.nos().getRepertoireTravail()
                + ToolNos.renvoieSeparateurRepertoires() + getNom()
                + ToolNos.renvoieSeparateurRepertoires() + getNom()
                + ".int.xml";
        // Mise à jour docURI des graphes contenus dans la base
        for (Graphe g : assocGraphes.values()) {
            // Graph files follow the new interface path. Files under the old name are left in
            // place.
            g.setDocURI(ToolNos.cheminRep(uriDoc) + g.getNom() + ".nod.xml");
        }
        sauve();
        Edi.nos().setBaseCourante(this);
        Edi.nos().ajouteBaseCourante();
        Edi.nos().montreInfo("Base <" + nouveauNom + "> sauvegardée");
    }
    //--------------------------------------------------------------------------

    public void setAssocActions(Map<String, Action> a) {
        assocActions = a;
    }
    //--------------------------------------------------------------------------

    public void setAssocGraphes(Map<String, Graphe> g) {
        assocGraphes = g;
    }
    //--------------------------------------------------------------------------

    public void setAssocNos(Map<String, NoS> n) {
        assocNoS = n;
    }
    //--------------------------------------------------------------------------

    public void setNom(String n) {
        nom = n;
    }
    //--------------------------------------------------------------------------

    public void supprimeAction(String nomAction) {
        assocActions.remove(nomAction);
    }
    //--------------------------------------------------------------------------

    /**
     * Supprime <code>nomNos</code> de la liste des suivants de tous les NOS en
     * contenant un ou plusieurs
     *
     * @param nomNos nom du NOS à retirer
     */
    public void supprimeSuivants(String nomNos) {
        for (NoS n : assocNoS.values()) {
            if (n.getSuivants().contains(nomNos)) {
                n.removeSuivant(nomNos);
            }
        }
    }
    //--------------------------------------------------------------------------

    public void updateDom(NoS nodule) {
    }
    //--------------------------------------------------------------------------

    /**
     * Suppression d'un graphe NOS
     *
     * @param nomGraphe <code>String</code> nom du graphe NOS
     */
    public void supprimeGraphe(String nomGraphe) {
        // The graph's first NOS shares its name, so only that NOS is removed from the map. Other
        // NOS of the graph stay.
        assocNoS.remove(nomGraphe);
        Edi.nos().refreshListeNoS();
        Graphe g = assocGraphes.get(nomGraphe);
        // An unknown graph name makes g null here. A failed delete is only reported, and the map
        // is still updated.
        g.supprimeFichier();
        assocGraphes.remove(nomGraphe);
        Edi.nos().afficheBase();
    }

    // ------------------METHODES CONCERNANT LES MESSAGES-->----------------------
    /**
     * Création d'un message de nom <code>nom</code> dans la base courante
     *
     * @param nom <code>String</code> nom du message
     * @return <code>Message</code> message créé
     */
    public Message creeMessage(String nom) {
        Message m = new Message(nom);
        m.setBase(this);
        assocActions.put(m.getNom(), m);
        return m;
    }
    //--------------------------------------------------------------------------

    public boolean contientMessage(String n) {
        if (assocActions.containsKey(n)) {
            Action a = assocActions.get(n);
            return a instanceof Message;
        } else {
            return false;
        }
    }
    //--------------------------------------------------------------------------

    public Message getMessage(String n) {
        return (Message) assocActions.get(n);
    }
    // ------------------METHODES CONCERNANT LES MESSAGES-->----------------------

    /**
     * Convertit les actions de la base dans un format compatible avec NOS 2.0
     */
    public void convertitActionsEn20() {
        for (Action act : assocActions.values()) {
            act.convertitEn20();
        }
    }
    //--------------------------------------------------------------------------


}
//------------------------------------------------------------------------------
//------------------------------------------------------------------------------
