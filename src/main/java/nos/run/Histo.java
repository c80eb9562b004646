/*
 * Keeps a serializable history of known facts as a list of FaitRenvoye, each pairing a fact with
 * its action; ajoute appends to it and affiche prints each entry as "fact <- action". The list is
 * never created here, so setFaitsconnus must supply a mutable list before ajoute or affiche is
 * called.
 */
package nos.run;

import java.io.Serializable;
import java.util.List;

public class Histo implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<FaitRenvoye> faitsconnus;

	// ------------------------------------------------
	  public List<FaitRenvoye> getFaitsconnus() {
	  // ------------------------------------------------
		return faitsconnus;
	}

	// ------------------------------------------------
	  public void setFaitsconnus(List<FaitRenvoye> faitsconnus) {
	  // ------------------------------------------------
		  this.faitsconnus = faitsconnus;
	}
	  
//	  ----------------------
	  public void affiche() {
	  // ----------------------

		  for (FaitRenvoye t : faitsconnus) {
				System.out.println("Fait connu : " + t.getFait() + " <- " + t.getAction());
		  }

	  }

//	  ------------------------------
	public void ajoute(FaitRenvoye t) {
//	  ------------------------------
		faitsconnus.add(t);
	}
}
