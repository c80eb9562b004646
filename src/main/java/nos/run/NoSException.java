package nos.run;

/**
 * Exception levée par la mémoire pour une formule mal formée
 */
public class NoSException extends Exception {

    private static final long serialVersionUID = 1L;

}
