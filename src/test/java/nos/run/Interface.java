package nos.run;

/**
 * Classe Interface des tests : les procédures lancées par "evaluer:"
 */
public class Interface {

    public static void calcule(Moteur m) {
        m.retourne("calcul.fait");
    }
}
