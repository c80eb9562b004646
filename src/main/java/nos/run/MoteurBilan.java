/*
 * Walks the NoS graph to draw up the bilan: each message, question or procedure reached stores its
 * first expected fact in the fact base and hands its other expected facts to the Bilan as
 * alternatives. Property tests go through detectePropriete, which marks one unseen value and
 * operator pair as pending. The next declenche or finit call records that pair in valeursReperees
 * and restarts the choices through relanceChoix. While the counts of spotted and fixed properties
 * differ, detecteValeur fixes one more property in valeurs and restarts again. When none of this
 * is left to do, finit calls bilan.termine.
 */
package nos.run;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nos.obj.Action;
import nos.obj.Edi;
import nos.obj.Message;
import nos.obj.NoS;
import nos.obj.Procedure;
import nos.obj.Question;

/**
 * Le MoteurBilan parcourt les NoS en dressant le bilan des faits attendus.
 */

public class MoteurBilan extends Moteur {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Must be set before an action has more than one expected fact, or before finit ends the run.
	 */
	private Bilan bilan;
	/**
	 * Fixed value and operator pairs for each property; ajouteValeur leaves a single pair for each
	 * property.
	 */
	private Map<String,List<List<String>>> valeurs = new HashMap<String,List<List<String>>>();
	/**
	 * Every pair spotted for each property, without duplicates.
	 */
	private Map<String,List<List<String>>> valeursReperees = new HashMap<String,List<List<String>>>();
	/**
	 * The one property spotted in the current run and not yet recorded. While it is non-null,
	 * detectePropriete spots nothing new.
	 */
	private String proprieteReperee = null;
	private List<String> valeurReperee;
	
	
	public MoteurBilan(NoS n,Contexte c) {
		super(n,c,null);
	}
	
	public Map<String, List<List<String>>> getValeurs() {
		return valeurs;
	}

	public void setValeurs(Map<String, List<List<String>>> valeurs) {
		this.valeurs = valeurs;
	}
	
	public Map<String, List<List<String>>> getValeursReperees() {
		return valeursReperees;
	}

	public void setValeursReperees(Map<String, List<List<String>>> v) {
		this.valeursReperees = v;
	}

	/**
	 * An action already marked by faitDejaRenvoyeDeProc adds no facts, but the run still
	 * continues; an unknown name returns without continuing.
	 */
	protected void afficher(String nomMess) {
		
		Message m = Edi.nos().getMessage(nomMess);
		if (m != null) {
			nomActionCourante = nomMess;
			if (!baseFaits.faitDejaRenvoyeDeProc(nomMess))
				this.enrichitBilan(m,m.formateFaitsAttendus());
			continueActions();
		}
	}
	
	protected void afficherTexte(String ch) {
		
		baseFaits.ajoute("afficher",ch);
		continueActions();
	}
	
	protected void loguer(String ch) {
		
		baseFaits.ajoute("loguer",ch);
		continueActions();
	}
	
	/**
	 * Swaps the last character of the history line for a full stop, so "a, b," becomes "a, b."; an
	 * empty line is returned unchanged.
	 */
	public String chaineResultat() {
		
		String s = baseFaits.ligneHistorique(this);
		if (s.length() > 0)
			s = s.substring(0,s.length()-1)+".";
		
		return s;
	}
	
	public String chaineResultatSansPoint() {
		
		String s = baseFaits.ligneHistorique(this);
		if (s.length() > 0)		
			s = s.substring(0,s.length()-1)+" ";
		
		return s;
	}
	
	protected void olddeclenche(NoS n) {
		
		if (proprieteReperee != null) {
			ajouteValeurReperee(proprieteReperee,valeurReperee);
			relanceChoix();
		} else {
			declencheVraiment(n);
		}
		
	}
	
	/**
	 * Order matters: a pending property is recorded first, then a spotted property that still
	 * lacks a fixed value gets one, and only after that is n entered. Example: with x spotted as
	 * ["3", ">"] and valeurs empty, the counts 1 and 0 differ, so detecteValeur runs instead of
	 * entering n.
	 */
	protected void declenche(NoS n) {
		
		if (proprieteReperee != null) {
			ajouteValeurReperee(proprieteReperee,valeurReperee);
			relanceChoix();
		} else
		if (!this.valeursReperees.isEmpty() && this.valeurs.size() != this.valeursReperees.size()) {
			detecteValeur();
		} else {
			declencheVraiment(n);
		}
		
	}
	
	/**
	 * n is put on the route and initialised before the check, so the bilan's final NoS shows in
	 * the route while its actions are skipped and the engine is suspended.
	 */
	private void declencheVraiment(NoS n) {
		
		baseFaits.ajouteParcours(n.getNom());
		init(n);
		
		//Indique que le traitement peut s'arrêter là
		if (bilan != null)
			if (bilan.getNomNosFinal() != null)
				if (bilan.getNomNosFinal().equals(n.getNom())) {
					bilan.suspend(this);
					return;
				}
		
		executeActions();
	}
	
	/**
	 * A fresh engine takes over the old ancestor and becomes this engine's ancestor, which adds
	 * one link to the chain; n then runs on this engine.
	 */
	protected void declencher(String nomNos) {
		
		NoS n = Edi.nos().getNoS(nomNos);
		if (n != null) {
			Moteur m = new MoteurBilan(this.nosCourant,this.contexte);
			m.setAncetre(getAncetre());
			this.setAncetre(m);
			declenche(n);
		}
	}
	
	protected void demander(String nomQuest) {
		
		Question ques = Edi.nos().getQuestion(nomQuest);
		if (ques != null) {
			nomActionCourante = nomQuest;
			if (!baseFaits.faitDejaRenvoyeDeProc(nomQuest))
				this.enrichitBilan(ques,ques.formateFaitsAttendus());
			
			continueActions();
		}
			
	}
	
	/**
	 * For each group, the first fact goes into the fact base under the action name, and each other
	 * fact goes to the Bilan as a one-fact alternative. Example: [[a, b, c]] stores a and hands
	 * over [b] and [c]; [[]] and [] each store the empty fact instead.
	 */
	private void enrichitBilan(Action act,List<List<String>> structureFaits) {
		
		List<List<String>> collecFaits = new ArrayList<List<String>>();
		List<String> faitsCourant = new ArrayList<String>();
		
		for (List<String> faits : structureFaits) {
		
			collecFaits = new ArrayList<List<String>>();
			faitsCourant = new ArrayList<String>();
			//On crée une collection à deux niveaux équivalente à la structure à un niveau
			for (String s : faits) {
				List<String> newCol = new ArrayList<String>();
				newCol.add(s);
				collecFaits.add(newCol);
			}
			
			if (collecFaits.size() > 0) {
				//Les premiers faits sont le courant
				faitsCourant = collecFaits.remove(0);
				//Les autres faits s'ajoutent au bilan
				for (List<String> colFaits : collecFaits) {
					bilan.ajouteBilan(this,act.getNom(),colFaits);
				}
			} else {
				faitsCourant.add("");
			}
			
			//On enrichit la base de faits de la structure
			for (String nomFait : faitsCourant) {
				baseFaits.ajoute(act.getNom(),nomFait);
			}
		
		}
		
		//Si aucune structure, alors on enrichit la base de faits d'un fait vide
		if (structureFaits.size() == 0)
			baseFaits.ajoute(act.getNom(),"");
		
	}
	
	
	private void oldEnrichitBilan(Action act,List<List<String>> structureFaits) {
		
		System.out.println("++structureFaits "+structureFaits);
		
		List<List<String>> collecFaits = new ArrayList<List<String>>();
		List<String> faitsCourant = new ArrayList<String>();
		//On crée une collection à deux niveaux, un fait par sous-collection
		for (List<String> faits : structureFaits) {
			for (String s : faits) {
				List<String> newCol = new ArrayList<String>();
				newCol.add(s);
				collecFaits.add(newCol);
			}
		}
		
		System.out.println("++collecFaits "+collecFaits);
		
		if (collecFaits.size() > 0) {
			//Les premiers faits sont le courant
			faitsCourant = collecFaits.remove(0);
			//Les autres faits s'ajoutent au bilan
			for (List<String> colFaits : collecFaits) {
				bilan.ajouteBilan(this,act.getNom(),colFaits);
				System.out.println("enrichitBilan "+colFaits);
			}
		} else {
			faitsCourant.add("");
		}
		
		//On enrichit la base de faits de la structure
		for (String nomFait : faitsCourant) {
			baseFaits.ajoute(act.getNom(),nomFait);
			System.out.println("ajouteFait "+nomFait);
		}
		
	}
	
	protected void evaluer(String nomProc) {
		
		Procedure proc = Edi.nos().getProc(nomProc);
		if (proc != null) {
			nomActionCourante = nomProc;
			if (!baseFaits.faitDejaRenvoyeDeProc(nomProc))
				this.enrichitBilan(proc,proc.formateFaitsAttendus());
			
			continueActions();
		}
			
	}
	
	/**
	 * The parameter plays no part in the expected facts.
	 */
	protected void evaluer(String nomProc,String par) {
		
		this.evaluer(nomProc);
	}
	
	/**
	 * Same precedence as declenche, so termine is reached only when nothing is pending and the
	 * counts of spotted and fixed properties are equal.
	 */
	protected void finit() {
		
		if (proprieteReperee != null) {
			ajouteValeurReperee(proprieteReperee,valeurReperee);
			relanceChoix();
		} else
		if (!this.valeursReperees.isEmpty() && this.valeurs.size() != this.valeursReperees.size()) {
			detecteValeur();
		} else {
			bilan.termine(this);
		}
			
	}
	
	/**
	 * Takes the first spotted property without a fixed value, in HashMap iteration order, fixes
	 * its first spotted pair and restarts; if no such property is found, it returns without
	 * restarting.
	 */
	private void detecteValeur() {

		for (String prop : this.valeursReperees.keySet()) {
			if (!this.valeurs.containsKey(prop)) {
				List<List<String>> coll = this.valeursReperees.get(prop);
				ajouteValeur(prop,coll.get(0));
				relanceChoix();
				return;
			}
		}
		
	}
	
	protected void oldfinit() {
		
		if (proprieteReperee == null) {
			bilan.termine(this);
		} else {
			relanceChoix();
		}
	}
		
	/**
	 * Only one new pair is remembered until it is recorded: the first unseen pair becomes pending
	 * and fails, and every later test fails at once. A spotted pair holds only once it is also
	 * fixed, compared with List.equals. Example: x, "3", ">" fails while new, fails while x has no
	 * fixed pair, then holds once valeurs has ["3", ">"] for x.
	 */
	public boolean detectePropriete(String p,String val,String op) {
		
		if (proprieteReperee != null) {
			return false;
		}
		
		List<String> coll = new ArrayList<String>();
		coll.add(val);
		coll.add(op);
		
		if (!this.valeursReperees.containsKey(p)) {
			proprieteReperee = p;
			valeurReperee = coll;
			return false;
		}
		
		if (!this.valeursReperees.get(p).contains(coll)) {
			proprieteReperee = p;
			valeurReperee = coll;
			return false;
		}
		
		if (!this.valeurs.containsKey(p)) {
			return false;
		}
		
		return this.valeurs.get(p).contains(coll);
		
	}
	
	public Bilan getBilan() {
		return bilan;
	}

	public void setBilan(Bilan bilan) {
		this.bilan = bilan;
	}


	public void oldremplitValeurs() {
		
		ajouteValeurReperee(proprieteReperee,valeurReperee);
		if (proprieteReperee != null)
			ajouteValeur(proprieteReperee,valeurReperee);
		proprieteReperee = null;
		assocChoix = new HashMap<NoS,Integer>();
		suiteDeclenche();
	}
	
	/**
	 * Dropping assocChoix lets suiteDeclenche choose the next NoS afresh with the updated values.
	 */
	public void relanceChoix() {

		proprieteReperee = null;
		assocChoix = new HashMap<NoS,Integer>();
		suiteDeclenche();
	}

	
	public void ajouteValeurReperee(String v,List<String> col) {
		
		if (valeursReperees.containsKey(v)) {
			List<List<String>> c = valeursReperees.get(v);
			if (!c.contains(col))
				c.add(col);
			valeursReperees.replace(v,c);
		} else {
			List<List<String>> c = new ArrayList<List<String>>();
			c.add(col);
			valeursReperees.put(v,c);
		}
	}
	
	
	/**
	 * v always ends with col as its only fixed pair. When v already has pairs and the operator is
	 * not "=", the values are parsed with Integer.valueOf, so a non-numeric value throws
	 * NumberFormatException.
	 */
	public void ajouteValeur(String v,List<String> col) {
		
		List<List<String>> c = new ArrayList<List<String>>();
		c.add(col);
		//Si l'opérateur est "=", la valeur est forcément unique
		if (col.get(1).equals("=")) {
			valeurs.put(v,c);
		} else if (valeurs.containsKey(v)) {
			Boolean remplacer = false;
			Boolean oublier = false;
			for (List<String> l : valeurs.get(v)) {
				if (Integer.valueOf(l.get(0)) < Integer.valueOf(col.get(0))) {
					if (l.get(1).equals(col.get(1))) {
						//On garde la plus petite valeur
						if (l.get(1).equals("<") || l.get(1).equals("<="))
							oublier = true;
						//On garde la plus grande valeur
						if (l.get(1).equals(">"))
							remplacer = true;
					}
					//On a défini peu avant une valeur différente, il y a solution entre
					if (l.get(1).equals("<>") && (col.get(1).equals(">") || col.get(1).equals(">=")))
						remplacer = true;
				}
				if (Integer.valueOf(l.get(0)) > Integer.valueOf(col.get(0))) {
					if (l.get(1).equals(col.get(1))) {
						//On prend la nouvelle plus petite valeur
						if (col.get(1).equals("<") || col.get(1).equals("<="))
							remplacer = true;
						if (col.get(1).equals(">"))
							oublier = true;
					}
					//On a défini peu avant une valeur différente, il y a solution entre
					if (col.get(1).equals("<>") && (l.get(1).equals(">") || l.get(1).equals(">=")))
						oublier = true;
				}
			}
			if (remplacer) {
			}
			if (!oublier && !remplacer) {
			}
			valeurs.replace(v,c);
		} else {
			valeurs.put(v,c);
		}
		
	}
	
	/**
	 * Builds the opposite of the pending pair, so ["5", ">"] gives ["5", "<="], and an unknown
	 * operator gives "". The opposite pair is spotted and reported to the Bilan for exploration,
	 * unless the property already has a fixed "=" pair, in which case the pending property is
	 * dropped.
	 */
	private void calculeAntiValeur() {
		
		String opContraire = "";
		
		String val = valeurReperee.get(0);
		String op = valeurReperee.get(1);
		
		if (op.equals(">")) {
			opContraire = "<=";
		} else if (op.equals(">=")) {
			opContraire = "<";
		} else if (op.equals("<")) {
			opContraire = ">=";
		} else if (op.equals("<=")) {
			opContraire = ">";
		} else if (op.equals("=")) {
			opContraire = "<>";
		} else if (op.equals("<>")) {
			opContraire = "=";
		}
		
		List<String> coll = new ArrayList<String>();
		coll.add(val);
		coll.add(opContraire);
		
		if (!valeurs.containsKey(proprieteReperee)) {
			ajouteValeurReperee(proprieteReperee,coll);
			bilan.ajouteExplorationValeur(this,proprieteReperee,coll);
			return;
		}
		
		for (List<String> l : valeurs.get(proprieteReperee)) {
			//On n'ajoute rien si l'opérateur "=" a déjà été défini : c'est suffisant pour la phase d'exploration
			if (l.get(1).equals("=")) {
				proprieteReperee = null;
				return;
			}
		}
		
		ajouteValeurReperee(proprieteReperee,coll);
		bilan.ajouteExplorationValeur(this,proprieteReperee,coll);
		
	}
		
}
