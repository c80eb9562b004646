package nos.utils;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * construit le DOM d'un nouveau graphe et de son premier NoS du même nom
 */

public class ConstruitDom {

    /**
     * le document construit
     */
    private Document doc;

    /**
     * constructeur du document &lt;graphe nom&gt;&lt;nos nom position="200@20"/&gt;&lt;/graphe&gt;
     *
     * @param nom le nom du graphe
     */

    public ConstruitDom(String nom) {
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
        Element racine = doc.createElement("graphe");
        racine.setAttribute("nom", nom);
        Element nos = doc.createElement("nos");
        nos.setAttribute("nom", nom);
        nos.setAttribute("position", "200@20");
        racine.appendChild(nos);
        doc.appendChild(racine);
    }

    /**
     * @return le document du graphe
     */

    public Document document() {
        return doc;
    }
}
