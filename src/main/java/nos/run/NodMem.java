/*
 * A node of a memory graph: its rules string holds the choices taken from it, and assocNosSuivants
 * maps each target name to its successor node. A new choice is appended with a "; " separator only
 * when its text is not already present as a substring, and it registers its node under that node's
 * name. tousLesNodMemSuivants walks these links to list every reachable node.
 */
package nos.run;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nos.obj.NoS;

import org.apache.commons.lang.StringUtils;

/**
  *  Le NodMem correspond à un nod mémoire, tel que le calcul peut être restitué au travers du graphe.
  */

public class NodMem extends NoS {
	
	private static final long serialVersionUID = 1L;
	
	private Map<String,NodMem> assocNosSuivants = new HashMap<String,NodMem>();
	
	public NodMem(String s) {
		super(s);
	}
	
	public NodMem() {}

	private void ajouteBaseNodsSuivants(NodMem nod) {
		
		assocNosSuivants.put(nod.getNom(),nod);
	}
	
	public boolean choixExisteDeja(String propriete) {
		
		//On recherche "si: <propriété>"
		String chaine = "si: "+propriete;
		if (getRegles().indexOf(chaine) == -1)
			return false;
		else
			return true;
	}
	
	public void ajouteChoixSiNecessaire(String chaine,NodMem nod) {
		
		if (StringUtils.isEmpty(getRegles())) {
			setRegles(chaine);
			ajouteBaseNodsSuivants(nod);
		} else {
			if (getRegles().indexOf(chaine) == -1) {
				setRegles(getRegles()+"; "+chaine);
				ajouteBaseNodsSuivants(nod);
			}
		}
	}
	
	/**
	 * Rebuilds the rules split on ";". Each segment that mentions "si: " plus the property is
	 * replaced, and the successor named by that segment's last word is dropped, so a segment
	 * ending in n2 removes n2. Every kept segment gets a trailing ";".
	 */
	public void remplaceChoix(String propriete,String chaine,NodMem nod) {
		
		//On recherche "si: <propriété>"
		String s = "si: "+propriete;
		String regles = "";
		String[] l = getRegles().split(";");
		for (String elem : l) {
			if (elem.contains(s)) {
				regles += chaine+";";
				ajouteBaseNodsSuivants(nod);
				//Retire le nod mémoire devenu inaccessible
				String[] mots = elem.split(" ");
				String ancienNod = mots[mots.length-1];
				assocNosSuivants.remove(ancienNod);
			} else {
				regles += elem+";";
			}
		}
		
		setRegles(regles);
		
	}
	
	public NodMem nodSuivantDeNom(String nomNos) {
		
		return assocNosSuivants.get(nomNos);
	}
	
	/**
	 * If the rule is already present, this returns the successor registered under s, which is null
	 * if none was registered; otherwise the new node is linked and returned.
	 */
	public NodMem creeNodMemSiNecessaire(String chaine, String s) {
		
		NodMem nod = new NodMem(s);
		if (StringUtils.isEmpty(getRegles())) {
			setRegles(chaine);
			ajouteBaseNodsSuivants(nod);
		} else {
			if (getRegles().indexOf(chaine) != -1) {
				return nodSuivantDeNom(s);
			}
			else {
				setRegles(getRegles()+"; "+chaine);
				ajouteBaseNodsSuivants(nod);
			}
		}
		
		return nod;
	}

	public List<NodMem> tousLesNodMemSuivants() {
		
		Set<NodMem> ens = tousLesNodMemSuivants(new HashSet<NodMem>());
		
		List<NodMem> l = new ArrayList<NodMem>(ens);
		l.remove(this);
		l.add(0,this);
		
		return l;
	}
	
	/**
	 * A node is explored only when adding it to the set succeeds, so cycles end; the public caller
	 * then moves this node to the front.
	 */
	private Set<NodMem> tousLesNodMemSuivants(Set<NodMem> baluchon) {
		
		Set<NodMem> ens = new HashSet<NodMem>();
		ens.add(this);
		ens.addAll(baluchon);
		
		for (NodMem courant : assocNosSuivants.values()) {
			if (ens.add(courant)) ens.addAll(courant.tousLesNodMemSuivants(ens));
		}
		
		return ens;
	}
	
}
