package us.evveno.graph2;

/**
 * An on/off setting.
 */
public enum Toggle {
	OFF, ON;

	/**
	 * The label is the constant name, so renaming a constant changes the label.
	 */
	public String label() {
		return name();
	}
}
