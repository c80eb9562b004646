/*
 * Serializable pair of strings, an action and the fact it returned, read and written only through
 * getters and setters. Both fields start null, and nothing checks or normalises the stored values.
 */
package nos.run;

import java.io.Serializable;

/**
 * Fait renvoyé par une action, tel que l'historique le garde
 */
public class FaitRenvoye implements Serializable {

	private static final long serialVersionUID = 1L;
	private String action;
	/**
	 * The fact is kept exactly as given, with no trimming or joining of its words.
	 */
	private String fait;

	// ------------------------------------------------
	public String getAction() {
	// ------------------------------------------------
		return action;
	}

	// ------------------------------------------------
	public void setAction(String action) {
	// ------------------------------------------------
		this.action = action;
	}

	// ------------------------------------------------
	public String getFait() {
	// ------------------------------------------------
		return fait;
	}

	// ------------------------------------------------
	public void setFait(String fait) {
	// ------------------------------------------------
		this.fait = fait;
	}
}
