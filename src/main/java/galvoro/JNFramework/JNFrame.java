package galvoro.JNFramework;

import javax.swing.JFrame;

/**
 * The application frame: the parent window of a JNDialog, which runs
 * modal to it.
 * @see JNDialog
 */
public class JNFrame extends JFrame {
	/**
	 * JFrame is Serializable, so its serialized form is given a fixed version.
	 */
	private static final long serialVersionUID = 1L;
}
