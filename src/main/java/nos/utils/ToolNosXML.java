package nos.utils;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import nos.obj.Action;
import nos.obj.Base;
import nos.obj.Edi;
import nos.obj.FaitAttendu;
import nos.obj.Graphe;
import nos.obj.NoS;
import nos.obj.Procedure;
import nos.obj.Question;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * lecture et écriture des fichiers d'une base : l'interface "base.int.xml"
 * et un fichier "graphe.nod.xml" par graphe
 */

public class ToolNosXML {

    /**
     * les trois sortes d'actions de l'interface
     */
    private static final String[] SORTES = {"procedure", "question", "message"};

    /**
     * lit un fichier XML en DOM, sans aller chercher sa DTD
     *
     * @param source le fichier ou le texte XML
     * @return le document
     * @throws Exception si le fichier est mal formé
     */

    private static Document lit(InputSource source) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        return db.parse(source);
    }

    /**
     * le texte d'un élément fils, ou "" s'il n'y en a pas
     *
     * @param e   l'élément
     * @param nom le nom du fils
     * @return le texte
     */

    private static String texte(Element e, String nom) {
        NodeList l = e.getElementsByTagName(nom);
        return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
    }

    /**
     * crée les actions de l'interface et leurs faits attendus
     *
     * @param f le fichier de l'interface
     * @param b la base à remplir
     */

    public static void chargeInterface(File f, Base b) {
        Document doc;
        try {
            doc = lit(new InputSource(f.toURI().toString()));
        } catch (Exception e) {
            Edi.nos().montre("Erreur de lecture de l'interface <" + f + "> : " + e);
            return;
        }
        for (String sorte : SORTES) {
            NodeList l = doc.getElementsByTagName(sorte);
            for (int i = 0; i < l.getLength(); i++) {
                Element e = (Element) l.item(i);
                String nom = e.getAttribute("nom");
                Action a = sorte.equals("procedure") ? b.creeProcedure(nom)
                        : sorte.equals("question") ? b.creeQuestion(nom) : b.creeMessage(nom);
                List<FaitAttendu> faits = new ArrayList<FaitAttendu>();
                NodeList lf = e.getElementsByTagName("fait");
                for (int j = 0; j < lf.getLength(); j++) {
                    Element ef = (Element) lf.item(j);
                    FaitAttendu fa = new FaitAttendu(ef.getAttribute("nom"));
                    fa.setType(ef.getAttribute("type"));
                    faits.add(fa);
                }
                a.setFaitsAttendus(faits);
            }
        }
    }

    /**
     * charge chaque graphe "*.nod.xml", ou de l'ancienne forme "*.nod", placé à côté de l'interface
     *
     * @param f le fichier de l'interface
     * @param b la base à remplir
     */

    public static void chargeGraphes(File f, Base b) {
        File[] fichiers = f.getAbsoluteFile().getParentFile().listFiles();
        if (fichiers == null) {
            return;
        }
        for (File fg : fichiers) {
            try {
                if (fg.getName().endsWith(".nod.xml")) {
                    chargeGraphe(lit(new InputSource(fg.toURI().toString())), fg.getPath(), b);
                } else if (fg.getName().endsWith(".nod") && !new File(fg.getPath() + ".xml").exists()) {
                    // un ancien graphe est enregistré en "*.nod.xml" la fois suivante
                    String xml = new ParserNod(fg.getPath()).resultat();
                    chargeGraphe(lit(new InputSource(new StringReader(xml.trim()))), fg.getPath() + ".xml", b);
                }
            } catch (Exception e) {
                Edi.nos().montre("Erreur de lecture du graphe <" + fg + "> : " + e);
            }
        }
    }

    /**
     * crée le graphe d'un document, ses NoS et leurs suivants
     *
     * @param doc    le document du graphe
     * @param chemin le chemin du fichier du graphe
     * @param b      la base à remplir
     */

    private static void chargeGraphe(Document doc, String chemin, Base b) {
        String nom = doc.getDocumentElement().getAttribute("nom");
        Graphe g = new Graphe(nom);
        g.setDoc(doc);
        g.setDocURI(chemin);
        NodeList l = doc.getElementsByTagName("nos");
        for (int i = 0; i < l.getLength(); i++) {
            Element e = (Element) l.item(i);
            NoS n = b.creeNoS(e.getAttribute("nom"));
            n.setPosition(e.getAttribute("position"));
            n.setActions(texte(e, "actions"));
            n.setRegles(texte(e, "choix"));
            n.setCommentaires(texte(e, "commentaires"));
            n.setNode(e);
        }
        l = doc.getElementsByTagName("suivantsVue");
        for (int i = 0; i < l.getLength(); i++) {
            Element e = (Element) l.item(i);
            NodeList ld = e.getElementsByTagName("dest");
            for (int j = 0; j < ld.getLength(); j++) {
                b.getNoS(e.getAttribute("origine")).addSuivant(ld.item(j).getTextContent().trim());
            }
        }
        g.setPremierNoS(b.getNoS(nom));
        b.getAssocGraphes().put(nom, g);
    }

    /**
     * le document JDOM de l'interface de la base
     *
     * @param uri le chemin du fichier de l'interface
     * @param b   la base
     * @return le document
     */

    public static org.jdom.Document reconstruitDoc(String uri, Base b) {
        org.jdom.Element racine = new org.jdom.Element("interface");
        racine.setAttribute("nom", b.getNom());
        for (String nom : b.getListeActions()) {
            Action a = b.getAction(nom);
            org.jdom.Element e = new org.jdom.Element(SORTES[a instanceof Procedure ? 0
                    : a instanceof Question ? 1 : 2]);
            e.setAttribute("nom", nom);
            for (FaitAttendu fa : a.getFaitsAttendus()) {
                org.jdom.Element ef = new org.jdom.Element("fait");
                ef.setAttribute("nom", fa.getNom());
                ef.setAttribute("type", fa.getType() == null ? "" : fa.getType());
                e.addContent(ef);
            }
            racine.addContent(e);
        }
        org.jdom.Document doc = new org.jdom.Document(racine);
        doc.setBaseURI(uri);
        return doc;
    }
}
