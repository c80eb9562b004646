package nos.run;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import nos.obj.Edi;
import nos.obj.NoS;
import nos.utils.ToolNos;

//------------------------------------------------------
public class Bilan {
//------------------------------------------------------

	// ---------------------------------------------------------------------
	// Attributs
	// ---------------------------------------------------------------------
	
	
	   private List<MoteurBilan> cheminsExplores = new ArrayList<MoteurBilan>();
	   /**
	    * Pending paths are taken first-in, first-out by continueExploration().
	    */
	   private List<MoteurBilan> cheminsAExplorer = new ArrayList<MoteurBilan>();
	   private String nomNosInitial;
	   /**
	    * Null means explore until every path is exhausted; lance(n, butoir) sets it to stop at
	    * that NoS.
	    */
	   private String nomNosFinal = null;
	   private List<Map<String, List<List<String>>>> listeCibles;
	   
	   
	// ---------------------------------------------------------------------
	// Méthodes publiques
	// ---------------------------------------------------------------------
	   
	    
		//------------------------------------------------------
		public void ajouteExplorationValeur(MoteurBilan c, String v, List<String> col) {
		// On crée un nouveau MoteurBilan à partir de c et on le stocke
		// dans cheminsAExplorer pour y continuer l'exploration
		//------------------------------------------------------

			MoteurBilan doublon = new MoteurBilan(Edi.nos().getNoS(nomNosInitial), c.contexte);
			doublon.setBilan(this);

			// The copied memory stays tied to c while the copy is assembled and is re-pointed to
			// doublon only at the end, so the new path owns it.
			Memoire mem = c.getBaseFaits().duplique();
			mem.setMoteurBilan(c);
			doublon.setBaseFaits(mem);
			
			doublon.setAncetre(c.getAncetre());           
	 		
			HashMap<String, List<List<String>>> dupliqueValeurs = new HashMap<String, List<List<String>>>();
			// putAll copies only the outer map. The List values are shared with c, so changing
			// them in place affects both paths.
			dupliqueValeurs.putAll(c.getValeurs());
			doublon.setValeurs(dupliqueValeurs);			
			
			HashMap<String, List<List<String>>> dupliqueValeursReperees = new HashMap<String, List<List<String>>>();
			dupliqueValeursReperees.putAll(c.getValeursReperees());
			doublon.setValeursReperees(dupliqueValeursReperees);			
			
			doublon.ajouteValeur(v, col);

			doublon.getBaseFaits().setMoteurBilan(doublon);


			cheminsAExplorer.add(doublon);
			
		}			

		//------------------------------------------------------
		private void ajouteExplorationValeur(MoteurBilan c, Map<String, List<List<String>>> v) {
		// On crée un nouveau MoteurBilan à partir de c et on le stocke
		// dans cheminsAExplorer pour y continuer l'exploration
		//------------------------------------------------------

			// il n'y a pas de nouvelles valeurs à ajouter
			
			MoteurBilan doublon = new MoteurBilan(Edi.nos().getNoS(nomNosInitial), c.contexte);
			doublon.setBilan(this);
			
			// Starts from an empty memory rather than from c's facts. v is used as given, without
			// a copy.
			Memoire mem = new Memoire();

			mem.setMoteurBilan(c);
			doublon.setBaseFaits(mem);

			doublon.setAncetre(c.getAncetre());           
	 		
			doublon.setValeurs(v);			
			
			HashMap<String, List<List<String>>> dupliqueValeursReperees = new HashMap<String, List<List<String>>>();
			dupliqueValeursReperees.putAll(c.getValeursReperees());
			doublon.setValeursReperees(dupliqueValeursReperees);			
			
			doublon.getBaseFaits().setMoteurBilan(doublon);

			cheminsAExplorer.add(doublon);

		}			


		// ------------------------------------------------------
		public void ajouteBilan(MoteurBilan c, String nomProc, List<String> collecFaits) {
		// ------------------------------------------------------
			// On crée un nouveau MoteurBilan à partir de c et on le stocke
			// dans cheminsAExplorer pour y continuer l'exploration
		// ------------------------------------------------------
			
			MoteurBilan doublon = new MoteurBilan(c.getNoS(), c.contexte);
			doublon.setBilan(this);

			doublon.setActionsAFaire(c.getActionsAFaire());
			
			doublon.setBaseFaits(c.getBaseFaits().duplique());

			doublon.setNomActionCourante(c.getNomActionCourante());           
			
			doublon.setAncetre(c.getAncetre());           
	 		
			HashMap<String, List<List<String>>> dupliqueValeurs = new HashMap<String, List<List<String>>>();
			dupliqueValeurs.putAll(c.getValeurs());
			doublon.setValeurs(dupliqueValeurs);			

			// On fixe les valeurs réperées d'un bilan dans la continuation de parcours
			// comme pour un "ajouteExploration", de telle sorte que les valeurs réperées
			// du bilan ancêtre ("nomNosInitial") puissent bien être reperées
			HashMap<String, List<List<String>>> dupliqueValeursReperees = new HashMap<String, List<List<String>>>();
			dupliqueValeursReperees.putAll(c.getValeursReperees());
			doublon.setValeursReperees(dupliqueValeursReperees);			

			// Each collected fact is recorded under nomProc before the memory is handed to
			// doublon.
			for (String nomFait : collecFaits)
				doublon.getBaseFaits().ajoute(nomProc,nomFait);
			doublon.getBaseFaits().setMoteurBilan(doublon);


			cheminsAExplorer.add(doublon);

			
		}
		
		// ------------------------------------------------------
		private void continueExploration() {
		// ------------------------------------------------------
			
			if (cheminsAExplorer.size() > 0) {
					// Runs one path at a time. termine() and suspend() both call back here, and
					// that is how the queue drains.
					cheminsAExplorer.remove(0).declenche(Edi.nos().getNoS(nomNosInitial));
			}
			 
		}


		// ---------------------------------------------------------------------
		// Consultation
		// ---------------------------------------------------------------------

		//------------------------------------------------------
		public SortedSet<String> crdu() { 
		// construction du "Compte-Rendu de l'Utilisation de la connaissance"
		//------------------------------------------------------
			SortedSet<String> crdu = new TreeSet<String>();
			
			// The TreeSet sorts the results and keeps identical results from different paths only
			// once.
			for (MoteurBilan c : cheminsExplores) {
				
	
					crdu.add(c.chaineResultat());
				
			}
					
			return crdu;
			
		}
		

		
		//------------------------------------------------------
		public void lance(NoS n) {
		//------------------------------------------------------
			
			nomNosInitial = n.getNom();
			MoteurBilan c = new MoteurBilan(n, Moteur.Contexte.Bilan);
			c.setBilan(this);
			Memoire mem = new Memoire();
			mem.setMoteurBilan(c);
			c.declencheAvec(mem);
			
		}

		
		//------------------------------------------------------
		public void lance(NoS n, NoS nosButoir) {
		//------------------------------------------------------

			nomNosInitial = n.getNom();
			nomNosFinal = nosButoir.getNom();
			Memoire mem = new Memoire();
			MoteurBilan c = new MoteurBilan(n, Moteur.Contexte.Bilan);
			c.setBilan(this);
			// When the start is the butoir, the path is recorded with an empty memory and nothing
			// is run.
			if (n.equals(nosButoir)) {     
		// 	cas où le NoS initial est le butoir, l'itération s'arrête immédiatement
				c.setBaseFaits(mem);
				ajouteCheminsExplores(c);
			}
			else {
				c.declencheAvec(mem);
			}
		}
		
		
		//------------------------------------------------------
		private void ajouteCheminsExplores(MoteurBilan c) {
		//------------------------------------------------------
			
			cheminsExplores.add(c);
			
		}

		// ---------------------------------------------------------------------
		// Requêtes
		// ---------------------------------------------------------------------

		//------------------------------------------------------
		public String resultat() {
		//------------------------------------------------------
			String res = "";
			
			for (String s : crdu() ) {
				res += s+"\n";
			}
			return res;
			
		}
		
		//------------------------------------------------------
		public void termine(MoteurBilan c) {
		//------------------------------------------------------
			
			if (nomNosFinal == null) {             // cas où l'on continue le Bilan jusqu'à ce que l'on ait
			// épuisé toutes les possibilités d'exploration. Dans le cas où nomNosFinal != null l'itération
			// s'était déjà interrompue, cette opération ne sert donc à rien
				cheminsExplores.add(c);      // on ajoute le dernier chemin exploré dans cheminsExplores

				// Only a path that spotted values can spawn further explorations.
				if (!c.getValeursReperees().isEmpty()) {
					detecteExplorations (c);        // nouvelle exploration ?
				}
				
			}

			// Called even when nomNosFinal is set, so pending paths are still run.
			continueExploration();
		}

		//------------------------------------------------------
		private void detecteExplorations (MoteurBilan c) {
		//------------------------------------------------------
		// Recherche des valeurs qui n'ont pas encore été explorées et les memorise
		//------------------------------------------------------

//			construction de la liste des objets repérés							
		
			listeCibles = new ArrayList<Map<String, List<List<String>>>>();
				
			// Builds every combination of one object per property. When A (a1, a2) is visited
			// before B (b1, b2), the combinations are {A:a1,B:b1}, {A:a2,B:b1}, {A:a1,B:b2} and
			// {A:a2,B:b2}.
			for (Map.Entry<String, List<List<String>>> e : c.getValeursReperees().entrySet()) {

					// Pour chaque association prop-objet, on doit vérifier que tous les objets
					// du singleton ont bien été explorés...
					
					for (List<String> l : e.getValue()) {
						
						
						List<List<String>> col = new ArrayList<List<String>>();
						col.add(l);
						
						// initialisation de la liste des cibles
						if (listeCibles.isEmpty ()) {
							Map<String, List<List<String>>> valeursCible = new HashMap<String, List<List<String>>>();
							valeursCible.put(e.getKey(), col);
							listeCibles.add(valeursCible);
							continue;
						}
						
						
						// si aucune cible n'est encore définie pour la propriété courante
						if (!listeCiblesContientProp(e.getKey())) {
						// alors on les affecte toutes à cette cible
						   
							for (Map<String, List<List<String>>> v : listeCibles) {
								// The first object of a new property is put into every existing
								// combination in place.
								v.put(e.getKey(), col);
							}

							continue;
						}
						
						// liste des enregistrements utilisés pour la propriété courante
						ArrayList<Map<String, List<List<String>>>> ciblesEtendues = new ArrayList<Map<String, List<List<String>>>>();
						
						// On recopie les enregistrements existants que l'on étend par la proriete-objet courante
						for (Map<String, List<List<String>>> v : listeCibles) {

							// Only the combinations holding the property's first object are copied, so
							// each combination of the other properties gets the current object once.
							if (!v.get(e.getKey()).contains(e.getValue().get(0))) continue;

							// Cas où il s'agit d'étendre la première propriété pour laquelle un singleton a été groupé			
							if (v.size() == 1) ciblesEtendues.clear ();
							// On ne conserve que ces enregistrements

							
							// on rajoute un enregistrement issu du précédent et étendu par la propriété-objet courante
							Map<String, List<List<String>>> valeursCible = new HashMap<String, List<List<String>>>();
							valeursCible.putAll(v);
							valeursCible.put(e.getKey(), col);
							// Each copy gets the current object. While the combinations hold a
							// single property, ciblesEtendues is cleared at each step, so only one new entry
							// is added.
							ciblesEtendues.add(valeursCible);
							
						}

						listeCibles.addAll(ciblesEtendues);
						
					}
			}
			
			// on va memoriser les valeurs qui n'ont pas encore été explorées
			
			for (Map<String, List<List<String>>> v : listeCibles) {
				
				// Combinations equal to the values of a path already explored are not queued
				// again.
				if (!valeurDejaExploree(v)) {
					
					ajouteExplorationValeur(c, v);
					
				}
			}

		}
		

		//------------------------------------------------------
		private boolean valeurDejaExploree(Map<String, List<List<String>>> v) {
		// Détermine si la combinaison de propriété-objet a déjà été explorée
		//------------------------------------------------------
	
			
			for (MoteurBilan c : cheminsExplores)
				
				if (c.getValeurs().equals(v)) return true;
			
			return false;
		}

		//------------------------------------------------------
		private boolean listeCiblesContientProp(String key) {
		//------------------------------------------------------

			for (Map<String, List<List<String>>> valeursCible : listeCibles) {
				if (valeursCible.containsKey(key)) return true;
			}
			return false;
		}
		
		//------------------------------------------------------
		public String getNomNosInitial() {
		//------------------------------------------------------
			return nomNosInitial;
		}
		

		//------------------------------------------------------
		public String getNomNosFinal() {
		//------------------------------------------------------
			return nomNosFinal;
		}
		
		//------------------------------------------------------
		public List<MoteurBilan> getMoteurBilans() {
		//------------------------------------------------------
			return cheminsExplores;
		}
		

		//------------------------------------------------------
		public void suspend(MoteurBilan c) {
		//------------------------------------------------------
			
			cheminsExplores.add(c); // on stocke le chemin suspendu dans cheminsExplores
			continueExploration();
			
		}

		//------------------------------------------------------
		public Bilan duplique() {
		//------------------------------------------------------
		
			Bilan clone = new Bilan();
			
			for (MoteurBilan elem : cheminsAExplorer) {
				// The clone keeps only the memory and the current action name of each path. Its
				// NoS, context and values are null or empty, and nomNosFinal is not copied.
				MoteurBilan doublon = new MoteurBilan(null, null);
				doublon.setBilan(clone);
				doublon.setBaseFaits(elem.getBaseFaits().duplique());
				doublon.setNomActionCourante(elem.getNomActionCourante());
				clone.ajouteCheminsAExplorer(doublon);
			}
			
			for (MoteurBilan elem : cheminsExplores) {
				MoteurBilan doublon = new MoteurBilan(null, null);
				doublon.setBilan(clone);
				doublon.setBaseFaits(elem.getBaseFaits().duplique());
				doublon.setNomActionCourante(elem.getNomActionCourante());
				clone.ajouteCheminsExplores(doublon);
			}
			clone.setNosInitial(nomNosInitial);
			return clone;
			
		}


		//------------------------------------------------------
		private void setNosInitial(String n) {
		//------------------------------------------------------
			nomNosInitial = n;
		}


		//------------------------------------------------------
		private void ajouteCheminsAExplorer(MoteurBilan c) {
		//------------------------------------------------------		
			cheminsAExplorer.add(c);
		}


		//------------------------------------------------------
		public Bilan poursuitAvec(NoS n) {
		//------------------------------------------------------

			// on remet les explorations non encore faîtes dans cheminsAExplorer
			// pour pouvoir les reprendre avec la nouvelle série de règles
			nomNosFinal = null;
			// Explored paths are queued after the pending ones, and each is re-initialised on n.
			cheminsAExplorer.addAll(cheminsExplores);
			cheminsExplores = new ArrayList<MoteurBilan>();
			for (MoteurBilan elem : cheminsAExplorer) {
				elem.init(n);
				// on retourne sur le même noS mais l'ancien est "oublié" au moment où on renseigne
				// les actions du nouveau noS en lui faisant prendre le nom de l'ancien
				if (!n.getActions().isEmpty()) elem.setActionsAFaire(ToolNos.asStructureSyntaxe(n.getActions()));
			}
			// remplacement temporaire des actions et règles de l'ancien NoS par celles du nouveau
			if (!Edi.nos().getBaseCourante().contientNoS(n.getNom())) {
				// In this case nothing is explored, but the re-initialised paths stay queued and
				// cheminsExplores stays empty.
				Edi.nos().message("Erreur lors du calcul de réperussion : nos modifié hors de la base courante");
			}
			else {
				NoS nosBase = Edi.nos().getBaseCourante().getNoS(n.getNom());
				String actions = nosBase.getActions();
				String regles = nosBase.getRegles();
				// The base's NoS takes n's texts only for the duration of continueExploration(),
				// then gets its own texts back.
				nosBase.setActions(n.getActions());
				nosBase.setRegles(n.getRegles());
				continueExploration();
				// on reprend les actions et les regles initiales du NoS
				nosBase.setActions(actions); 
				nosBase.setRegles(regles);
			}
			return this;
		}

		
	}
