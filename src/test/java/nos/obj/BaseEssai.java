package nos.obj;

import java.util.ArrayList;
import java.util.List;

/**
 * La base "zoo" des tests : un graphe "accueil" qui pose une question typée
 * (age) et une question à deux faits (couleur), montre un message, un texte, un
 * log, puis choisit le NoS suivant par ses règles
 */
public class BaseEssai {

    public static Base cree() {
        Edi.nos().creeBase("zoo");
        Base b = Edi.nos().getBaseCourante();
        faits(b.creeQuestion("age"), "age Entier");
        faits(b.creeQuestion("couleur"), "couleur.rouge Proposition", "couleur.vert Proposition");
        b.creeMessage("bienvenue");
        b.creeProcedure("calcule");
        b.creeGraphe("accueil");
        NoS n = b.getNoS("accueil");
        n.setActions("demander: age\ndemander: couleur\nafficher: bienvenue\n"
                + "afficher: \"Vous avez [age] ans\"; loguer: \"accueil vu\"");
        n.setRegles("si: age > 18 ET couleur.rouge alorsAller: rouge // le rouge d'abord\n"
                + "si: age > 18 ET NON ( couleur.rouge ) alorsAller: autre\n"
                + "si: age <= 18 alorsAller: mineur");
        b.creeNoS("rouge").setActions("evaluer: calcule");
        b.creeNoS("autre");
        b.creeNoS("mineur").setActions("declencher: sous\nloguer: \"mineur vu\"");
        b.creeNoS("sous").setActions("loguer: \"sous vu\"");
        n.addSuivant("rouge");
        n.addSuivant("autre");
        n.addSuivant("mineur");
        return b;
    }

    private static void faits(Action a, String... faits) {
        List<FaitAttendu> l = new ArrayList<FaitAttendu>();
        for (String f : faits) {
            FaitAttendu fa = new FaitAttendu(f.split(" ")[0]);
            fa.setType(f.split(" ")[1]);
            l.add(fa);
        }
        a.setFaitsAttendus(l);
    }
}
