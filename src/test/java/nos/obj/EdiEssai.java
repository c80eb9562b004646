/*
 * Replaces the Edi singleton with a scripted user for engine tests. Each question or procedure is
 * recorded in vu and answered with the next queued reply. "<retour>" steps back instead of
 * answering. Messages and texts are recorded and answered at once, and the engine that finishes a
 * run is kept in fin. Window, preference and list calls do nothing or return repertoire.
 */
package nos.obj;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JFrame;

import nos.run.Moteur;

/**
 * EDI des tests : répond aux questions et aux procédures simulées comme un
 * utilisateur, avec les réponses données à l'avance ("<retour>" revient en arrière)
 */
public class EdiEssai extends Edi {

    private static final long serialVersionUID = 1L;

    /**
     * Replies are used in order; if a run asks for more than were queued, removeFirst throws
     * NoSuchElementException.
     */
    public LinkedList<String> reponses = new LinkedList<String>();
    public List<String> vu = new ArrayList<String>();
    public Moteur fin;
    public String repertoire;

    public static EdiEssai installe() {
        EdiEssai e = new EdiEssai();
        // From here on Edi.nos() returns this instance, so it must be installed before
        // BaseEssai.cree uses Edi.nos().
        Edi.forceNos(e);
        return e;
    }

    private void repond(Moteur moteur) {
        String r = reponses.removeFirst();
        // "<retour>" makes the engine go back instead of receiving an answer.
        if (r.equals("<retour>")) {
            moteur.back();
        } else {
            moteur.retourne(r);
        }
    }

    public void poseQuestion(Question question, Moteur moteur) {
        vu.add("question " + question.getNom());
        repond(moteur);
    }

    public void simuleProc(Procedure proc, Moteur moteur) {
        vu.add("procédure " + proc.getNom());
        repond(moteur);
    }

    public void affiche(Message msg, Moteur moteur) {
        vu.add("message " + msg.getNom());
        // A message is answered with an empty string and a free text with null; the history shows
        // the message as " <- bienvenue".
        moteur.retourne("");
    }

    public void affiche(String texte, Moteur moteur) {
        vu.add("texte " + texte);
        moteur.retourne(null);
    }

    public void afficheFinLancement(Moteur moteur) {
        fin = moteur;
    }

    public JFrame fen() {
        return null;
    }

    public Object getPreferences() {
        // Both return repertoire, which tests that save files set to their temporary folder.
        return repertoire;
    }

    public String getRepertoireTravail() {
        return repertoire;
    }

    public void initPrefs() {
    }

    public void message(String texte) {
        vu.add(texte);
    }

    public void montreAvertissement(String texte) {
        vu.add(texte);
    }

    /**
     * Info messages are not recorded, unlike warnings and plain messages.
     */
    public void montreInfo(String texte) {
    }

    public void montre(String texte) {
        vu.add(texte);
    }

    public void refreshListeNoS() {
    }

    public void afficheBase() {
    }

    public void ajouteBase(String nom) {
    }

    public void retireBase(String nom) {
    }
}
