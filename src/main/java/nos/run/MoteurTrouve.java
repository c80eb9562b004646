/*
 * Replays a memory graph of NodMem nodes against a given fact base. Each node's rules pick
 * successors by name from that node's own links, and the engine keeps walking on the same fact
 * base until no choice remains; at that point finit does nothing.
 */
package nos.run;

import javax.swing.JOptionPane;

import nos.obj.Edi;
import nos.obj.NoS;

/**
 * Le MoteurTrouve implémente une sémantique particulière pour la résolution de problèmes.
 */

public class MoteurTrouve extends Moteur {

	private static final long serialVersionUID = 1L;

	public MoteurTrouve(NodMem n) {
		super(n,null,null);
	}

	/**
	 * An empty parameter counts as priority 0; any other value must parse as an integer.
	 */
	protected void aller(String nomNos,String par) {
		
		if (par.length() == 0) par = "0";
		
		NodMem n = ((NodMem)nosCourant).nodSuivantDeNom(nomNos);
		
		assocChoix.put(n,new Integer(par));
	}
	
	public void declencheAvec(Memoire mem) {
		
		baseFaits = mem;
	
		baseFaits.ajouteParcours(nosCourant.getNom());
		
		continueActions();
	}
	
	public String retour() {
		
		return getNoS().getNom();
	}
	
	protected void siAlorsAller(String f,String nomNos,String par) {
		
		if (par.length() == 0) par = "0";
		
		boolean b = false;
		try {
			b = baseFaits.evalueFormule(f);
		} catch (NoSException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(Edi.nos().fen(),"Anomalie dans l'évaluation de la formule.");
		}
		// If the formula fails to evaluate, b stays false, so no successor is chosen.
		if (b) {
			NodMem n = ((NodMem)nosCourant).nodSuivantDeNom(nomNos);
			assocChoix.put(n,new Integer(par));
		}
	}
	
	protected void suiteDeclenche() {
		
		if (nosCourant.getRegles().length() > 0) {
			executeChoix(nosCourant.getRegles());
		}
		
		NoS suivant = choixSuivant();
		if (suivant != null) {
			init(suivant);
			declencheAvec(this.baseFaits);
		} else finit();
	}
	
	protected void finit() {
		
	}
	
}
