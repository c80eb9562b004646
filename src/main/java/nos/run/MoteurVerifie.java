/*
 * Checks a NoS instead of running it: every action is visited in turn, and each name that does not
 * resolve to a known message, question, procedure or NoS is reported in a dialog. Jumps are
 * collected with their lowest priority. Outside the ControleNoS context, each chosen NoS is then
 * checked by a new engine that shares the same fact base.
 */
package nos.run;

import javax.swing.JOptionPane;

import nos.obj.Edi;
import nos.obj.Message;
import nos.obj.NoS;
import nos.obj.Procedure;
import nos.obj.Question;
import nos.utils.ToolNos;

/**
 * Le MoteurVerifie implémente une sémantique particulière de vérification, voir la méthode de controle du NoS dans l'EDI du NoS
 */

public class MoteurVerifie extends Moteur {

	private static final long serialVersionUID = 1L;

	//Version d'une sémantique de vérification
	
	public MoteurVerifie(NoS n) {
		super(n,null,null);
	}
	
	public MoteurVerifie(NoS n,Contexte c) {
		super(n,c,null);
	}
	
	/**
	 * Only checks that the name exists; nothing is shown or stored.
	 */
	protected void afficher(String s) {
		
		Message m = Edi.nos().getMessage(s);
		if (m == null)
			JOptionPane.showMessageDialog(Edi.nos().fen(),"Nos <"+nosCourant.getNom()+"> : le message <"+s+"> n'est pas répertoriée...");
	}
	
	protected void afficherTexte(String s) {
		//Rien à faire
	}
	
	protected void loguer(String s) {
		//Rien à faire : executeActionSuivante continue déjà
	}
	
	protected void ajouter(String chaine) {
		//Rien à faire : executeActionSuivante continue déjà
	}
	
	/**
	 * Keeps the smallest priority seen for each target, so 5 followed by 2 leaves 2; an empty
	 * parameter counts as 0, and any other value must parse as an integer.
	 */
	protected void aller(String nomNos,String par) {
		
		if (nomNos == null || nomNos.isEmpty()) {
			objetIntrouvable("nos");
			return;
		}
		
		if (par.length() == 0) par = "0";
		
		NoS n = Edi.nos().getNoS(nomNos);
		if (n == null)
			JOptionPane.showMessageDialog(Edi.nos().fen(),"Nos <"+nosCourant.getNom()+"> : le nos <"+nomNos+"> est inconnu...");
		else {
			if (assocChoix.containsKey(n)) {
				if (assocChoix.get(n).compareTo(new Integer(par)) > 0)
					assocChoix.put(n,new Integer(par));
			} else {
				assocChoix.put(n,new Integer(par));
			}
		}
	}
	
	protected void declencher(String s) {
		
		NoS n = Edi.nos().getNoS(s);
		if (n == null)
			JOptionPane.showMessageDialog(Edi.nos().fen(),"Nos <"+nosCourant.getNom()+"> : le nos <"+s+"> est inconnu...");
	}
	
	protected void demander(String s) {
		
		Question q = Edi.nos().getQuestion(s);
		if (q == null)
			JOptionPane.showMessageDialog(Edi.nos().fen(),"Nos <"+nosCourant.getNom()+"> : la question <"+s+"> n'est pas répertoriée...");
	}
	
	protected void evaluer(String chaine) {
		
		Procedure p = Edi.nos().getProc(chaine);
		if (p == null)
			JOptionPane.showMessageDialog(Edi.nos().fen(),"Nos <"+nosCourant.getNom()+"> : la procédure <"+chaine+"> n'est pas répertoriée...");
	}
	
	protected void evaluer(String chaine,String par) {
		
		if (chaine == null || chaine.isEmpty()) {
			objetIntrouvable("procédure");
			return;
		}
		
		Procedure p = Edi.nos().getProc(chaine);
		if (p == null)
			JOptionPane.showMessageDialog(Edi.nos().fen(),"Nos <"+nosCourant.getNom()+"> : la procédure <"+chaine+"> n'est pas répertoriée...");
	}
	
	/**
	 * Used when a name is missing altogether rather than unknown.
	 */
	protected void objetIntrouvable(String chaine) {
		
		JOptionPane.showMessageDialog(Edi.nos().fen(),"Nos <"+nosCourant.getNom()+"> : "+chaine+" introuvable, vérifiez la syntaxe...");
	}
	
	/**
	 * Continuing after every action, whatever it did, is what makes each action get checked.
	 */
	protected void executeActionSuivante() {
		
		//Toutes les actions sont parcourues à la suite
		
		super.executeActionSuivante();
		continueActions();
	}
	
	/**
	 * The formula is not evaluated, so every conditional target is registered and all branches get
	 * checked.
	 */
	protected void siAlorsAller(String f,String nomNos,String par) {
		
		if (nomNos == null || nomNos.isEmpty()) {
			objetIntrouvable("nos");
			return;
		}
		
		if (par.length() == 0) par = "0";
		
		NoS n = Edi.nos().getNoS(nomNos);
		if (n == null)
			JOptionPane.showMessageDialog(Edi.nos().fen(),"Nos <"+nosCourant.getNom()+"> : le nos <"+nomNos+"> est inconnu...");
		else {
			if (assocChoix.containsKey(n)) {
				if (assocChoix.get(n).compareTo(new Integer(par)) > 0)
					assocChoix.put(n,new Integer(par));
			} else {
				assocChoix.put(n,new Integer(par));
			}
		}
	}
	
	protected void suiteDeclenche() {
		
		//Retire les commentaires
		String regles = ToolNos.retireCommentaires(nosCourant.getRegles());
		
		if (regles.length() > 0) {
			executeChoix(regles);
		}
		
		//Hors contrôle d'un NoS isolé, on vérifie aussi les NoS choisis
		if (contexte != Moteur.Contexte.ControleNoS)
			for (NoS n : assocChoix.keySet()) {
				// These children use the one-argument constructor, so their context is null and
				// they go on to check their own choices as well.
				MoteurVerifie m = new MoteurVerifie(n);
				m.declencheAvec(baseFaits);
			}
	}
	
}
