package nos.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * écrit un document JDOM dans le fichier de son URI de base
 */

public class SauveDom {

    /**
     * le document à écrire
     */
    private Document doc;

    /**
     * @param d le document, dont l'URI de base est le chemin du fichier
     */

    public SauveDom(Document d) {
        doc = d;
    }

    /**
     * écrit le document en ISO-8859-1, indenté, avec sa DOCTYPE
     *
     * @param dtd    le chemin de la DTD
     * @param racine le nom de l'élément racine
     * @throws Exception en cas d'erreur d'écriture
     */

    public void sauveJ(String dtd, String racine) throws Exception {
        doc.setDocType(new DocType(racine, dtd));
        XMLOutputter sortie = new XMLOutputter(Format.getPrettyFormat().setEncoding("ISO-8859-1"));
        try (OutputStream out = new FileOutputStream(new File(doc.getBaseURI()))) {
            sortie.output(doc, out);
        }
    }
}
