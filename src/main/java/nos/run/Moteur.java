package nos.run;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import nos.obj.Edi;
import nos.obj.Message;
import nos.obj.NoS;
import nos.obj.Procedure;
import nos.obj.Question;
import nos.utils.ToolNos;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cette classe représente le moteur d'exécution de NoS.
 * Il comprend un nœud de savoir, une mémoire de travail
 * (ensemble des faits) et des informations nécessaires
 * au déclenchement.
 *
 */

@XmlRootElement
public class Moteur implements Serializable  {
  private static final long serialVersionUID = 1L;
  public static boolean afficheMT = false;
  
  public static enum Contexte {Lancement, ControleNoS, Bilan, Test, Service};; 

  public static enum ModeExecutionProc {Ignore, Simule, Execute, Mixte};
  @XmlTransient
  public ModeExecutionProc mode;
  
  @XmlTransient
  public Contexte contexte;
  
  /**
   * le nos en cours d'exécution
   */
  protected NoS nosCourant;

  /* La base de faits du moteur contient tous les faits accumulés pendant toutes les étapes du bilan ou lancement ou test!!!! */
  protected Memoire baseFaits;
  
  /**
   * la chaîne du résultat de la dernière action log
   */
  protected String log;

  /**
   * les actions à exécuter
   */
  private List<List<String>> actionsAFaire;

  /**
   * la carte des choix possibles 
   */
  protected Map<NoS,Integer> assocChoix;

  /**
   * le moteur ayant déclenché le nos courant
   * pour sa préparation ou son évaluation
   */
  private Moteur ancetre;

  /**
   * le moteur décrivant la procédure
   * à évaluer (dans le cas _ridi)
   */
  private Moteur cible;

  /**
   * le nom de l'action en cours d'exécution
   */
  protected String nomActionCourante;

  protected final Logger logTechnique;
  
  private boolean stop = false;


  /**
   * JAXB uses this constructor; contexte, mode and nosCourant stay null until set. logTechnique is
   * final, so each constructor must assign it.
   */
  public Moteur(){
    //JAXB va utiliser ce constructeur
    assocChoix = new HashMap<NoS,Integer>();
    ancetre = null;
    actionsAFaire = new ArrayList<>();
    logTechnique = LoggerFactory.getLogger(getClass());
   }
  
  /**
   * Construit un moteur pour un nos donné : nœud de savoir
   * de départ du mécanisme d'inférence.
   *
   * @param n Le nœud de savoir de départ.
   * @param c Contexte d'exécution
   * @param m Mode d'exécution des procedures
   */
 
  public Moteur(NoS n, Contexte c, ModeExecutionProc m){
    init (n);
    contexte = c;
    mode = m;
    logTechnique = LoggerFactory.getLogger(getClass());
  }
  
  /**
   * Affiche le message de l'action Afficher et
   * continue l'exécution des actions.
   * Si le message n'existe pas,
   * envoie un message d'erreur.
   *<br>
   *@param s la chaîne qui contient le nom du message,
   *         qui sera affiché directement.
   *
   */
  protected void afficher(String s) {
    Message m = Edi.nos().getMessage(s);

    if (m == null) {
      System.out.println("Message <" +s+ "> non trouvé");
      Edi.nos().montre("Message <" +s+ "> non trouvé");
    }
    else {
    	// In Test context nothing is shown; the empty result keeps the chain moving.
    	if (contexte == Contexte.Test) {
    		retourne("");
    		return;
    	}
    	// Beyond the Edi.nos() lookup, display is limited to messages of the current NoS's base.
    	// Neither not-found branch continues the actions.
    	if (nosCourant.getBase().contientMessage(s))	{
				nomActionCourante = m.getNom();
				// Continuation is left to the display, which receives this moteur.
				Edi.nos().affiche(nosCourant.getBase().getMessage(s), this);
			} else {
				Edi.nos().montre("Message <" + s + "> non trouvé");
			}
    }
  }
  
  protected void afficherTexte(String s){
  	nomActionCourante = null;
  	if (contexte == Contexte.Test) {
  		retourne("");
  		return;
  	}
  	Edi.nos().affiche(valoriseFaits(s), this);
  }

  
  
  
  /**
   * Remplace les faits entourés par des crochets par leur valeur
   * @param s
   * @return la chaîne transformée
   */
  public String valoriseFaits(String s) {
  	// Characters outside brackets are copied. Text between '[' and ']' is split on '.', and its
  	// first part must name an object known to baseFaits, else the fact shows nothing. Example:
  	// "Total [Facture.montant]" with a value of "12_50" gives "Total 12 50".
  	char crochetOuvrant = '[';
  	char crochetFermant = ']';
  	boolean entreCrochet = false;
  	
  	String retour = "";
  	String fait = "";
  	for(char c : s.toCharArray()) {
  		if (c == crochetOuvrant) {
  			entreCrochet = true;
  			fait = "";
  		} else if (entreCrochet && c != crochetFermant) {
  			fait += c;
  		} else if (entreCrochet && c == crochetFermant) {
  			String[] tabFaits = fait.split("\\.");
  			if (baseFaits.contientObjet(tabFaits[0])) {
  				String r = baseFaits.evalueFait(tabFaits);
  				retour = retour.replaceAll("_", " ");
  			
  				//si la valeur renvoyée est un élément du fait et que le fait est une propriété typée, on n'affiche rien
  				if (Arrays.asList(tabFaits).contains(r) && Edi.nos().contientProprieteTypee(fait))
  					r = "";
					
  				retour += r; 
  				// Underscores become spaces across the whole result built so far, literal text
  				// included, not only in the fact value.
  				retour = retour.replaceAll("_", " ");
  			} 
  			entreCrochet = false;
  		}
  		else
  			retour += c;
  	}
  	return retour;
  }
  
  public void ajouteFait(String chaine) {
  	logTechnique.info(nomActionCourante + " ajouteFait " + chaine);
  	// Unlike retourne, this does not continue the actions.
  	if (chaine != null)
  		baseFaits.ajoute(nomActionCourante, chaine);
  }
  
  
  /**
   * Ajoute un fait dans la base des faits connus.<br>
   * Par exemple: 
   * <pre>
   * ajouter: AD1_Adresse_de_la_societe.02.Complement_chez_le_fournisseur. NoS
   *</pre>
   * ajoute ce fait à la base des faits connus.
   * La chaine associée doit contenir le nom du nœud de
   * savoir (normalement nommé NoS) pour bien identifier le nŒud courant après l'action ajouter
   *
   * @param chaine le nom de la propriété qui va être ajoutée à la base des faits.
   */
   protected void ajouter(String chaine) {
    // Facts from ajouter are stored under the name "[]" rather than the current action's name.
    if (chaine != null) baseFaits.ajoute("[]", chaine);
    continueActions ();
  }

  /**
   * Ajoute le choix du nœud de savoir de nom "nomNos"
   * dans l'association des choix possibles,
   * ou modifie la priorité si le nœud de savoir existe déjà
   * dans l'association.
   *
   * @param nomNos le nom du nœud de savoir à ajouter
   * @param p la priorité associée au choix
   */
  protected void aller(String nomNos, String p) {
  	if (p.length() == 0) p = "0";
    if (nosCourant.getBase().contientNoS(nomNos)) {
      NoS n = nosCourant.getBase().getNoS(nomNos);
      // When the same NoS is named twice, the smaller priority is kept, and 0 counts as smaller
      // than any positive value. Example: 5 then 2 keeps 2; 2 then 5 keeps 2; 3 then 0 keeps 0. A
      // non-numeric priority throws NumberFormatException from new Integer.
      if (assocChoix.containsKey(n)) {
        // si le Nos existe déjà, modifie la priorité si elle est supérieure
        if ((assocChoix.get(n)).compareTo(new Integer(p)) > 0)
          assocChoix.put(n,new Integer(p));
      } else {
        assocChoix.put(n,new Integer(p));
      }
    } else {
      JOptionPane.showMessageDialog(Edi.nos().fen(),
              "Le nos <"+nomNos+"> n'a pas été trouvé...");
    }
  }

  
  /**
   * Garde les faits acquis jusqu'à ce moment là et continue à partir de l'action qui précède
   * cette action. 
   */
  public void back() {
    getBaseFaits().getHisto();
    // Drops the facts of the last action and walks the NoS path back until the current NoS holds
    // that action. This repeats until the last action is one that stops there: a question or
    // message, "afficher", or a procedure when the mode is Simule or Mixte, or until the history
    // holds no earlier action: the NoS of the oldest action then starts again. Facts from earlier
    // actions are kept.
    List<String> action = getDerniereAction();
    getBaseFaits().retireDerniersFaits();
    
    if (action != null){
	    while (!nosContientAction(action)) {
	    	retireDernierNos(action);	
	    }
	    
	    while (!derniereActionEstLaNouvelleAction(action)) {
	    	if (getDerniereAction() == null) break;
	    	action = getDerniereAction();
	    	getBaseFaits().retireDerniersFaits();
	    	
	    	while (!nosContientAction(action)) {
		    	retireDernierNos(action);	
		    }
	    }
    }
    
    if (action != null) {
    	// The whole action list of the current NoS is parsed again, so execution restarts at its
    	// first action with the facts that remain. If the history was empty at the start, nothing
    	// is reset or resumed.
    	actionsAFaire = ToolNos.asStructureSyntaxe(nosCourant.getActions());
		continueActions ();
    }
  }

  
  /**
   * Renvoie une chaîne qui représente l'ensemble
   * des actions faites (depuis le début du bilan
   * pour le mode analyse) jusqu'à ce moment.
   * @return la chaîne représentative des actions
   */
  public String chaineResultatPlusAction() {
    String s = baseFaits.ligneHistorique();
    // ligneHistorique ends in '.', which is swapped for ',' so another item can follow. Example:
    // "x." becomes "x," and then "afficher(m1)." is appended, giving "x,afficher(m1).".
    if (s.length() > 0) {
      // remplace le "." par une ","
      s = s.substring(0,s.length()-1)+",";
    }
    if (nosCourant.getTypeAction().equals("afficher:")) { // action avec message
      s += "afficher(" +nosCourant.getNomPremiereAction()+ ").";
    }
    else {
      s += nosCourant.getNomPremiereAction()+ ".";
    }
    return s;
  }

  /**
   * remplace le dernier caractère par une ","
   * renvoie une chaîne qui représente l'ensemble
   * des actions faites (depuis le début du bilan
   * pour le mode analyse) jusqu'à ce moment.
   * @return la chaîne
   */
  public String chaineResultatVirgule() {
    String s = baseFaits.ligneHistorique();
    if (s.length() > 0) {
      // remplace le "." par une ","
      s = s.substring(0,s.length()-1)+",";
    }
    return s;
  }

  /**
   * Renvoie le nœud de savoir choisi
   * dans l'ensemble des nœuds de savoir
   * sélectionnés par exécution des règles.
   * @return le nœud de savoir suivant.
   */
  protected NoS choixSuivant() {
    // Picks among the choices gathered by the rules. When the highest priority is 0, the first key
    // the HashMap yields is taken, so a pick among zero priorities does not follow rule order.
    // Otherwise zero entries are passed over and the smallest positive priority wins. Example:
    // {A:0, B:3, C:1} has max 3, so C is chosen.
    if (assocChoix.isEmpty()) return null;
    List<Integer> priorites = new ArrayList<Integer>();
    priorites.addAll(assocChoix.values());
    Collections.sort(priorites);
    Integer pr = priorites.get(priorites.size()-1);
    
    //si la priorité max est 0, on choisit le premier nos
    if (pr.intValue() == 0)
    	return assocChoix.keySet().iterator().next();
    
    // sinon on prend le nos de priorité la plus basse (priorité non nulle)
    int minPr = 100;
    // Only priorities from 1 to 99 can be picked here. If the max is positive but no priority
    // falls in that range, this returns null. On a tie, the first key met keeps the choice.
    NoS nosChoisi = null;
    for (NoS nos : assocChoix.keySet()) {
      Integer p = assocChoix.get(nos);
      if (((p>0) & (p<minPr))) {
        minPr = p;
        nosChoisi = nos;
      }
    }
    return nosChoisi;
  }

  /**
   * Continue l'exécution des actions.
   */
  protected void continueActions (){
    // Every action must end in a call to this method, directly or through retourne, because that
    // is the only step that moves on. An action that returns without calling it leaves the
    // remaining actions unrun: a missing message, question or NoS, an unknown instruction, or a
    // reflection failure. When the list is empty, the rules of the current NoS are applied.
    if (actionsAFaire.isEmpty()){
      suiteDeclenche();
    }
    else {
      executeActionSuivante();
    }
  }

  /**
   * Déclenche le nœud de savoir <i>n</i> dans le moteur courant
   * en ne conservant que la base des faits.
   *
   * @param n le nœud de savoir à déclencher
   */
  protected void declenche(NoS n) {
    nosCourant = n;
    assocChoix = new HashMap<NoS,Integer>();
    executeActions();
  }

  /**
   * Déclenche le nœud de savoir courant en utilisant
   * la base de faits <i>mem</i> passée en paramètre.
   * <br>
   * Le nœud de savoir à déclencher peut avoir été modifié en cours d'exécution
   * et l'action précédente a pu faire des modifications de la base de faits.
   * Il faut tenir compte des possibles modifications dans le nœud
   * de savoir et dans la base de faits.
   *
   * @param mem la base de faits de travail à utiliser
   */
  public void declencheAvec(Memoire mem) {
    baseFaits = mem;
    baseFaits.ajouteParcours(nosCourant.getNom());
    executeActions();
  }


  /**
   * Déclenche un nœud de savoir.
   * <br>
   *@param s La chaine qui contient le nom du nœud de savoir
   *         à déclencher.<br>
   *
   */
  protected void declencher(String s){
    NoS n = Edi.nos().getNoS(s);
    if (n == null) {
      System.out.println("NoS <" +s+ "> non trouvé");
      Edi.nos().montre("NoS <" +s+ "> non trouvé");
    }
    else {
    	// Here this moteur is passed in the argument place where suiteDeclenche passes ancetre.
    	n.declencheAvec(baseFaits, this, cible, contexte, mode, log);
    }
  }

  /**
   * Affiche une boîte de dialogue pour poser la question de nom "s".
   *<br>Rien à faire si la question n'existe pas: affiche l'erreur et continue.
   *<br>Rien à faire si la question a déjà été renvoyée par une procédure et a une réponse en base : continue.
   * <br>
   * Attend la réponse pour continuer la procédure.
   *@param s La chaine qui contient le nom de la question.
   *
   */
  protected void demander(String s){
    Question q = Edi.nos().getQuestion(s);

    if (q == null) {
      System.out.println("Question <" +s+ "> non trouvée");
      Edi.nos().montre("Question <" +s+ "> non trouvée");
    }
    else {
		if (contexte == Contexte.Test) {
      		retourne("");
      		return;
      	}
      	if (nosCourant.getBase().contientQuestion(s)) {
	      	
			// A question already answered by a procedure is not asked again, and the chain
			// continues.
			if (baseFaits.faitDejaRenvoyeDeProc(s)) {
					Edi.nos().montre("Question <" + s + "> déjà posée");
					continueActions();
				}
            else {
	        		// The question name is set here so that the answer passed to retourne is
	        		// stored under it.
	        		nomActionCourante = s;
	        		Edi.nos().poseQuestion(nosCourant.getBase().getQuestion(s),this);
	        	}
	        }
	        else
	          Edi.nos().montre("Question <" +s+ "> non trouvée");
    }
  }

  
  private boolean derniereActionEstLaNouvelleAction(List<String> action) {
	  String nomAction = action.get(0);
	  if (Edi.nos().contientQuestion(nomAction)
	    || Edi.nos().contientMessage(nomAction))
	   return true;
	  // A procedure counts only in Simule or Mixte; in Execute or Ignore the walk goes past it.
	  if (Edi.nos().contientProc(nomAction))
	   if (mode == ModeExecutionProc.Simule
	      || mode == ModeExecutionProc.Mixte)
	    return true;
	   else
	    return false;
	  if (nomAction.equals("afficher")) {
	   return true;
	  }
	  return false;
	 }
  
  
  /**
   * Enregistre la chaîne s dans le fichier ; dans le cas des
   * arbres, le fichier contient la trace au format XML
   *
   * @param s chaîne à enregistrer dans le fichier
   * 
   */
  private void enregistreFichier(String s){
    String extFic = "xml";
    String nomFic = "export"+getNoS().getNom();
    
    JFileChooser filechoose = new JFileChooser();
    filechoose.setSelectedFile(new File(nomFic+"."+extFic));
    int resultatEnregistrer = filechoose.showSaveDialog(filechoose);
    if (resultatEnregistrer == JFileChooser.APPROVE_OPTION) {
      String monFichier = filechoose.getSelectedFile().toString();
      // si le nom du fichier ne contient pas l'extension, la rajouter
      if (!monFichier.endsWith("."+extFic)) monFichier += "."+extFic;
      try {
        // on ouvre le fichier sélectionné pour y inscrire des informations
        try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(monFichier),"iso-8859-1")) {
          out.write(s);
        }
      } catch(IOException er) {
        er.printStackTrace();
      }
    }
  }

  /**
   *  Représente l'action évaluer sans paramètre: exécute la méthode
   *  Java correspondante dans une classe Interface. On attend que la procédure
   *  soit terminée pour continuer. 
   *
   * @param chaine Nom de l'action à exécuter.
   */
  protected void evaluer(String chaine){
    Procedure p = Edi.nos().getProc(chaine);

    if (p == null) {
      System.out.println("Procédure <" +chaine+ "> non trouvée");
      Edi.nos().montre("Procédure <" +chaine+ "> non trouvée");
    } else {
    	// A procedure already answered in baseFaits is not run again; the next action follows.
    	if (baseFaits.faitDejaRenvoyeDeProc(chaine)) {
                Edi.nos().montre("Procédure <" + chaine + "> déjà exécutée");
                continueActions();
                return;
            }
	      // Ignore records an empty result and continues; Simule hands the procedure to the
	      // simulator; Execute and Mixte look it up by reflection.
	      if (mode == ModeExecutionProc.Ignore) {
	        retourne("");
	      } else if (mode == ModeExecutionProc.Simule) {
	        simuleProc(p);
	      } else if (mode == ModeExecutionProc.Execute || mode == ModeExecutionProc.Mixte) { 
	        Method method = null;
	    		boolean methodeTrouvee = false;
	    		// The loop does not stop at a match, so if several of these classes define the
	    		// method, the one in the last class is used. Missing classes are skipped silently.
	    		List<String> mesClasses = Arrays.asList(new String[] {"Interface", "InterfaceRevi", "InterfaceEdiNoS"});
	        for (String s : mesClasses) {
		        try {
		          // The method must be public and take a single Moteur. Invoking it with a null
		          // target below also requires it to be static.
		          method = (Class.forName("nos.run." +s)).getMethod(chaine, new Class[] {Moteur.class});
		          methodeTrouvee = true;
		        } catch (SecurityException e1) {
		          e1.printStackTrace();
		        } catch (NoSuchMethodException e1) {
		          /*
		           * ESSAI AVEC LA CLASSE INTERFACEREVI OU INTERFACEEDINOS si elle existe
		           * */
		        } catch (ClassNotFoundException e1) {
		        }
	        }
	        
					//exécuter la procédure si elle a été trouvée
					if (!methodeTrouvee) {
						// Only Mixte falls back to simulation; Execute records an empty result and
						// moves on.
						if (mode == ModeExecutionProc.Mixte) {
							Edi.nos().montreAvertissement("La procédure <" + chaine + "> n'a pas été trouvée dans la classe Interface : elle a été simulée"); 
							simuleProc(p);
						}
						else {
	      	   	Edi.nos().montreAvertissement("La procédure <" + chaine + "> n'a pas été trouvée dans la classe Interface."); 
	        		nomActionCourante = chaine;
	        		retourne("");
						}
					}
					else {
		        try {
		          nomActionCourante = chaine;
		          // The procedure is recorded in baseFaits before it runs, so it stays recorded
		          // even if the invocation fails.
		          baseFaits.ajouteProc(nomActionCourante);
		          Object[] parametres = {this};
		          // The method receives this moteur. The actions go on only once it calls
		          // retourne, since invoke itself does not continue them.
		          method.invoke(null, parametres);
		        } catch (IllegalArgumentException e) {
		          // These two failures only print the trace, so the action chain stops here.
		          e.printStackTrace();
		        } catch (IllegalAccessException e) {
		          e.printStackTrace();
		        } catch (InvocationTargetException e) {
		          String s = "Erreur dans l'exécution de l'action <" +chaine+ ">...";
		          e.printStackTrace();
		          // interruptionExecutionAction reports the error but does not resume the actions.
		          interruptionExecutionAction(s);
		        }
					}
	      }
      }
  }

  /**
   * Exécute toutes les actions associées au nœud de savoir courant.
   */

  public void executeActions() {
    // With no actions, actionsAFaire is left as it is, and continueActions works on whatever it
    // holds.
    if (nosCourant.getActions().length() > 0) {
      actionsAFaire = ToolNos.asStructureSyntaxe(nosCourant.getActions());
    }
    continueActions();
  }

  /**
   * Exécute l'action suivante de la liste des actions à faire.
   */
  protected void executeActionSuivante (){
    // récupère le type de l'action 
    List<String> tab = actionsAFaire.remove(0);
    // The action was taken off the head of the list before it runs. When it later calls
    // continueActions, the next action is reached instead of the same one. Token 0 is the
    // instruction with its trailing colon.
    String instruction = tab.get(0);
    
    if (instruction.equals("evaluer:")){
    			if (tab.size() == 2)
    				evaluer(tab.get(1));
    			else if (tab.size() == 3)
    				evaluer(tab.get(1), tab.get(2));
    			else{
    				objetIntrouvable("procedure");
    			}
    	
      return;
    }

    if (instruction.equals("afficher:")){
    			
    			// A first token starting with a quote marks literal text spread over several
    			// tokens. They are joined back with single spaces, and afficherTexte then fills in
    			// the bracketed facts.
    			if (tab.get(1).startsWith("\"")) {
    				String s = tab.get(1);
    				for (int i=2; i<tab.size(); i++)
    					s += " " + tab.get(i);
    				afficherTexte(s);
    			}
    			else {
    				if (tab.size() == 2)
    					afficher(tab.get(1));
    				else
    					objetIntrouvable("message");
    			}	
      return;
    }
    
    if (instruction.equals("demander:")) {
    	if (tab.size() == 2)
      		demander(tab.get(1));
    	else
    		objetIntrouvable("question");
      return;
    }
    
    if (instruction.equals("declencher:")){
    	if (tab.size() == 2)
    		declencher(tab.get(1));
    	else
    		objetIntrouvable("nos");
      return;
    }

    if (instruction.equals("ajouter:")) {
      // Expects two tokens after the instruction, joined with a space.
      ajouter(tab.get(1)+" "+tab.get(2));
      return;
    }

    if (instruction.equals("loguer:")) {
      String s = "";
      for (int i=1;i<tab.size();i++){
        s += tab.get(i)+" ";
      }
      // The loop adds a space after each token. The substring drops the opening quote, the closing
      // quote and that trailing space. Example: tokens "\"bonjour" and "monde\"" build "\"bonjour
      // monde\" ", which logs "bonjour monde".
      s =   s.substring(1,s.length()-2); // retire le premier caractère et les deux derniers
      loguer(s);
      return;
    }

    // Execution does not continue after an unknown instruction, nor after objetIntrouvable.
    Edi.nos().message("Nos <" +nosCourant.getNom()+ "> : l'action <" +tab.get(0)+ "> est inconnue...");
  }





protected void objetIntrouvable(String s) {
	Edi.nos().message("Nos <" +nosCourant.getNom()+ "> : " +s+ " introuvable, vérifiez la syntaxe...");
}


/**
   *  Représente l'action évaluer avec un paramètre: exécute la méthode
   *  Java correspondante dans une classe Interface. On attend que la procédure
   *  soit terminée pour continuer. 
   *
   * @param chaine Nom de l'action à exécuter.
   * @param par le paramètre. 
   * Si le paramètre commence par " c'est un texte sinon c'est un fait
   */
  protected void evaluer(String chaine, String par){
  	String param;
    // A parameter starting with a double quote is literal text with every quote removed. Otherwise
    // it names a fact and is replaced by its value through valoriseFaits. Example: "\"abc\"" gives
    // abc.
    if (par.charAt(0) == '\"')
    	param = par.replaceAll("\"","");
    else
    	param = valoriseFaits("[" + par + "]");
    
    Procedure p = Edi.nos().getProc(chaine);

    if (p == null) {
      System.out.println("Procédure <" +chaine+ "> non trouvée");
      Edi.nos().montre("Procédure <" +chaine+ "> non trouvée");
    } else {
        if (baseFaits.faitDejaRenvoyeDeProc(chaine)) {
        	Edi.nos().montre("Procédure <" + chaine + "> déjà exécutée");
        	continueActions();
        	return;
        }
      
      if (mode == ModeExecutionProc.Ignore) {
          retourne("");
        } else if (mode == ModeExecutionProc.Simule) {
          simuleProc(p);
        } else if (mode == ModeExecutionProc.Execute || mode == ModeExecutionProc.Mixte) { 
          Method method = null;
      		boolean methodeTrouvee = false;
          
        		
          List<String> mesClasses = Arrays.asList(new String[] {"Interface", "InterfaceRevi", "InterfaceEdiNoS"});
          for (String s : mesClasses) {
	          try {
	        	// Same lookup as the one-argument form, with the signature (Moteur, String).
	        	method = (Class.forName("nos.run." +s)).getMethod(chaine, new Class[] {Moteur.class, String.class});
	        	methodeTrouvee = true;
	          } catch (SecurityException e1) {
	            e1.printStackTrace();
	          } catch (NoSuchMethodException e1) {
	        	 /*
	           * ESSAI AVEC LA CLASSE INTERFACEREVI OU INTERFACEEDINOS si elle existe
	           * */
	          } catch (ClassNotFoundException e1) {	        	  
	          }
	      }
				//exécuter la procédure si elle a été trouvée
				if (!methodeTrouvee) {
					if (mode == ModeExecutionProc.Mixte) {
						Edi.nos().montreAvertissement("La procédure <" + chaine + "> n'a pas été trouvée dans une classe Interface : elle a été simulée"); 
						simuleProc(p);
					}
					else {
      	   	Edi.nos().montreAvertissement("Erreur : la procédure <" + chaine + "> n'a pas été trouvée dans une classe Interface."); 
        		retourne("");
					}
				}
				else {
	        try {
	           nomActionCourante = chaine;
            	   baseFaits.ajouteProc(nomActionCourante);
	           Object[] parametres = {this, param};
	           method.invoke(null, parametres);
	        } catch (IllegalArgumentException e) {
	          e.printStackTrace();
	        } catch (IllegalAccessException e) {
	          e.printStackTrace();
	        } catch (InvocationTargetException e) {
	          String s = "Erreur dans l'exécution de l'action <" +chaine+ ">...";
	          e.printStackTrace();
	          interruptionExecutionAction(s);
	        }
				}
        }
    }
  }

  /**
   * Convertit les règles et les exécute
   * pour choisir un nœud de savoir ou rien.
   * @param regles la liste des règles à exécuter
   */
  protected void executeChoix(String regles){
    List<List<String>> liste = new ArrayList<List<String>>();
    // convertit le texte du désigneur de règles en structure d'actions  
    liste = ToolNos.asStructureSyntaxe(
              ToolNos.retireCommentaires(regles));
    // exécute les règles
    if (!liste.isEmpty()) {
      for (int i=0;i<liste.size();i++){
        List<String> l = liste.get(i);
        if (l.get(0).equals("si:")) {
          String nomNos = "";
          String p = "";
          // indexOf gives -1 for a missing keyword, so the test leaves the name or priority empty;
          // an empty priority later reads as 0.
          int ind = l.indexOf("alorsAller:");
          if (ind > 0) nomNos = l.get(ind+1);
          ind = l.indexOf("priorite:");
          if (ind > 0) p = l.get(ind+1);
          String formule = ToolNos.analyseFormule(l);
          siAlorsAller(formule,nomNos,p);
        } else if (l.get(0).equals("aller:")) { 
          String p = "";
          String nomNos = "";
          // The priority is read at a fixed place: "aller: X priorite: N" puts N at index 3.
          if (l.contains("priorite:")) p = l.get(3);
          nomNos = l.get(1);
          aller(nomNos,p);
        } else if (l.get(0).equals("retourner:")) { 
            String nomNos = l.get(1);
            retourner(nomNos);
        } else if (! l.get(0).isEmpty()) {
          JOptionPane.showMessageDialog(Edi.nos().fen(),
                "Nos <" +nosCourant.getNom()+ "> : la règle <"
                  +regles+ "> est incorrecte...");
        }
      }
    }
  }



  /**
   * termine l'exécution du déclenchement courant
   */
  protected void finit () {
    	if (contexte == Contexte.Lancement) {
    		// The class name is compared exactly, so a subclass of Moteur as cible takes the other
    		// branch.
    		if (cible != null && cible.getClass().getName().equals("nos.run.Moteur")) {
    			// Revi (nos.run.Moteur)
    			Edi.nos().montreInfo("fin Revinos sur " +nosCourant.getNom());
    		} else {
    			// pas une Revi
    			Edi.nos().afficheFinLancement(this);
    		} 
    	// else contexte != Lancement, pas de fin particulière
    	}
  }




  /*
   * XMLize de moteur
   */
  private String génèreXML (){
  	StringWriter sw = new StringWriter();
    // Prepare a JAXB marshaller
    try {
      JAXBContext context = JAXBContext.newInstance(getClass());
      Marshaller marshaller = context.createMarshaller();
      marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
      marshaller.setProperty(Marshaller.JAXB_ENCODING, "iso-8859-1");
      marshaller.marshal(this, sw);
      return sw.toString();
    } catch (JAXBException e) {
      e.printStackTrace();
      Edi.nos().message("Erreur lors de la génération du fichier trace...");
    }
    // Null signals failure; sauve() then writes nothing.
    return null;
  }
  
  
  /**
   * Renvoie la liste des actions restant à exécuter pour le nœud de savoir courant.
   *
   * @return la liste des actions à exécuter
   */
  @XmlTransient
  public List<List<String>> getActionsAFaire() {
    return actionsAFaire;
  }

  /**
   * Renvoie le moteur ayant donné le départ 
   *  pour la préparation ou l'évaluation présente.
   *
   * @return le moteur ayant donné le départ 
   *  pour la préparation ou l'évaluation présente.
   */
  @XmlTransient
  public Moteur getAncetre() {
    return ancetre;
  }

  /**
   * Renvoie la base des faits connus de l'action à le moment
   * de l'exécution du mécanisme d'inférence.
   *
   * @return la base des faits connus
   */
  @XmlElement
  public Memoire getBaseFaits() {
    return baseFaits;
  }

  /**
   * Pour le nœud de savoir courant, renvoie
   * l'association des choix possibles
   * suite à l'exécution des actions.<br>
   * Attention, les exécutions des autres actions
   * même postérieures ont pu modifier cette liste.
   *
   * @return l'association des choix possibles
   */
  public Map<NoS,Integer> getChoixPossibles() {
    return assocChoix;
  }

  /**
   * Renvoie le moteur décrivant la procédure à évaluer (dans le cas _ridi).
   *
   * @return le moteur décrivant la procédure
   */
  @XmlTransient
  public Moteur getCible() {
    return cible;
  }
  

  private List<String> getDerniereAction() {
		List<String> derniereAction = null;
		List<List<String>> l = getBaseFaits().getHisto();
		if (l.size() > 0) {
  		    // Null when the history is empty; back then does nothing.
  		    derniereAction = l.get(l.size()-1);
		}
	  	return derniereAction;
	}
  
  /**
   * Renvoie la chaîne du résultat de la dernière
   * action <i>log</i> exécutée, s'il y en a eu une.
   *
   * @return la chaîne du résultat de la dernière action <i>log</i>
   */
  public String getLog(){
    return log;
  }
  
  /**
   * Renvoie le nom de l'action en cours d'exécution
   *
   * @return le nom de la dernière action en cours d'exécution
   */
  public String getNomActionCourante() {
    return nomActionCourante;
  }
  /**
   * Renvoie le nœud de savoir en cours d'exécution.
   *
   * @return le nœud de savoir en cours d'exécution
   */
  @XmlElement
  public NoS getNoS() {
    return nosCourant;
  }

  /**
   * Initialise un moteur pour un nœud de savoir donné :
   * le nœud de savoir de départ du mécanisme d'inférence.
   *
   * @param n Le nœud de savoir de départ.
   */
  protected void init (NoS n){
    nosCourant = n;
    assocChoix = new HashMap<NoS, Integer>();
    ancetre = null;
    actionsAFaire = new ArrayList<>();
  }

  /**
   * Interrompt l'exécution des actions et affiche le message
   * d'erreur pour l'utilisateur.
   *
   *@param texte le message à afficher
   *
   */
   protected void interruptionExecutionAction(String texte) {
   	// Reports only; nothing resumes after this.
   	logTechnique.error(texte);
    // Same exact class name test as in finit.
    if (cible != null && cible.getClass().getName().equals("nos.run.Moteur"))
      Edi.nos().message("Une erreur est survenue dans Revinos. La révision a été interrompue...");
    else 
      Edi.nos().message("Nos <" +nosCourant.getNom() + "> : " + texte);
  }

  /**
   * Écrit la chaine dans le log et continue l'exécution des actions.
   * <br>
   *@param s la chaine qui contient le texte à écrire dans le log
   *
   */
  protected void loguer(String s) {
  	if (contexte == Contexte.Test) {
  		retourne("");
  		return;
  	}
 
  	// Successive log actions are joined with newlines; the first one starts the string.
  	if (log == null)
  		log = s;
  	else
  		log += "\n"+ s ;

    continueActions();
  }



private boolean nosContientAction(List<String> action) {
	if (nosCourant.getActions().length() > 0) {
  	    List<List<String>> listeActions = ToolNos.asStructureSyntaxe(nosCourant.getActions());
  	    for (List<String> l : listeActions) {
  	      // A history entry matches either token 1 of an action line or an instruction named after
  	      // it, as "afficher" matches "afficher:".
  	      if ( l.get(1).equals(action.get(0)) || l.get(0).equals(action.get(0)+":"))
  	    	  return true;
  	    }
	}
	return false;
}

  
  private boolean retireDernierNos(List<String> action) {
  	getBaseFaits().retireDernierNos();
	// After the last NoS is dropped from the path, the new last entry becomes the current NoS. It
	// is fetched from the current base of Edi.nos(), not from the base of nosCourant. The return
	// value is always false.
	String nomNos = getBaseFaits().getParcours().get(getBaseFaits().getParcours().size()-1);
	nosCourant = Edi.nos().getBaseCourante().getNoS(nomNos);
    return false;
  }
  
  /**
   * Appelé depuis l'algo de la procédure correspondant à une action,
   * ajoute la chaîne du résultat à la base des faits connus
   * et continue l'exécution des actions.
   *
   * @param chaine le nom du fait résultant de la fonction contextuelle à ajouter à la base des faits connus 
   * 
   */
  public void retourne(String chaine) {
    if (nomActionCourante != null) logTechnique.info(nomActionCourante +  " retourne " + chaine);
    // A null result adds no fact but still moves on.
    if (chaine != null)
      baseFaits.ajoute(nomActionCourante,chaine);
    continueActions();
  }

  /**
   * Pour donner la main à une autre Revi au lieu de continuer à traiter les actions à faire.
   */
  private void retourner(String nomNos) {
	  
  }



  /**
   * Enregistre dans un fichier la trace XML.
   * Normalement ne s'applique pas au cas _ridi.
   */
  public void sauve() {
    String result = génèreXML();
    if (result != null) enregistreFichier(result);
  }

  /**
   * Enregistre dans le fichier f la trace XML.
   * Normalement ne s'applique pas au cas _ridi.
   *<br>
   *@param f le fichier à enregistrer.
   */
  public void sauve(File f) {
    String result = génèreXML();
    if (f != null && result != null) {
      try {
        FileUtils.writeStringToFile(f,result,"ISO-8859-1");
      } catch (IOException e1) {
        e1.printStackTrace();
      }
    }
  }



  /**
   * Stocke les actions à faire pour un nœud de savoir donné.
   *
   * @param afaire la liste des actions à faire
   */
  public void setActionsAFaire(List<List<String>> afaire) {
    actionsAFaire = afaire;
  }

  /**
   * Stocke le moteur d'exécution du nœud de savoir
   * précédent le nœud de savoir courant.
   *
   * @param a Le moteur d'exécution du nœud de savoir qui a déclenché
   * ou préparé le nœud de savoir courant.
   */
  public void setAncetre(Moteur a) {
    ancetre = a;
  }

  /**
   * Stocke la base des faits de travail.
   *
   * @param faits
   */
  public void setBaseFaits(Memoire faits) {
    baseFaits = faits;
  }

  /**
   * Stocke le moteur décrivant la
   *  procédure à évaluer (dans le cas _ridi).
   *
   * @param m le moteur source décrivant la procédure à évaluer
   */
  public void setCible(Moteur m) {
    cible = m;
  }

  /**
   * Stocke le résultat de la dernière action <i>log</i> exécutée.
   *
   * @param l la chaine qui contient le résultat du log
   */
  public void setLog(String l) {
    log = l;
  }

  /**
   * Stocke le nom de l'action en cours d'exécution.
   *
   * @param nom le nom de la dernière action en cours d'exécution
   */
  public void setNomActionCourante(String nom) {
    nomActionCourante = nom;
  }
  
  /**
   * Stocke le nœud de savoir en cours d'exécution.
   *
   * @param noS le nœud de savoir en cours d'exécution
   */
  public void setNos(NoS noS) {
    nosCourant = noS;
  }


  /**
   * Évalue la formule du si: et, si elle est vraie,
   * ajoute le nœud de savoir aux choix possibles.
   * <br>
   *@param f la formule à calculer<br>
   *@param nomNos le nœud de savoir à déclencher<br>
   *@param p la priorité du déclenchement<br>
   */
  protected void siAlorsAller(String f, String nomNos, String p){
    if (p.length() == 0) p = "0";
    boolean b = false ;
    try {
      // If evaluation throws NoSException, b stays false, so after the dialog the rule adds no
      // choice.
      b = baseFaits.evalueFormule(f);
    } catch (NoSException e) {
      e.printStackTrace();
      JOptionPane.showMessageDialog(Edi.nos().fen(),
                          "Anomalie dans l'évaluation de la formule.");
    }
    if (b) {
      if (nosCourant.getBase().contientNoS(nomNos)) {
        NoS n = nosCourant.getBase().getNoS(nomNos);
        // Same rule as aller, applied only when the formula is true.
        if (assocChoix.containsKey(n)) {
          // si le Nos existe déjà, modifie la priorité si elle est supérieure
          if ((assocChoix.get(n)).compareTo(new Integer(p)) > 0)
            assocChoix.put(n,new Integer(p));
        } else {
          assocChoix.put(n,new Integer(p));
        }
      } else {
        JOptionPane.showMessageDialog(Edi.nos().fen(),
                "Le nos <"+nomNos+"> n'a pas été trouvé...");
      }
    }
  }

  private void simuleProc(Procedure p) {
	nomActionCourante = p.getNom();
    Edi.nos().simuleProc(p,this);
  }

  /**
   * Exécute les règles du nœud de savoir courant (nosCourant)
   * et déclenche le nœud de savoir suivant, ou termine,
   * ou remonte à l'ancêtre avec la base des faits connus.
   */
  protected void suiteDeclenche() {
    // Once stoppe has run, rules are skipped, but choices already in assocChoix are still read.
    if ((nosCourant.getRegles().length()>0) && ! stop) {
      executeChoix(nosCourant.getRegles());
    }
    NoS suivant = choixSuivant();
    if (suivant != null) {
      // In Lancement the next NoS is started with ancetre rather than this moteur. In other
      // contexts this moteur is reused, and declenche resets its choices.
      if (contexte == Contexte.Lancement) { //evaluation
        suivant.declencheAvec(baseFaits, ancetre, cible, contexte, mode, log);
      } else {  //preparation de l'evaluation
        declenche(suivant);
      }
    } else {
      if (ancetre == null) {
        finit();
      } else {
        // remonte à l'ancêtre avec la base des faits courante
        ancetre.setBaseFaits(baseFaits);
        ancetre.setLog(log);
        ancetre.continueActions();
      }
    }
  }

  
  /**
   * Stoppe une revision
   */
  protected void stoppe() {
	  // With the list emptied and the ancestor dropped, the next continuation goes to
	  // suiteDeclenche. With no choice, it ends in finit instead of a parent moteur.
	  this.actionsAFaire.clear();
	  this.ancetre = null;
	  stop = true;
  }
}
