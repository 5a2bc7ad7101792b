package galvoro.JNFramework;

/**
 * Supplies the values of "@" names, such as @date, that an expression uses
 * and its variables do not hold. The caller of the evaluators implements it.
 */
public interface JNAtDelegate {
	/**
	 * Get the value of an @ name
	 * @param name the name, with its leading @
	 * @return the value as text, null if the name is unknown
	 */
	public String getAtString(String name);
}
