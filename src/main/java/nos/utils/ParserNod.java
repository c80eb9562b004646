package nos.utils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * ParserNod dérive de DefaultHandler de org.xml.sax.helpers
 * et permet de parser des fichiers de définition de noeuds
 * écrits en XML : "*.nod"
 */

public class ParserNod extends DefaultHandler {

    /**
     * nom du noeud ouvrant
     */
    protected String noeud;
    /**
     * le flux où est écrit le résultat du parse
     */
    protected static Writer out;
    /**
     * résultat final sous forme de chaine
     */
    protected static String res;
    /**
     * vrai tant que la balise ouvrante d'un nos, d'un graphe ou d'un suivantsVue attend son ">"
     */
    protected boolean baliseOuverte;

    /**
     * constructeur qui appelle le parser
     *
     * @param nomFichier le nom du fichier XML à parser
     * @throws SAXException une exception SAX
     * @throws IOException  une exception d'entrée/sortie
     */

    public ParserNod(String nomFichier)
            throws SAXException, IOException {
        XMLReader saxReader = null;
        // Keeps only the first word of os.name, so "Mac OS X" gives "Mac" and "Windows 10" gives
        // "Windows"; any other system falls back to the default reader below.
        String nomSysteme = System.getProperty("os.name").split(" ")[0];
        if (nomSysteme.equals("Mac")) saxReader = XMLReaderFactory.createXMLReader(
                "com.sun.org.apache.xerces.internal.parsers.SAXParser");
        if (nomSysteme.equals("Windows")) saxReader = XMLReaderFactory.createXMLReader();
        //autres systèmes : parser par défaut
        if (saxReader == null) saxReader = XMLReaderFactory.createXMLReader();
        //pas de résolution d'entités externes
        saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

        // out and res are static, so every instance shares them; res is reset here, so resultat()
        // returns only the output of the latest parse.
        out = new OutputStreamWriter(System.out);
        res = "";

        saxReader.setContentHandler(this);
        // The "file:" prefix turns the path into a URI system id; the handler must be set before
        // this call, since parsing runs synchronously inside the constructor.
        saxReader.parse("file:" + nomFichier);
    }

    /**
     * permet de spécifier une instance de Locator qui ne sera pas utilisée
     *
     * @param locator Locator pour Handler
     */

    @Override
    public void setDocumentLocator(Locator locator) {
    }

    /**
     * met en place l'entête et le fichier DTD
     *
     * @throws SAXException SAXException
     */

    @Override
    public void startDocument() throws SAXException {
        // Only the header goes into the output; nothing is emitted at end of document.
        emit("<?xml version='1.0' encoding='iso-8859-1' standalone='no'?>");
        nl();
        emit("<!DOCTYPE graphe SYSTEM '../edinos.nod.dtd'>");
    }

    /**
     * on ne fait rien car on ne veut rien en fin de document
     *
     * @throws SAXException SAXException
     */

    @Override
    public void endDocument() throws SAXException {
    }

    /**
     * on ne fait rien
     *
     * @param prefix nom de prefixe
     * @param uri    nom d'URL
     * @throws SAXException SAXException
     */

    @Override
    public void startPrefixMapping(String prefix, String uri)
            throws SAXException {
    }

    /**
     * on ne fait rien
     *
     * @param prefix nom de prefixe de namespace
     * @throws SAXException SAXException
     */

    @Override
    public void endPrefixMapping(String prefix)
            throws SAXException {
    }

    /**
     * c'est ici qu'on travaille le contenu du fichier XML
     *
     * @param namespaceURI Namespace URI for this element
     * @param localName    le nom du noeud
     * @param rawName      nom surchargé
     * @param atts         une liste d'attributions pour ce noeud
     * @throws SAXException SAXException
     */

    @Override
    public void startElement(String namespaceURI,
                             String localName,
                             String rawName,
                             Attributes atts)
            throws SAXException {

        fermeBalise();
        // Remembers the last opened element so characters() knows how to finish its tag.
        noeud = localName;
        nl();
        emit("<" + localName);

        // For nos, graphe and suivantsVue the start tag is left open; characters() appends their
        // attributes and the closing ">", or fermeBalise() closes it when they have no text.
        if (noeud != "nos" && noeud != "graphe" && noeud != "suivantsVue") {
            emit(">");
        } else {
            baliseOuverte = true;
        }
    }

    /**
     * c'est ici qu'on travaille les balises fermantes
     *
     * @param namespaceURI URI de l'espace de noms comme ci-dessus
     * @param localName    le nom du noeud
     * @param rawName      nom surchargé
     * @throws SAXException SAXException
     */

    @Override
    public void endElement(String namespaceURI,
                           String localName,
                           String rawName)
            throws SAXException {
        fermeBalise();
        // Every closing tag goes on its own line, even right after text.
        nl();
        emit("</" + localName + ">");
    }


    /**
     * correspond au travail du  N-ième noeud
     *
     * @param ch     table des caractères
     * @param start  début dans la table
     * @param length longueur de la chaine en partant de la position de départ
     * @throws SAXException SAXException
     */

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        String chaine = new String(ch, start, length);
        //si le texte est vide on sort !!!
        if (chaine.trim().equals("")) return;
        // un nos, un graphe ou un suivantsVue ferme ci-dessous sa balise ouvrante
        baliseOuverte = false;
        if (noeud == "nos") {
            // The text, trimmed, must hold at least four tokens split at white space: a name, then
            // three parts glued together with no separator, e.g. "n1 10 20 30" gives nom="n1"
            // position="102030".
            String[] tab = chaine.trim().split("\\s+");
            emit(" nom=\"" + tab[0] + '"');
            emit(" position=\"" + tab[1] + tab[2] + tab[3] + "\">");
        } else if (noeud == "graphe") {
            emit(" nom=\"" + chaine.trim() + "\">");
        } else if (noeud == "suivantsVue") {
            String[] tab = chaine.trim().split("\\s+");
            // The first token is the origin and each following token becomes one dest element,
            // e.g. "a b c" gives origine="a" with dest b and dest c.
            emit(" origine=\"" + tab[0] + "\">");
            for (int i = 1; i < tab.length; i++) {
                nl();
                emit(" <dest>" + tab[i] + "</dest>");    //le NOS de destination
            }
        } else {
            // Text of any other element is written trimmed on a new line.
            nl();
            emit(chaine.trim());
        }
    }

    /**
     * on ne fait rien
     *
     * @param ch     table des caractères
     * @param start  début dans la table
     * @param length longueur de la chaine en partant de la position de départ
     * @throws SAXException SAXException
     */

    @Override
    public void ignorableWhitespace(char[] ch,
                                    int start,
                                    int length)
            throws SAXException {
    }


    /**
     * on ne fait rien
     *
     * @param target instruction de traitement
     * @param data   deuxième partie mais qu'on ne traite pas
     * @throws SAXException SAXException
     */

    @Override
    public void processingInstruction(String target, String data)
            throws SAXException {
    }


    /**
     * on ne fait rien
     *
     * @param name le nom du Entity
     * @throws SAXException SAXException
     */

    @Override
    public void skippedEntity(String name)
            throws SAXException {
    }

    /**
     * ferme la balise ouvrante d'un nos, d'un graphe ou d'un suivantsVue restée sans texte
     *
     * @throws SAXException SAXException
     */

    protected void fermeBalise() throws SAXException {
        if (baliseOuverte) emit(">");
        baliseOuverte = false;
    }

    /**
     * On affiche notre chaine à l'écran et on l'ajoute au résultat
     *
     * @param s chaine à afficher
     * @throws SAXException SAXException
     */

    protected void emit(String s) throws SAXException {
        try {
            out.write(s);
            // Flushing after each write keeps the console in step with res; this also pushes out
            // any line ends that nl() wrote without flushing.
            out.flush();
            res = res + s;
        } catch (IOException e) {
            throw new SAXException("I/O error", e);
        }
    }


    /**
     * On écrit le saut de ligne
     *
     * @throws SAXException SAXException
     */

    protected void nl() throws SAXException {
        // Uses the platform line separator, so res differs between systems.
        String lineEnd = System.getProperty("line.separator");
        try {
            out.write(lineEnd);
            res = res + lineEnd;
        } catch (IOException e) {
            throw new SAXException("I/O error", e);
        }
    }

    /**
     * informe à propos du résultat du parsage
     *
     * @return le résultat sous forme de chaine
     */

    public String resultat() {
        return res;
    }
}
