package nos.edit;

/**
 * dialogue du nouveau nom d'un NoS ; un nom vide ou déjà pris est refusé
 */

public class FenRenommeNoS extends FenCreeNoS {

    /**
     * @param fen       la fenêtre du graphe
     * @param ancienNom le nom actuel du NoS
     */

    public FenRenommeNoS(FenGraphe fen, String ancienNom) {
        super(fen);
        setTitle("Renommer le NoS <" + ancienNom + ">");
        champNom.setText(ancienNom);
    }

    @Override
    protected void valide(String nom) {
        fenGraphe.renommeNoS(nom);
    }

    @Override
    protected void annule() {
    }
}
