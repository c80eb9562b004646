package nos.run;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import nos.obj.Edi;
import nos.obj.NoS;
import nos.utils.ToolNos;

import org.apache.commons.lang.SerializationUtils;

/**
 * mémoire contenant, et, sous forme d'AST, les faits déduits par le système.
 * */

@XmlRootElement
public class Memoire implements Serializable{

    private static final long serialVersionUID = 1L;
	private List<NodMem> listeObjets = new ArrayList<>();							/* la liste des AST correspondants à chacun des objets rencontrés lors d'une déduction*/
    private List<String> parcours = new ArrayList<>();         /* la liste des NoS demandés durant une déduction par le Systeme Expert.*/
    private List<List<String>> historique = new ArrayList<>();				// la liste des faits déduits lors d'une déduction. (actions/faits)
    private Histo historiqueFaits = new Histo();
    private String procCourante; /* le nom de l'action courante pour les déclenchements*/
    private MoteurBilan moteurBilan;	      /* cette propriété contient le moteur de déduction associé .
    													 cette propriété nous sert à stocker le moteur appelé, pour pourvoir  exécuter les bilans et foncitons ensuite*/

    /**
     * cree la mémoire propre au moteur de déduction. la mémoire du système expert contenant les faits déduits.
     */
    public Memoire() {
    	// Starts historiqueFaits with an empty list of known facts; ajouteHisto adds a FaitRenvoye
    	// to it for every pair.
    	historiqueFaits.setFaitsconnus(new ArrayList<FaitRenvoye>());
    }


    /**
     * ajoute un fait et les faits résultants dans l'AST de la mémoire selon une propriété.
     *
     * @param elem le fait à ajouter à la mémoire( son objet et sa propriété.)
     */
    public void ajoute(String elem) {
        String[] tab = null;
        String[] tabProps = null;
        String[] tabFaits = null;
        NodMem n = null;
        NodMem dernier = null;
        // elem is "obj.prop1.prop2 value". For "voiture.couleur rouge", tab is ["voiture.couleur",
        // "rouge"] and tabProps is ["voiture", "couleur"].
        tab = elem.split(" ");              // on récupère un tableau avec à l'index 0 l'objet.propriété et à l'index 1 l'élément à ajouter.

        // Only a string made of spaces gives an empty array. An empty string still yields one
        // empty object name.
        if (tab.length == 0) {
            return;
        } else {
            tabProps = tab[0].split("\\.");      // à l'index 0 l'objet du fait, et à l'index suivant, la propriété.
        }
        int i;
        // A known object is reused, so every fact about the same object extends one tree.
        if (contientObjet(tabProps[0])) { 	     /*récupère le premier objet du fait à ajouter*/
            n = getObjet(tabProps[0]);
        } else {    // l'objet n'est pas encore connu : on le crée dans la liste des objets
            n = new NodMem(tabProps[0]);
            ajouteObjet(n);
        }

        // Goes down the property path one node per segment, creating missing nodes with the rule
        // "si: p alorsAller: p".
        for (i = 1; tabProps.length > i; i++) {		// une propriété du fait commence à l'index 1 de son tableau.

            n = n.creeNodMemSiNecessaire("si: " + tabProps[i] + " alorsAller: " + tabProps[i], tabProps[i]);
        }
        // With no property, i stays 1 and the object name serves as the property.
        String propriete = i == 1 ? tabProps[0] : tabProps[i - 1]; 					// si le fait ne contient que l'objet, i aura pour valeur 1.

        if (tab.length > 1) {        // si le fait contient une valeur à ajouter
            // A typed property keeps its value as a plain leaf node named after the value.
            if (Edi.nos().contientProprieteTypee(tab[0])) {
                String valeurTypee = tab[1];
                dernier = new NodMem(valeurTypee);
            } else {
                // Any other value is a dotted reference. It is resolved by running MoteurTrouve
                // from the referenced object with a fresh memory holding each segment. If that
                // object is absent, dernier stays null and nothing is attached.
                tabFaits = tab[1].split("\\.");
                NodMem nodVal = getObjet(tabFaits[0]);
                if (nodVal != null) {
                    MoteurTrouve moteur = new MoteurTrouve(nodVal);
                    Memoire m = new Memoire();
                    for (String s : tabFaits) {
                        m.ajoute("", s);
                    }
                    moteur.declencheAvec(m);
                    dernier = (NodMem) moteur.getNoS();
                }

            }
        } else if (tabProps.length > 1) {
            // With no value, the leaf is named after the last property.
            dernier = new NodMem(propriete);
        }
        if (dernier != null) {
            if (tabProps.length > 1) {
                // A choice already present for this property goes through remplaceChoix instead of
                // being added a second time.
                if (n.choixExisteDeja(propriete)) {
                    n.remplaceChoix(propriete, "si: " + propriete + " alorsAller: " + dernier.getNom(), dernier);
                } else {
                    n.ajouteChoixSiNecessaire("si: " + propriete + " alorsAller: " + dernier.getNom(), dernier);
                }
            } else {
                // An object-only fact gets an unconditional "aller:" rule.
                n.ajouteChoixSiNecessaire("aller: " + dernier.getNom(), dernier);
            }
        }

    }


    public void ajoute(String nomAction, String nomFait) {
    	// The value is normalised first. Double quotes are kept only for "afficher", whose text is
    	// displayed, and a null action is treated like any other non-afficher action.
    	nomFait = ToolNos.traiteValeur(nomFait);
        if (nomAction == null || !nomAction.equals("afficher")) { 	/* si nomAction n'est pas afficher, c'est que nomFait contient un fait à conclure, on le désigne entre doubles quots dans le ou les noeux.*/
            nomFait = ToolNos.retireDoublesQuotes(nomFait);			// cette méthode ne change rien à la chaine si ce n'étaient pas des doubles quots.
        }
        // The pair is recorded in the history before the fact enters the tree.
        ajouteHisto(nomAction, nomFait);
        ajoute(nomFait);
    }

    /**
     * ajoute un fait renvoyé par un nos à la base de fait géré par le système,
     *
     * @param nomFait le nom du fait à ajouter à la base de fait du système expert.
     */
    public void ajouteFait(String nomFait) {
        // Uses the action last set by ajouteProc. Before that call the action is null, and
        // getFaits, getListeHistorique and ligneHistorique() leave such entries out.
        ajoute(procCourante, nomFait);
    }

    /**
     * ajoute une entrée dans l'historique des appels aux NoS par le système.
     * @param nomAction  est le nom de l'action ayant renvoyé le fait.
     * @param nomFait est le libellé de la nature du fait renvoyé par le NoS.
     */
    private void ajouteHisto(String nomAction, String nomFait) {
        // Each pair is kept twice, as a two-element list in historique and as a FaitRenvoye in
        // historiqueFaits.
        List<String> ent = new ArrayList<>();
        ent.add(nomAction);
        ent.add(nomFait);
        historique.add(ent);
        FaitRenvoye f = new FaitRenvoye();
        f.setAction(nomAction);
        f.setFait(nomFait);
        historiqueFaits.ajoute(f);
    }

    /**
     * ajoute un objet tet ses propriétés dans la base des objets déduits par le système expert.
     *
     * @param n le noeud déduit par le système expert.
     */
    private void ajouteObjet(NodMem n) {
        listeObjets.add(n);
    }

    /**
     * ajoute un nom de NoS dans la structure du parcours des NoS par le système.
     *
     * @param nom le nom du NoS.
     */
    public void ajouteParcours(String nom) {
        parcours.add(nom);
    }

    /**
     * ajoute l'action courante dans la mémoire du système en cours de déclenchement.
     *
     * @param nomActionCourante le nom de l'action en cours.
     */
    public void ajouteProc(String nomActionCourante) {
        procCourante = nomActionCourante;
    }

    /**
     * renvoie le résultat courant évalué lors de l'analyse SYntaxique d'une expression logique
     *
     * @param nouveauRes le résultat courant de l'évaluation d'une sous expression
     * @param ancienRes  le résultat précédent de l'évaluation globale d'une expression
     * @param contexte   le contexte de l'évaluation( ET ou OU pour l'évaluation de la sous-expression en cours)
     * @return le résultat final de l'évaluation syntaxique de la sous-expression en cours.
     */
    private boolean ajouteResultat(boolean nouveauRes, boolean ancienRes, String contexte) {
        // An empty context means this is the first operand. Any context other than ET or OU gives
        // false.
        if (contexte.length() == 0) {
            return nouveauRes;
        } else if (contexte.equals("ET")) {
            return ancienRes && nouveauRes;
        } else if (contexte.equals("OU")) {
            return ancienRes || nouveauRes;
        }
        return false;
    }

    /**
     * compare deux chaines de caractères via un opérateur.
     *
     * @param res l'opérande de gauche
     * @param op  l'opérateur de comparaison
     * @param res2 l'opérande de droite
     * @return true si la comparaison est vérifiée, false sinon
     */
    private boolean compareOperateur(String res, String op, String res2) {
        // Both operands are compared as integers only when both parse; otherwise every operator
        // compares the strings by character order. For example "9" < "10" is true as numbers, but
        // "9a" < "10a" is false as strings.
        Integer entier1 = 0;
        Integer entier2 = 0;
        try {
            entier1 = Integer.parseInt(res);
            entier2 = Integer.parseInt(res2);
        } catch (NumberFormatException e) {
            if (op.equals("=")) {
                return res.equals(res2);
            } else if (op.equals("<>")) {
                return !res.equals(res2);
            } else if (op.equals(">")) {
                return res.compareTo(res2) > 0;
            } else if (op.equals(">=")) {
                return res.compareTo(res2) >= 0;
            } else if (op.equals("<")) {
                return res.compareTo(res2) < 0;
            } else if (op.equals("<=")) {
                return res.compareTo(res2) <= 0;
            }
        }
        if (op.equals("=")) {
            // Integer values are compared with intValue() because == on two Integer objects
            // compares references, which can differ for equal values outside the small cached
            // range.
            return entier1.intValue() == entier2.intValue();
        } else if (op.equals("<>")) {
            return entier1.intValue() != entier2.intValue();
        } else if (op.equals(">")) {
            return entier1 > entier2;
        } else if (op.equals(">=")) {
            return entier1 >= entier2;
        } else if (op.equals("<")) {
            return entier1 < entier2;
        } else if (op.equals("<=")) {
            return entier1 <= entier2;
        }
        // An operator outside = <> > >= < <= gives false on both the numeric and the string path.
        return false;
    }

    private boolean contientDansParcours(String s) {

        return parcours.contains(s);
    }


    /**
     * efectue une recherche dansl a liste des objets déduits par le système expert, selon leur nom.
     *
     * @param s le nom de l'obet recherché.
     * @return true si l'objet figure dans la liste des objets déduits par le système expert .
     */
    public boolean contientObjet(String s) {
        for (NodMem n : listeObjets) {
            if (n.getNom().equals(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * GENERATEUR: duplique la mémoire du système en cours.
     *
     * @return une copie de la mémoire du système.
     */
    public Memoire duplique() {
        // The object trees are copied together, so a fact added to the copy leaves this memory
        // as it is. The path and history are re-added entry by entry. procCourante and
        // moteurBilan are not carried over.
        Memoire copie = new Memoire();
        for (NodMem n : (List<NodMem>) SerializationUtils.clone((Serializable) listeObjets)) {
            copie.ajouteObjet(n);
        }
        for (String s : parcours) {
            copie.ajouteParcours(s);
        }
        for (List<String> e : historique) {
            copie.ajouteHisto(e.get(0), e.get(1));
        }
        return copie;
    }

    /**
     * cette fonction calcule l'emplacement de la prochaine parenthèse fermante.
     *
     * @param l l'expression à analyser
     * @param i la position de la parenthèse ouvrante
     * @return la position de la parenthèse fermante attendue
     */
    private int elemDans(List<String> l, int i) {
        // Returns the index of the ")" that closes the "(" at i, counting nested pairs. For ["(",
        // "a", "(", "b", ")", ")"] and i = 0 it returns 5. It returns 0 when no closing
        // parenthesis is found.
        int index = i + 1;
        int nbPar = 1;
        if (l.get(index) == ")") {
            return 0;
        }
        while (index < l.size()) {
            if (l.get(index).equals(")")) {
                if (nbPar == 1) {
                    return index;
                }
                nbPar--;
            }
            if (l.get(index).equals("(")) {
                nbPar++;
            }
            index++;
        }
        return 0;
    }

    /**
     * cette méthode teste une expression logique en tenant des parenthèses.
     *
     * @param l une liste dont chauqe élément peut être une parenthèse, une proposition ou un mot.
     * @return le résultat de l'analyse de l'expressions.
     * @throws NoSException si l'expression est mal formée.
     */
    private boolean evalueElem(List<String> l) throws NoSException {
        // Reads term, operator, term, and so on. All operators at one level must be the same,
        // either all ET or all OU, so "a ET b OU c" throws while "(a ET b) OU c" works. NON must
        // be directly followed by "(". Terms are combined from left to right, and every
        // proposition is evaluated with no short-circuit.
        boolean resultat = false;
        String boucle = "";
        String element;
        boolean resTemp;
        int fin;
        ArrayList<Object> listeMotsCles = Collections.list(new StringTokenizer("OU ET NON ) ("));
        int compteur = 0;
        element = l.get(compteur);
        if (listeMotsCles.contains(element)) {
            if (element.equals("(")) {
                fin = elemDans(l, compteur);
                resultat = ajouteResultat(evalueElem(l.subList(compteur + 1, fin)), resultat, boucle);
                // compteur is left on the closing parenthesis, so the loop below steps on to the
                // next operator.
                compteur = fin;
            }
            if (element.equals("NON")) {
                compteur++;
                if (!l.get(compteur).equals("(")) {
                    throw new NoSException();
                }
                fin = elemDans(l, compteur);
                resultat = ajouteResultat(!evalueElem(l.subList(compteur + 1, fin)), resultat, boucle);
                compteur = fin;
            }
        } else {
            resTemp = evalueProposition(element);
            resultat = ajouteResultat(resTemp, resultat, boucle);
        }

        // Each pass takes one operator and then one operand. Two operands in a row throw
        // NoSException.
        while (compteur < l.size() - 1) {
            compteur++;
            element = l.get(compteur);
            if (element.equals("OU") || element.equals("ET")) {

                if (element.equals("OU") && boucle.length() == 0) {
                    boucle = "OU";
                }
                if (element.equals("ET") && boucle.length() == 0) {
                    boucle = "ET";
                }
                if (element.equals("OU") && boucle.equals("ET")) {
                    throw new NoSException();
                }
                if (element.equals("ET") && boucle.equals("OU")) {
                    throw new NoSException();
                }
            } else {
                throw new NoSException();
            }
            compteur++;
            element = l.get(compteur);
            if (listeMotsCles.contains(element)) {
                if (element.equals("(")) {
                    fin = elemDans(l, compteur);
                    resultat = ajouteResultat(evalueElem(l.subList(compteur + 1, fin)), resultat, boucle);
                    compteur = fin;
                }
                if (element.equals("NON")) {
                    compteur++;
                    if (l.get(compteur).equals("(")) {
                        fin = elemDans(l, compteur);
                        resultat = ajouteResultat(!evalueElem(l.subList(compteur + 1, fin)), resultat, boucle);
                        compteur = fin;
                    } else {
                        throw new NoSException();
                    }
                }
            } else {
                resTemp = evalueProposition(element);
                resultat = ajouteResultat(resTemp, resultat, boucle);
            }
        }

        return resultat;
    }

    /**
     * cette méthode permet d'évaluer booléennement une chaine de caractères. car géré via des parenthèses.
     *
     * @param f la formule à traiter
     */
    public boolean evalueFormule(String f) throws NoSException {
        // evalueElem receives the token list as regrouped by regroupeProposition.
        List<String> l = ToolNos.asArrayOfFormules(f);
        return evalueElem(ToolNos.regroupeProposition(l));
    }

    /**
     * cette méthode évalue une proposition qui peut contenir des objets composés ou non ainsi que des opérateurs de comparaison <,>,<>,=
     *
     * @param s la chaine à tester
     * @return true si la proposition est valide, false sinon.
     * @throws NoSException si la proposition est mal formée.
     */
    private boolean evalueProposition(String s) throws NoSException {
    	// Accepts three shapes. One token "obj.prop" checks that the resolved value is the last
    	// segment. Two tokens "obj.prop inconnu" checks the value is unknown. Three tokens "left
    	// op right" compares the two sides. Four or more tokens throw.
    	String[] tabFaits;
        String op="";
        String res2;
        String[] tabChaine = s.split(" ");
        // on méga divise les formules en trois cas.
        if (tabChaine.length == 2) { // le cas où la proposition manque d'éléments ( un seul argument

            // "inconnu" is true as soon as the object is absent. If the object is known,
            // evaluation falls through to the code below with op still empty.
            if (tabChaine[1].equals("inconnu")){
            	tabFaits = tabChaine[0].split("\\.");
            	if (!contientObjet(tabFaits[0])) return true;

            }else
            	throw new NoSException();     // si le deuxiemlement n'est pas le mot clef inconnu, une exception doit être levée.

        }
        if (tabChaine.length==3) {

            op = tabChaine[1];
            ArrayList<Object> listeOp = Collections.list(new StringTokenizer("= > < >= <= <>"));
            if (!listeOp.contains(op)) throw new NoSException();


        }
    	if (tabChaine.length > 3) { // on lève une exception si la formule possède trop d'éléments
    		throw new NoSException();
    	    }                       // on évalue la formule. son côté gauche doit toujours exister
            tabFaits = tabChaine[0].split("\\.");  // on distingue le côté gauche de la formule
            if (!contientObjet(tabFaits[0])) {                // on cherche si l'objet fait partie des objets du système
            	// op is only set for three tokens, so the tabChaine[2] access is guarded by
            	// op.equals("="). An unknown object satisfies only the form `= ""`.
            	if (op.equals("=") && tabChaine[2].equals("\"\"")) return true;
            	else return false;

            } else {
            	String res = evalueFait(tabFaits);

	            // In the "inconnu" case for a known object, the result is true only if the
	            // resolved value equals one of the path's segments.
	            if (tabChaine.length == 2) {   // vérification du type second opérande
	                if (Arrays.asList(tabFaits).contains(res)) {
	                    return true;
	                } else {
	                    return false;
	                }
	            }
		        if (tabChaine.length == 1) {
		        	return res.equals(tabFaits[tabFaits.length - 1]);
		        }
		        // A right side without a dot is a literal. A dotted right side is resolved like
		        // the left side, and it is false if its object is absent.
		        tabFaits = tabChaine[2].split("\\.");
		        if (tabFaits.length == 1) {
		            res2 = tabFaits[0];
		        } else {              // gestion de la propriété de l'objet en composé pour le 2eme opérande
		            if (!contientObjet(tabFaits[0])) {
		                return false;
		            }
		            res2 = evalueFait(tabFaits);
		        }
		        if (op.equals("=") && res2.equals("\"\"")) {
		            tabFaits = tabChaine[0].split("\\.");
		            if (Arrays.asList(tabFaits).contains(res) && Edi.nos().contientProprieteTypee(tabChaine[0])) {
		            	return true;
		            }
		        }
		        // When a bilan engine is attached it decides the comparison, and compareOperateur
		        // is never reached.
		        if (moteurBilan != null) {
			           return moteurBilan.detectePropriete(tabChaine[0], res2, op);
		        }
		        /* on compare la valeur de la propriété de l'objet avec l'opérande de droite*/
		        return compareOperateur(res, op, res2);
            }
    }

    /**
     * ancienne évaluation d'une relation gauche, droite, en passant par le parcours de la mémoire résultante.
     *
     * @param s la chaine contenant la relation à évaluer gauche, droite.
     * @return résultat de la relation.
     * @throws NoSException si la relation est mal formée.
     */
    private boolean oldEvalueProposition(String s) throws NoSException {
        String[] tabChaine = s.split(" ");
        if (tabChaine.length == 2 || tabChaine.length > 3) {
            throw new NoSException();
        }
        String[] tabFaits = tabChaine[0].split("\\.");
        if (!contientObjet(tabFaits[0])) {
            return false;
        }
        MoteurTrouve mt = new MoteurTrouve(getObjet(tabFaits[0]));
        Memoire m = new Memoire();
        for (String st : tabFaits) {
            m.ajoute("", st);
        }
        mt.declencheAvec(m);
        String res = mt.retour();
        if (res.equals("age")) {
            System.out.println(res);
        }
        if (tabChaine.length == 1) {
            return mt.getBaseFaits().contientDansParcours(tabFaits[tabFaits.length - 1]);
        }
        tabFaits = tabChaine[2].split("\\.");
        String res2;
        if (tabFaits.length == 1) {
            res2 = tabFaits[0];
        } else {
            if (!contientObjet(tabFaits[0])) {
                return false;
            }
            MoteurTrouve mt2 = new MoteurTrouve(getObjet(tabFaits[0]));
            Memoire m2 = new Memoire();
            for (String st : tabFaits) {
                m2.ajoute("", st);
            }
            mt2.declencheAvec(m2);
            res2 = mt2.retour();
        }
        String op = tabChaine[1];
        ArrayList<Object> listeOp = Collections.list(new StringTokenizer("= > < >= <= <>"));
        if (!listeOp.contains(op)) {
            throw new NoSException();
        }
        return compareOperateur(res, op, res2);
    }

    /**
     * lance la résolution d'une propriété d'un objet passé en param.
     *
     * @param tabFaits le tableau contenant l'objet et ses propriétés.
     * @return une chaine avec la valeur de la propriété passée en param
     */
    public String evalueFait(String[] tabFaits) {
        // The object must be in memory, which callers check with contientObjet first. Each path
        // segment becomes a fact with an empty action in a fresh memory that drives MoteurTrouve.
        MoteurTrouve mt = new MoteurTrouve(getObjet(tabFaits[0]));
        Memoire m = new Memoire();
        for (String st : tabFaits) {
            m.ajoute("", st);
        }
        mt.declencheAvec(m);
        return mt.retour();
    }

    /**
     * Recherche dans l'historique des faits déjà soumis par les actions pour connaitre si l'action nomAction a déjà été déclenchée.
     *
     * @param nomAction le nom de l'action dont on veut savoir si elle a déjà été déclenchée.
     * @return true si l'action à déjà été déclenchée par le système ( donc est dans l'historique), false sinon.
     */
    public boolean faitDejaRenvoyeDeProc(String nomAction) {
        // Entries with a null action are skipped, so a null nomAction always gives false.
        for (List<String> l : historique) {
            if (l.get(0) != null) {
                if (l.get(0).equals(nomAction)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * renvoie la liste des faits de l'historique, sans ceux de l'action afficher,
     * en remplaçant les underscores par des espaces.
     *
     * @return la liste des faits déduits par le système.
     */
    public List<String> getFaits() {
        // Leaves out null and "afficher" actions, so only concluded facts are listed.
        List<String> l = new ArrayList<>();
        for (List<String> e : historique) {
            if (e.get(0) != null && !e.get(0).equals("afficher")) {
                String fait = e.get(1);
                fait = fait.replaceAll("_", " ");
                l.add(fait);
            }
        }
        return l;
    }

    /**
     * renvoie la liste des paires faits/actions demandées par le Système Expert.
     *
     * @return l'historique des faits déduits par le système sous forme de couples de faits à actions.
     */
    public List<String> getListeHistorique() {
        // For example ("ask", "couleur_rouge") becomes "couleur rouge <- ask".
        List<String> l = new ArrayList<>();
        for (List<String> e : historique) {
            if (e.get(0) != null && !e.get(0).equals("afficher")) {
                String fait = e.get(1);
                fait = fait.replaceAll("_", " ");
                l.add(fait + " <- " + e.get(0));
            }
        }
        return l;
    }

    /**
     * recherche  d'un objet particulier dans la base de données des objets du système. NoS
     *
     * @param ch le nom d' l'objet recherché
     * @return l'objet lorsqu'il a été trouvé, ou null sinon.
     */
    private NodMem getObjet(String ch) {
        for (NodMem n : listeObjets) {
            if (n.getNom().equals(ch)) {
                return n;
            }
        }
        return null;
    }

    /**
     * GETTEUR
     *
     * @return la liste des noms des NoS parcourus par le système.
     */
    @XmlElement
    public List<String> getParcours() {
        return parcours;
    }

    @XmlElement
    public String getHistorique() {
        return ligneHistorique();
    }

    @XmlElement
    public List<NodMem> getListeObjets() {
        return listeObjets;
    }

    /**
     * GETTEUR: Renvoie l'historique des couples action-fait.
     *
     * @return la liste de l'historique des faits et actions demandés par le SYstéme.
     */
    public List<List<String>> getHisto() {
        return historique;
    }

	public Histo getHistoriqueFaits() {
		 return historiqueFaits;
	}
    /**
     * SETTEUR.
     *
     * @param histo la chaine de l'historique au format action(fait),action(fait) terminée par un point.
     */
    public void setHistorique(String histo){
        // An empty string restores nothing. Otherwise the last character is dropped whatever it
        // is. Entries are split on every comma, and the fact runs from the first "(" to the
        // character before the last one. For "a(x),b(y)." the result is (a, x) and (b, y).
        // Entries whose action reads "null" are not restored.
        if (histo.isEmpty()) return;
        histo = histo.substring(0, histo.length() - 1);
        String[] tabChaine = histo.split(",");
        for (String e : tabChaine) {
            String action = e.substring(0, e.indexOf("("));
            String fait = e.substring(e.indexOf("(") + 1, e.length() - 1);
            if (!action.equals("null")){
                ajouteHisto(action, fait);
            }
        }

    }

    /**
     * formate l'historique en associant à chaque action le fait qu'elle a renvoyé.
     *
     * @return la ligne de l'historique au format action(fait),action(fait) terminée par un point.
     */
    public String ligneHistorique() {
        // Null actions are left out, and the trailing comma becomes a period. An empty history
        // gives "".
        String ligne = "";
        for (List<String> e : historique) {
            if (e.get(0) != null) {
                ligne = ligne + e.get(0) + "(";
                ligne = ligne + e.get(1) + ")";
                ligne = ligne + ",";
            }
        }
        if (ligne.length() > 0) {
            ligne = ligne.substring(0, ligne.length() - 1) + ".";
        }
        return ligne;
    }

    /**
     * GENERATEUR: formate l'historique de la mmoire pour lui rajouter les valeurs possibles retenues pour les propriété d'un objet dans un bilan
     *
     * @return la ligne de l'historique prête à l'affichage.
     */
    public String ligneHistorique(MoteurBilan moteur) {
        // Unlike the other form, null actions appear as "null(" and the trailing comma is kept.
        // When the fact's first word is a key of the bilan's values, each stored pair is written
        // as "key second first)", every pair with its own closing parenthesis.
        String ligne = "";
        for (List<String> e : historique) {
            ligne = ligne + e.get(0) + "(";
            String[] tab = e.get(1).split(" ");
            if (tab.length == 0) {
                ligne = ligne + ")";
            } else if (moteur.getValeurs().containsKey(tab[0])) {
                for (List<String> l : moteur.getValeurs().get(tab[0])) {
                    ligne = ligne + tab[0] + " " + l.get(1) + " " + l.get(0) + ")";
                }
            } else {
                ligne = ligne + e.get(1) + ")";
            }
            ligne = ligne + ',';
        }
        return ligne;
    }

    /**
     * renvoie une chaine prête à l'affichage contenant la Ligne des parcours de noeux dans la mémoire
     */
    public String ligneParcours() {
        // For ["a", "b"] this gives "a, b."; an empty path gives "".
        String s = "";
        for (String nomNos : parcours) {
            s = s + nomNos + ", ";
        }
        if (!s.isEmpty()) {
            s = s.substring(0, s.length() - 2) + ".";
        }
        return s;
    }


    /**
     * ancienne évaluation d'une relation gauche, droite.
     *
     * @param s la chaine contenant la relation à évaluer gauche, droite.
     * @return résultat de la relation ou true si la relation est un seul objet trouvé.
     * @throws NoSException si la relation est mal formée.
     */
    private boolean oldevalueProposition(String s) throws NoSException {
        String[] tabChaine = s.split(" ");
        if (tabChaine.length == 2 || tabChaine.length > 3) {
            throw new NoSException();
        }
        String[] tabFaits = tabChaine[0].split("\\.");
        if (tabFaits.length == 1) {
            return (contientObjet(tabFaits[0]));
        } else {
            if (!contientObjet(tabFaits[0])) {
                return false;
            } else {
                MoteurTrouve mt = new MoteurTrouve(getObjet(tabFaits[0]));
                Memoire m = new Memoire();
                for (String st : tabFaits) {
                    m.ajoute("", st);
                }
                mt.declencheAvec(m);
                String res = mt.retour();
                if (tabChaine.length == 1) {
                    return res.equals(tabFaits[tabFaits.length - 1]);
                } else {
                    tabFaits = tabChaine[2].split("\\.");
                    String res2 = "";
                    if (tabFaits.length == 1) {
                        res2 = tabFaits[0];
                    } else {
                        if (!contientObjet(tabFaits[0])) {
                            return false;
                        } else {
                            MoteurTrouve mt2 = new MoteurTrouve(getObjet(tabFaits[0]));
                            Memoire m2 = new Memoire();
                            for (String st : tabFaits) {
                                m2.ajoute("", st);
                            }
                            mt2.declencheAvec(m2);
                            res2 = mt2.retour();
                        }
                    }
                    String op = tabChaine[1];
                    ArrayList<Object> listeOp = Collections.list(new StringTokenizer("= > < >= <= <>"));
                    if (!listeOp.contains(op)) {
                        throw new NoSException();
                    }
                    return compareOperateur(res, op, res2);
                }
            }
        }
    }

    /**
     * teste l'évaluation booléenne d'une formule et affiche si elle donne le résultat attendu.
     *
     * @param f la chaine à tester
     * @param b le booléen qui doit être retourné par l'évaluation de la chaine
     * @return true si le booléen obtenu lors du test de la chaine est égal au booléen attendu
     */
    public boolean testeFormule(String f, boolean b) {
        // A malformed formula fails the test, whatever result was expected.
        boolean res = false;
        try {
            res = this.evalueFormule(f);
        } catch (NoSException e) {
            e.printStackTrace();
            return false;
        }
        if (res == b) {
            System.out.println("<" + f + "> donne " + res + "  ==> OK");
            return true;
        } else {
            System.out.println("<" + f + "> donne " + res + "  ==> KO");
            return false;
        }
    }

    /**
     * realise un moteur de déduction du système expert trouveValeur pour calculer une valeur composée
     *
     * @param ch la chaine contenant la valeur composée à résoudre
     * @return le résultat de la résolution sous forme de chaine.
     */
    public String valeur(String ch) {
        // Returns "" when the object is not in memory.
        String[] tabFaits = ch.split("\\.");
        NodMem n = getObjet(tabFaits[0]); /* on cherche l'objet dans la mémoire*/
        if (n == null) {
            return "";
        }
        MoteurTrouve moteur = new MoteurTrouve(n);
        Memoire m = new Memoire();
        for (String s : tabFaits) {
            m.ajoute("", s);
        }
        moteur.declencheAvec(m);
        return moteur.retour();
    }

    /**
     * SUPPRESSEUR: retire le dernier élément inséré dans le parcours correspondant au dernier NoS déclenché
     */
    public void retireDernierNos() {
        // The path must not be empty, or remove(-1) throws IndexOutOfBoundsException.
        parcours.remove(parcours.size() - 1);
    }

    /**
     * SUPPRESSEUR: retire le dernier couple action-fait dans l'historique
     */
    public void retireDerniersFaits() {
        // Only historique loses its last pair; historiqueFaits is left unchanged. When that pair's
        // fact is non-empty, the objects are built again from the facts that remain, so an object
        // that the fact only extended keeps its earlier facts and the other objects stay.
        if (historique.size() > 0) {
            List<String> l = historique.get(historique.size() - 1);
            historique.remove(historique.size() - 1);
            if (listeObjets.size() > 0 && !l.get(1).isEmpty()) {
                listeObjets.clear();
                for (List<String> e : historique) ajoute(e.get(1));
            }
        }
    }

    public void affiche() {
        for (NodMem n : listeObjets) {
            System.out.println("Objet: " + n.getNom());
            for (NoS n2 : n.tousLesNodMemSuivants()) {
                System.out.println("NodMem: " + n2.getNom() + " règles: " + n2.getRegles());
            }
        }
    }

    /**
     * The engine is kept out of the XML form.
     */
    @XmlTransient
    public MoteurBilan getMoteurBilan() {
        return moteurBilan;
    }

    /**
     * Once set, every evalueProposition comparison is delegated to this engine.
     */
    public void setMoteurBilan(MoteurBilan m) {
        this.moteurBilan = m;
    }

}
