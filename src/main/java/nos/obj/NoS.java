/*
 * Models one node of a graph of named nodes, holding action and rule text, a screen position
 * written "x@y", the names of its successor nodes and a collapse flag. Successor names are
 * resolved through the base's name map, so the recursive walks can gather every reachable node,
 * and the display variant stops below collapsed nodes. Runs are handed to Moteur, through
 * declencheGraphe or declencheAvec, and expected facts are listed through MoteurAction. update and
 * updateNos write text back into the DOM node given by setNode, so setNode must be called before
 * either of them.
 */
package nos.obj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlTransient;

import nos.run.Memoire;
import nos.run.Moteur;
import nos.run.MoteurAction;
import nos.utils.ToolNos;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// ------------------------------------------------------
public class NoS implements Serializable {
// ------------------------------------------------------

	private static final long serialVersionUID = 1L;
	private String nom = "";
	private String actions = "";
	private String regles = "";
	private String commentaires = "";
	private Node nodeDom;
	private Base base;
	/**
	 * Written as "x@y", for example "200@20", which getPosX reads as 200 and getPosY as 20; a part
	 * that is not an integer makes new Integer throw NumberFormatException.
	 */
	private String pos;
	/**
	 * Holds successor names rather than objects, so every traversal looks each name up in
	 * base.getAssocNos(), and base must be set before walking.
	 */
	private List<String> listeSuivantsVue;  // liste pour xml
	/**
	 * When true, tousLesNoSSuivantsAafficher does not descend below this node, and
	 * parentsAffichesDans never reports it as a parent.
	 */
	private Boolean raccourci = false;


//	  ---------------------
	  public NoS(String nomNos) {
//	  ---------------------
		  nom = nomNos;
		  // Only this constructor creates the successor list and sets a position.
		  listeSuivantsVue = new ArrayList<String>();
		  // The default position places the node at x=200, y=20.
		  setPosition("200@20");
		  
	  }

	  /**
	   * Leaves listeSuivantsVue and pos null, so they must be set before addSuivant, the position
	   * getters or any traversal are used.
	   */
	  public NoS() {

	  }
	  

//	  ---------------------
	  public void addSuivant(String nomNos) {
//	  ---------------------
		  listeSuivantsVue.add(nomNos);
		  
	  }
	  
//	  ----------------------
	  public void removeSuivant(String nomNos) {
//	  ----------------------
		  listeSuivantsVue.remove(nomNos);
		  
	  }

//	  ----------------------------
	  public void declencheGraphe() {
//	  ----------------------------	  
		Moteur moteur = new Moteur(this, Moteur.Contexte.Lancement, Moteur.ModeExecutionProc.Execute);
		// A fresh Memoire for each launch, so no facts carry over from an earlier run.
		Memoire mem = new Memoire();
		moteur.declencheAvec(mem);
	
	  }
	  	
	//		  ----------------------
	  @XmlTransient
	  public String getActions() {
	//	  ----------------------
	  		return actions;
		  
	  }
	
	//		  ----------------------
	  @XmlTransient
	  public Base getBase() {
	//	  ----------------------
		  
		  return base;
		  
	  }
	//	  ----------------------
	  @XmlTransient
	  public String getCommentaires() {
	//	  ----------------------
		 
		  return commentaires;
		  
	  }
	
	//	  ----------------------
	  public String getNom() {
	//	  ----------------------
		  
		  return nom;
		  
	  }
	
	//	  ----------------------
	  @XmlTransient
	  public String getPosition() {
	//	  ----------------------
		  
		  return pos;
		  
	  }

	  
	//	  ----------------------
	  @XmlTransient
	  public int getPosX() {
	//	  ----------------------
		  
		  return new Integer(pos.split("@")[0]);
		  
	  }

	  
	//	  ----------------------
	  @XmlTransient
	  public int getPosY() {
	//	  ----------------------
		  
		  return new Integer(pos.split("@")[1]);
		  
	  }

	//		  ----------------------
	  @XmlTransient
	  public Boolean getRaccourci() {
	//	  ----------------------
		  
		  return raccourci;
		  
	  }
	
	//	  ----------------------
	  @XmlTransient
	  public String getRegles() {
	//	  ----------------------
		  
		  return regles;
		  
	  }

	//	  ----------------------
	  @XmlTransient
	  public List<String> getSuivants() {
	//	  ----------------------

		  return listeSuivantsVue;
	  }


//	  ----------------------
	public Set<NoS> parentsAffichesDans(Set<NoS> autres) {
 //	  ----------------------
		Set<NoS> parents = new HashSet<NoS>();
		for (NoS n : autres) {
			// A node counts as a displayed parent only if it names this node as a successor and is
			// not collapsed, because a collapsed node hides its successors.
			if (n.getSuivants().contains(nom) && !n.getRaccourci()) {
				parents.add(n);
			}
		}
		return parents;
	}

	//	  ----------------------
	public void raccourcitTousLesSuivants() {
		//	  ----------------------
		List<NoS> liste = tousLesNoSSuivants();
		// Removing this node leaves its own flag unchanged, so only its descendants are collapsed.
		liste.remove(this);
		for (NoS n : liste) {
			// Leaves have nothing to hide, so their flag stays as it is.
			if (!n.getSuivants().isEmpty()) 
				n.setRaccourci(true);
		}
	}

	//	  ----------------------
	public void rallongeTousLesSuivants() {
 //	  ----------------------
	for (NoS n : tousLesNoSSuivants())
		n.setRaccourci(false);
	}

	//  ---------------------
  public void setActions(String texte) {
//  ---------------------
	  actions = texte;
	  
  }
  
//	  ---------------------
  public void setBase(Base nouvelleBase) {
//	  ---------------------
	  base = nouvelleBase;
	  
  }
  
//	  ---------------------
  public void setCommentaires(String texte) {
//	  ---------------------
	  commentaires = texte;
	  
  }
  
  
// ------------------------------
public void setNode(Node node) {
// ------------------------------

	nodeDom = node;
	
}

//	  ---------------------
  public void setNom(String nouveauNom) {
//	  ---------------------
	  nom = nouveauNom;
	  
  }

//	  ---------------------
  public void setPos(String nouvellePos) {
//	  ---------------------
	  pos = nouvellePos;
	  
  }

//	  ----------------------
public void setPosition(String position) {
//	  ----------------------

	pos = position;
	
}

//	  ---------------------
  public void setRaccourci(Boolean nouveauRaccourci) {
//	  ---------------------
	  raccourci = nouveauRaccourci;
	  
  }
  
  //	  ---------------------
  public void setRegles(String texte) {
  //	  ---------------------
	  regles = texte;
	  
  }


// ------------------------------------------------------------
public List<String> tousLesFaitsAttendus() {
// ------------------------------------------------------------	

	List<String> liste = new ArrayList<String>();
	Collection<List<String>> listeFaits = new ArrayList<List<String>>();
	MoteurAction moteur = new MoteurAction(this);
	// Actions must run before descriptionFaitsAttendus is read, since the description comes from
	// the engine after execution.
	moteur.executeActions();

	listeFaits = moteur.descriptionFaitsAttendus().values();
	// Flattens the per-key lists into one list; a fact listed under several keys appears once for
	// each.
	for (List<String> l : listeFaits) {
		liste.addAll(l);
	}
	
	return liste;
}


//	  ----------------------
	public Set<NoS> tousLesNoSSuivants(Set<NoS> baluchon) {
//	  ----------------------
		Set<NoS> ens = new HashSet<NoS>();
		// The result always holds this node and every node already visited, and it is passed down
		// so that each recursive call can see what has been reached.
		ens.add(this);
		ens.addAll(baluchon);
		for (String nom : listeSuivantsVue) {
			NoS courant = base.getAssocNos().get(nom);
			// add returns false for a node already in the set, which stops recursion on cycles;
			// for A->B->A, the walk from A adds B, recurses with {A,B}, finds A present and
			// returns {A,B}.
			if (ens.add(courant)) {
				ens.addAll(courant.tousLesNoSSuivants(ens));
			}
		}
		return ens;
	}

// ------------------------------  
public List<NoS> tousLesNoSSuivants() {
// ------------------------------
	Set<NoS> ens = tousLesNoSSuivants(new HashSet<NoS>());
	// A HashSet has no order, so the list is rebuilt and this node is moved to the front
	// explicitly.
	List<NoS> l = new ArrayList<NoS>(ens);
	l.remove(this);
	// le NoS courant figure toujours en première place dans la liste 
	l.add(0, this);           
	return l;
}

//	  ----------------------
	public Set<NoS> tousLesNoSSuivantsAafficher(Set<NoS> baluchon) {
//	  ----------------------
		Set<NoS> ens = new HashSet<NoS>();
		ens.add(this);
		ens.addAll(baluchon);
		// A collapsed node still appears itself; its successors appear only if they can be reached
		// through another path that is not collapsed.
		if (!raccourci) {
			for (String nom : listeSuivantsVue) {
				NoS courant = base.getAssocNos().get(nom);
				if (ens.add(courant)) {
					ens.addAll(courant.tousLesNoSSuivantsAafficher(ens));
				}
			}
		}
		return ens;
	}

// ------------------------------------------------------------
public Map<String,List<String>> tousLesProcsEtFaitsAttendus(String nomAction) {
// ------------------------------------------------------------	
	
		MoteurAction moteur = new MoteurAction(this);
		moteur.executeActions();
		// actionTerminale treats an empty map as a node with no expected facts.
		return moteur.descriptionFaitsAttendus();
	}


	// ----------------------------
  public void update() {
  // ----------------------------
	  
	  
	  NodeList nl = nodeDom.getChildNodes();
	
	// Relies on the DOM node's children at indexes 1 and 3 being the holders of the actions and
	// rules text, in that order.
	ToolNos.setTextContent(nl.item(1), actions);
	ToolNos.setTextContent(nl.item(3), regles);
	  System.out.println("Update sur Nos");
  }

// ----------------------------
public void updateNos() {
// ----------------------------


	nodeDom.getAttributes().getNamedItem("position").setNodeValue(pos);


}


	// ---------------------------------------------------------------------------------------------------------
	public void declencheAvec(Memoire faits, Moteur ancetre, Moteur cible, Moteur.Contexte contexte, Moteur.ModeExecutionProc mode, String log) {
	// ---------------------------------------------------------------------------------------------------------

		Moteur m = new Moteur(this, contexte, mode);
		// Ancestor, target and log are set on the engine before declencheAvec starts the run.
		m.setAncetre(ancetre);
		m.setCible(cible);
		m.setLog(log);
		m.declencheAvec(faits);
	}
	
	// ----------------------------------------------
	public String getTypeAction() {
	// ----------------------------------------------
		
		List<List<String>> st = ToolNos.asStructureSyntaxe(actions) ;
		if (st.isEmpty()) return "";
		// The first token of the first parsed entry is the action type, for example "afficher:".
		return st.get(0).get(0);
		
	}

	//	----------------------------------------------
	public boolean contientUneActionAfficher() {
	//	----------------------------------------------
		List<List<String>> st = ToolNos.asStructureSyntaxe(actions) ;

		// More than one top-level entry means the actions are not a single display action.
		if (st.size() > 1) return false;
		
		// With no entries getTypeAction returns "", so the result is true only for exactly one
		// entry whose type is "afficher:".
		return getTypeAction().equals("afficher:");
		
	}

	//	----------------------------------------------	
	public String getNomPremiereAction() {
	//	----------------------------------------------	

		List<List<String>> st = ToolNos.asStructureSyntaxe(actions) ;
		
		if (st.isEmpty()) return "";

		// The name is the second token; for ["afficher:", "x"] the result is "x", and an entry
		// with fewer than two tokens gives "".
		if (st.get(0).isEmpty() || (st.get(0).size() == 1)) return "";
		return st.get(0).get(1);
	}

	//	----------------------------------------------
	public String getTypePremiereAction() {
	//	----------------------------------------------	
		List<List<String>> st = ToolNos.asStructureSyntaxe(actions) ;
		
		if (st.isEmpty()) return "";
		
		// Gives the same result as getTypeAction.
		return st.get(0).get(0);
	}

	//	----------------------------------------------
	public boolean actionTerminale() {
	//	----------------------------------------------

		return tousLesProcsEtFaitsAttendus(getNomPremiereAction()).size() == 0;
	}
}
