package nos.utils;

import java.awt.Toolkit;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Node;

/**
 * outils de lecture des actions et des règles d'un NoS
 */

public class ToolNos {

    /**
     * les mots clés d'une formule
     */
    private static final List<String> MOTS_CLES = Arrays.asList("OU", "ET", "NON", "(", ")");

    /**
     * découpe un texte d'actions ou de règles en instructions, chacune en mots :
     * "evaluer: p\ndemander: q" donne [[evaluer:, p], [demander:, q]]
     *
     * @param texte les instructions, séparées par des ';' ou des fins de ligne
     * @return une liste modifiable des instructions non vides
     */

    public static List<List<String>> asStructureSyntaxe(String texte) {
        List<List<String>> structure = new ArrayList<List<String>>();
        for (String instruction : texte.split("[;\\r\\n]")) {
            instruction = instruction.trim();
            if (!instruction.isEmpty()) {
                structure.add(new ArrayList<String>(Arrays.asList(instruction.split("\\s+"))));
            }
        }
        return structure;
    }

    /**
     * retire chaque commentaire "//" jusqu'à la fin de sa ligne
     *
     * @param texte le texte des règles
     * @return le texte sans commentaires
     */

    public static String retireCommentaires(String texte) {
        return texte.replaceAll("//[^\\r\\n]*", "");
    }

    /**
     * la formule d'une règle : les mots après "si:" jusqu'à "alorsAller:" ou "priorite:"
     *
     * @param regle les mots de la règle
     * @return la formule, mots séparés par un espace
     */

    public static String analyseFormule(List<String> regle) {
        List<String> formule = new ArrayList<String>();
        for (String mot : regle.subList(regle.indexOf("si:") + 1, regle.size())) {
            if (mot.equals("alorsAller:") || mot.equals("priorite:")) {
                break;
            }
            formule.add(mot);
        }
        return String.join(" ", formule);
    }

    /**
     * les mots d'une formule, les parenthèses étant toujours des mots à part
     *
     * @param formule la formule
     * @return "NON (a ET b.c = 2)" donne [NON, (, a, ET, b.c, =, 2, )]
     */

    public static List<String> asArrayOfFormules(String formule) {
        List<String> mots = new ArrayList<String>();
        for (String mot : formule.replace("(", " ( ").replace(")", " ) ").trim().split("\\s+")) {
            if (!mot.isEmpty()) {
                mots.add(mot);
            }
        }
        return mots;
    }

    /**
     * regroupe en une proposition chaque suite de mots qui ne sont pas des mots clés
     *
     * @param mots les mots de la formule
     * @return [NON, (, a, ET, b.c, =, 2, )] donne [NON, (, a, ET, b.c = 2, )]
     */

    public static List<String> regroupeProposition(List<String> mots) {
        List<String> liste = new ArrayList<String>();
        String proposition = "";
        for (String mot : mots) {
            if (MOTS_CLES.contains(mot)) {
                if (!proposition.isEmpty()) {
                    liste.add(proposition);
                    proposition = "";
                }
                liste.add(mot);
            } else {
                proposition = proposition.isEmpty() ? mot : proposition + " " + mot;
            }
        }
        if (!proposition.isEmpty()) {
            liste.add(proposition);
        }
        return liste;
    }

    /**
     * normalise un fait renvoyé : le premier mot, puis les suivants liés par des '_'
     *
     * @param valeur le fait renvoyé
     * @return "nom  Jean Dupont " donne "nom Jean_Dupont"
     */

    public static String traiteValeur(String valeur) {
        if (valeur == null) {
            return "";
        }
        String[] mots = valeur.trim().split("\\s+", 2);
        if (mots.length == 1) {
            return mots[0];
        }
        return mots[0] + " " + String.join("_", mots[1].split("\\s+"));
    }

    /**
     * retire toutes les doubles quotes
     *
     * @param s chaine de caractères
     * @return la chaine sans '"'
     */

    public static String retireDoublesQuotes(String s) {
        return s.replace("\"", "");
    }

    /**
     * remplace le texte d'un noeud DOM
     *
     * @param n     le noeud
     * @param texte le nouveau texte
     */

    public static void setTextContent(Node n, String texte) {
        n.setTextContent(texte);
    }

    /**
     * @return le séparateur des répertoires du système
     */

    public static String renvoieSeparateurRepertoires() {
        return File.separator;
    }

    /**
     * le répertoire d'un fichier
     *
     * @param chemin chemin d'accès au fichier
     * @return "/w/zoo/zoo.int.xml" donne "/w/zoo/"
     */

    public static String cheminRep(String chemin) {
        return chemin.substring(0, chemin.lastIndexOf(renvoieSeparateurRepertoires()) + 1);
    }

    /**
     * @return le premier mot du nom du système : Linux, Mac, Windows
     */

    public static String nomSysteme() {
        return System.getProperty("os.name").split(" ")[0];
    }

    /**
     * @return la touche des raccourcis des menus
     */

    public static int renvoieModifiers() {
        return Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
    }
}
