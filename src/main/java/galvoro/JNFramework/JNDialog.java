package galvoro.JNFramework;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 *  </p><p> A very simple class to run a common prompt dialog, allowing for up
 *  to three command choices, i.e. button choices.</p>
 *  <p>
 *
 *  The example code below creates a small prompt dialog box with two
 *  optional choices (button presses) and handles the dialog result
 *  with a switch statement.
 *  </p><p>
 *
 *  <pre>
 *  	// Put up 'add' dialog to get the title for the node
 *
 *  	addDialog = new JNDialog(this, "Add New Tree", "Enter the title of the tree\n(max title length is 60 characters)", "Add", "Cancel", "Import");
 *  	addDialog.setSize(280, 120, "  ", "  ");
 *		
 *  	switch (addDialog.getClickedButton()) {
 *  	case JNDialog.CANCEL_BUTTON:
 *  	default:
 *  		return;
 *  	case JNDialog.ALTERNATE_BUTTON:
 *  		// Code for the Alternate button here
 *  		return;
 *  	case JNDialog.OK_BUTTON:	// Add button
 *  	}
 *  </pre>
 *  </p><p>
 @see	JNFrame
 */

public class JNDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	/** Identifies the OK push button */
	public static final int OK_BUTTON = 0;
	
	/** Identifies the CANCEL push button */
	public static final int CANCEL_BUTTON = 1;
	
	/** Identifies the Alternate push button */
	public static final int ALTERNATE_BUTTON = 2;

	private JPanel promptPanel = new JPanel();
	private JPanel buttons = new JPanel();
	/**
	 * Starts as CANCEL, so closing the window without a button click reads as cancel.
	 */
	private int clickedButton = CANCEL_BUTTON;
		
	/** Constructor
	 * 
	 * @param parent			JNFrame parent for modal operation to the calling Frame 
	 * @param title				String containing the dialog window title
	 * @param prompt			String containing the dialog prompt text
	 * @param defButton			String containing the text (label) for the default button
	 * @param cancelButton		String containing the text (label) for the optional CANCEL button
	 * @param altButton			String containing the text for the optional Alternate button
	 */
	
	public JNDialog(JNFrame parent, String title, String prompt, String defButton, String cancelButton, String altButton) {
		// The dialog is modal, so setVisible(true) in setSize blocks until the dialog is disposed;
		// getClickedButton can then be read.
		super(parent, title, true);

		setLayout(new BorderLayout());
 		// A JPanel's default layout is a FlowLayout, so this cast holds for the buttons panel.
 		FlowLayout fl = (FlowLayout)(buttons.getLayout());
 		fl.setAlignment(FlowLayout.RIGHT);

 		// Buttons are added left to right as alternate, cancel, then the default, so the default
 		// sits at the far right.
 		if (altButton != null) {
 			JButton btn = new JButton(altButton);
 			btn.setActionCommand("alternate");
 			btn.addActionListener(this);
 			buttons.add(btn);
 		}
 		
 		if (cancelButton != null) {
 			JButton btn = new JButton(cancelButton);
 			btn.setActionCommand("cancel");
 			btn.addActionListener(this);
 			buttons.add(btn);
 		}
 		
 		JButton btn = new JButton(defButton);
 		btn.setActionCommand("ok");
 		btn.addActionListener(this);
 		buttons.add(btn);
 		// The default button is triggered by Enter.
 		rootPane.setDefaultButton(btn);
 		
 		add(buttons, BorderLayout.SOUTH);

		JTextArea label = new JTextArea(prompt);
		label.setOpaque(false);
		label.setFont(new Font("Dialog", Font.PLAIN, 13));
		label.setEditable(false);
		promptPanel.add(label);
		
 		add(promptPanel, BorderLayout.NORTH);
 		
	}
	
    /**
     *  Respond to user actions in the dialog
     */

	public void actionPerformed(ActionEvent e){
		String theCmd = e.getActionCommand();

		if (theCmd.equals("cancel")) {
			clickedButton = CANCEL_BUTTON;
			// Cancel closes the dialog at once without calling dialogDone.
			dispose();
		} else if (theCmd.equals("ok")) {
			clickedButton = OK_BUTTON;
			// A subclass returning false keeps the dialog open, for example to ask for corrected
			// input; the result goes back to cancel, so closing the window then reads as cancel.
			if (dialogDone(clickedButton))
				dispose();
			else
				clickedButton = CANCEL_BUTTON;
		} else if (theCmd.equals("alternate")) {
			clickedButton = ALTERNATE_BUTTON;
			if (dialogDone(clickedButton))
				dispose();
			else
				clickedButton = CANCEL_BUTTON;
		}
	}
	
    /**
     *  Override this method if you need to run any code after running the dialog.
     *  This method will not be run if the user clicks the 'cancel' button
     *  
     *  @param result	Tells which button was clicked 
     */
	
	public boolean dialogDone(int result) {
		// Returning true closes the dialog.
		return true;	// Override to perform anything you need
	}
	
    /**
     *  To get the button click result
     */
	
	public int getClickedButton() {
		return clickedButton;		// to get the button click result 
	}
	
    /**
     *  Sets the dialog size and shows the dialog. Note that the left and right edge
     *  components are to add a small amount of margin on the pop-up window.
     *  The dialog is centered horizontally on the parent frame.
     */
	
	public void setSize(int width, int height, String leftEdge, String rightEdge) {
		// The edge labels only add margin; their text sets the width of that margin.
		add(new JLabel(leftEdge), BorderLayout.WEST);
		add(new JLabel(rightEdge), BorderLayout.EAST);
		super.setSize(width, height);
		try {
			// If the owner is not a shown JFrame, the cast or the screen-location call fails and
			// the fixed fallback position is used.
			JFrame parent = (JFrame)getOwner();
			Point windowLoc = parent.getLocationOnScreen();
			Dimension psize = parent.getSize();
			// Centers the dialog horizontally on the parent and places it 40 pixels below the
			// parent's top edge.
			setLocation(windowLoc.x + (psize.width - width)/2, windowLoc.y + 40);
		} catch (Exception e) {
			setLocation(40, 40);
		}
			
		setResizable(false);
		// setVisible blocks here because the dialog is modal; it returns only after dispose.
		setVisible(true);
	}
}
