package nos.utils;

import java.io.File;
import java.net.URISyntaxException;

import nos.edit.FenCGU;
import nos.edit.FenEdiNoS;
import nos.obj.Edi;
import nos.obj.EdiNoS;
import nos.run.Moteur;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * notre classe de gestion des préférences
 */

public class PrefsManager {

    /**
     * les fichiers de propriétés
     */
    PropertiesConfiguration config;

    /**
     * une fenêtre edinos
     */
    FenEdiNoS edinos;

    private int fenDialogueLargeurDefaut = 600;
    private int fenDialogueHauteurDefaut = 300;

    /**
     * constructeur de la classe PrefsManager
     *
     * @param ed une fenêtre edinos
     */

    public PrefsManager(FenEdiNoS ed) {

        edinos = ed;
        String fichier;

        // The file is first looked for in the current working directory.
        File f = new File("edinos.properties").getAbsoluteFile();
        //pour les bundle sous linux avec enregistrement en dur de 'edinos.properties'
        if (!f.exists() && ToolNos.nomSysteme().equals("Linux")) {
            String s = "";
            //on recherche l'endroit où se trouve le jar courant
            try {
                // Path of the jar or class directory holding EdiNoS.
                s = new File(EdiNoS.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
            } catch (URISyntaxException e) {
                edinos.montre("Erreur lors de la recherche de localisation du jar courant...");
            }
            //et on tente douvrir le fichier edinos.properties qui est à côté
            fichier = s.substring(0, s.lastIndexOf(ToolNos.renvoieSeparateurRepertoires()));
            fichier = fichier + ToolNos.renvoieSeparateurRepertoires() + "edinos.properties";

            f = new File(fichier).getAbsoluteFile();
        }
        try {
            config = new PropertiesConfiguration(f);
        } catch (ConfigurationException e) {
            edinos.montre("Erreur lors de l'ouverture de 'edinos.properties'");
            e.printStackTrace();
            //on continue avec des préférences vides
            config = new PropertiesConfiguration();
        }

        // A missing properties file means a first launch: the main window stays disabled until
        // accepteCGU() enables it again.
        if (!f.exists()) {
            //la fenêtre d'édition est bloquée...
            Edi.nos().fen().setEnabled(false);
            //si c'est un mac on balise la barre de menu de la fenêtre !
            if (ToolNos.nomSysteme().equals("Mac")) {
                // On Mac the menu bar stays active when the window is disabled, so its first menu
                // is disabled too.
                Edi.nos().fen().getMenuBar().getMenu(0).setEnabled(false);
            }

            // The window receives this manager; accepteCGU() restores what is disabled above.
            FenCGU fen = new FenCGU(this);
            fen.setSize(570, 400);
            fen.setLocation(400, 150);
            fen.setVisible(true);
        } else {
            // Bases are loaded only when a window was given.
            if (edinos != null) {
                edinos.montre("Répertoire de travail : " + getRepertoireTravail());
                suiteInit();
            }
        }
    }

    /**
     * suite de l'initialisation : chargement des bases du répertoire de travail
     */

    private void suiteInit() {
        // Set before the bases are loaded.
        Moteur.afficheMT = true; //affichage de la matrice de transition
        edinos.chargeBases(getRepertoireTravail());
    }


    /**
     * méthode qui permet de lancer le procéssus de création de répertoires
     * et de fichiers propriétés nécessaires au fonctionnement d'EdiNoS...
     */

    public void accepteCGU() {
        Edi.nos().fen().setEnabled(true);
        //si c'est un mac on balise la barre de menu de la fenêtre !
        if (ToolNos.nomSysteme().equals("Mac")) {
            Edi.nos().fen().getMenuBar().getMenu(0).setEnabled(true);
        }

        edinos.montre("Création du fichier 'edinos.properties'");
        String rep = ((EdiNoS) Edi.nos()).initRepertoireBC();

        // An empty result leaves the configuration file where it was.
        if (!rep.equals("")) {
            setRepertoireTravail(rep);
            // The properties file goes into the parent of the working directory, e.g.
            // "/home/u/bases" gives "/home/u/edinos.properties".
            String nomFic = rep.substring(0, rep.lastIndexOf(ToolNos.renvoieSeparateurRepertoires()));
            nomFic = nomFic + ToolNos.renvoieSeparateurRepertoires() + "edinos.properties";
            edinos.montre("Emplacement du fichier 'edinos.properties' :" + nomFic);
            File f = new File(nomFic).getAbsoluteFile();
            config.setFile(f);
        }

        // Saving before loading the bases writes the file, so the next launch skips the acceptance
        // window.
        sauve();
        suiteInit();
    }

    /**
     * la séquence à placer dans les boutons
     *
     * @return la séquence souhaitée
     */

    public String getSimuleProcBoutons() {
        // Defaults to "faits" when the key is absent.
        return config.getString(
                "simuleProcBoutons",
                "faits"
        );
    }

    /**
     * le répertoire des bases de connaissances
     *
     * @return un chemin d'accès à ce répertoire
     */

    public String getRepertoireTravail() {
        // Returns an empty string when no working directory has been stored yet.
        return config.getString(
                "repertoireTravail",
                ""
        );
    }

    /**
     * le choix du bouton radio permettant de poser les questions
     *
     * @return "sans" par défaut
     */

    public String getQuestionsBoutonRadio() {
        return config.getString(
                "questionsBoutonRadio",
                "sans"
        );
    }

    /**
     * pour sauvegarder tout ceci
     */

    public void sauve() {
        try {
            config.save();
        } catch (ConfigurationException e) {
            edinos.montre("Erreur lors de la sauvegarde de 'edinos.properties'");
            edinos.montre(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * méthode pour la séquence à placer dans les boutons
     *
     * @param s chaine de caractères
     */

    public void setSimuleProcBoutons(String s) {
        // Setters change only the in-memory configuration; nothing is written until sauve().
        config.setProperty("simuleProcBoutons", s);
    }

    /**
     * fixe le chemin d'accès au répertoire de travail
     *
     * @param s chaine de caractères
     */

    public void setRepertoireTravail(String s) {
        config.setProperty("repertoireTravail", s);
    }

    /**
     * méthode pour le bouton radio permettant de poser les questions
     *
     * @param s chaine de caractères
     */

    public void setQuestionsBoutonRadio(String s) {
        config.setProperty("questionsBoutonRadio", s);
    }

    /**
     * dimension de la fenêtre de dialogue
     *
     * @param i une hauteur
     */

    public void setFenDialogueHauteur(int i) {
        config.setProperty("dialogueHauteur", i);
    }

    /**
     * dimension de la fenêtre de dialogue
     *
     * @param i une largeur
     */

    public void setFenDialogueLargeur(int i) {
        config.setProperty("dialogueLargeur", i);
    }

    /**
     * dimension de la fenêtre de dialogue
     *
     * @return la hauteur
     */

    public int getFenDialogueHauteur() {
        // Falls back to 300 when the key is absent.
        return config.getInt("dialogueHauteur", fenDialogueHauteurDefaut);
    }

    /**
     * dimension de la fenêtre de dialogue
     *
     * @return la largeur
     */

    public int getFenDialogueLargeur() {
        // Falls back to 600 when the key is absent.
        return config.getInt("dialogueLargeur", fenDialogueLargeurDefaut);
    }

    /**
     * @return largeur par défaut
     */

    public int getFenDialogueLargeurDefaut() {
        return fenDialogueLargeurDefaut;
    }

    /**
     * @return hauteur par défaut
     */

    public int getFenDialogueHauteurDefaut() {
        return fenDialogueHauteurDefaut;
    }
}
