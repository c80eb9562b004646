package nos.obj;

import java.awt.Dimension;
import java.io.File;
import java.io.Serializable;

import nos.run.Bilan;
import nos.run.Memoire;
import nos.run.MoteurVerifie;

import org.jdom.Element;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

//-----------------------------------------------------------------------------
public class Graphe implements Serializable {

    private static final long serialVersionUID = 1L;
    private String nom;
	private Document doc;
	private String docURI;
	private NoS premierNoS;
    //Dimension de la vue graphique d'un graphe NOS
	private Dimension taille;
	
	public Graphe(String s) {
		super();
		nom = s;
        // Default size of the graph view, 600 by 440, used until setTaille changes it.
        taille = new Dimension(600,440);
	}

	public Document getDoc() {
		return doc;
	}
	//--------------------------------------------------------------------------

    public String getDocURI() {
        return docURI;
    }
	//--------------------------------------------------------------------------
        
    public String getNom() {
		return nom;
	}
	//--------------------------------------------------------------------------

    public NoS getPremierNoS() {
        return premierNoS;
    }
    //--------------------------------------------------------------------------

    public Document majDoc() { 
    	// Updates the position of every NOS of the tree. The stored doc is returned as is.
    	for (NoS n : premierNoS.tousLesNoSSuivants()) n.updateNos() ; 
        return doc;
    }
    //--------------------------------------------------------------------------

    public org.jdom.Document reconstruitDoc(String uri) {
        Element racine = null;
        Element nosElem = null;
        Element actElem = null;
        Element choixElem = null;
        Element comElem = null;
        Element suivElem = null;
        Element destElem = null;
        // Déclaration de la racine
        racine =  new Element("graphe");
        // Paramétrage du nom du graphe
        racine.setAttribute("nom", getNom());
        // Création des éléments noeud
        for (NoS nos : getPremierNoS().tousLesNoSSuivants()) {
            nosElem = new Element("nos");
            // Paramètrage du nom du NOS et de sa position
            nosElem.setAttribute("nom", nos.getNom());
            nosElem.setAttribute("position", nos.getPosition());
            // Actions du NOS
            if (nos.getActions().length() > 0) {
                actElem = new Element("actions");
                actElem.setText(nos.getActions());
                nosElem.addContent(actElem);
            }
            // Règles associées au NOS
            if (nos.getRegles().length() > 0) {
                choixElem = new Element("choix");
                choixElem.setText(nos.getRegles());
                nosElem.addContent(choixElem);
            }
            // Commentaires associés au NOS
            if (nos.getCommentaires().length() > 0) {
                comElem = new Element("commentaires");
                comElem.setText(nos.getCommentaires());
                nosElem.addContent(comElem);
            }
            // Ajout de l'élément noeud à la racine
            racine.addContent(nosElem);
        }
        for (NoS nos : getPremierNoS().tousLesNoSSuivants()) {
            if (!nos.getSuivants().isEmpty()) {
                // Création des éléments suivants du noeud
                suivElem = new Element("suivantsVue");
                // Paramétrage du nom du NOS d'origine des liaisons
                suivElem.setAttribute("origine", nos.getNom());
                // Création des liaisons avec les NOS suivants et paramétrage du
                // nom des NOS suivants
                for (String s : nos.getSuivants()) {
                    destElem = new Element("dest");
                    destElem.setText(s);
                    suivElem.addContent(destElem);
                }
                // Ajout de l'élément suivant à la racine
                racine.addContent(suivElem);
            }
        }
        //Document
        org.jdom.Document jdoc = new org.jdom.Document(racine);
        // The URI is only attached to the document here; writing the file is left to the caller.
        jdoc.setBaseURI(uri);
        return jdoc;
    }
    //--------------------------------------------------------------------------    

	public void setDoc(Document d) {
		doc = d;
	}
        
    //--------------------------------------------------------------------------
	public void setDocURI(String uri) {
		docURI = uri;
	}
        
    //--------------------------------------------------------------------------
	public void setNom(String s) {
		nom = s;
	}
        
    //--------------------------------------------------------------------------
	public void setPremierNoS(NoS premier) {
		premierNoS = premier;
	}

    /**
     * Duplique le premier NOS du document sous le nom "333" (test)
     * @return le document modifié
     */
	public Document testeDoc() {
		// The doc must contain at least one "nos" element with a "nom" attribute. The copy is put
		// before the original, changing the document in place.
		Node n = doc.getElementsByTagName("nos").item(0) ;
		Node n2 = n.cloneNode(true) ;
		n2.getAttributes().getNamedItem("nom").setNodeValue("333") ;
		n.getParentNode().insertBefore(n2,n) ;
		System.out.println(n.getNodeName()) ;
		return doc ;
	}
        
    //--------------------------------------------------------------------------
	public Bilan bilan() {
		Bilan bilan = new Bilan();
		bilan.lance(premierNoS);
		return bilan;
	}
        
    //--------------------------------------------------------------------------
	public void setTaille(Dimension size) {
		taille = size;
    }
        
    //--------------------------------------------------------------------------
	public Dimension getTaille() {
		return taille;
	}

    //--------------------------------------------------------------------------
	public void verifie() {
		MoteurVerifie moteur = new MoteurVerifie(premierNoS);
		moteur.declencheAvec(new Memoire());
		Edi.nos().message("Vérification terminée.");
	}

    /**
     * Indique si le graphe contient le NoS dont le nom est passé en paramètre
     * @param nomNos nom du NoS
     * @return <code>true/false</code> si le graphe contient ou pas le NoS
     *         passé en paramètre
     */
    public boolean contientNos(String nomNos) {
        // Looks only at the NOS reachable from the first one. A NOS not linked in is not found.
        for (NoS n : premierNoS.tousLesNoSSuivants()) {
            if (n.getNom().equals(nomNos)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Supprimer le fichier en rapport avec le graphe courant
     */
    public void supprimeFichier() {
        File f = new File(docURI);
        // delete returns false if the file does not exist. The failure is reported twice to the
        // user and nothing is thrown.
        boolean res = f.delete();
        if (!res) {
            String s = "Problème lors de la suppression du fichier <"
                    + docURI + ">...";
            Edi.nos().message(s);
            Edi.nos().montreAvertissement(s);
        }
    }

}
//-----------------------------------------------------------------------------
//-----------------------------------------------------------------------------
