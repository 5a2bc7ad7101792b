/*
 * Drives the modal prompts with real clicks. A helper thread waits for each dialog to show and
 * presses a button by its label, while the test thread blocks in the call that shows the dialog
 * and then checks its result. JNDialog is checked for the result code of each button and for a
 * dialogDone that refuses to close. The file prompts of JNUtilities are checked for when they ask
 * and what each answer returns. Each test has a 30-second timeout, which ends a run whose dialog
 * never gets its click.
 */
package galvoro.JNFramework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Test;

/** The prompt dialogs: JNDialog and the file prompts of JNUtilities. They need a display. */
public class JNDialogTest {

	/**
	 * A modal dialog blocks the calling thread, so the buttons are clicked from another
	 * thread, in turn, each once a showing dialog holds it. The click waits a moment more,
	 * since JOptionPane clears its value when the event of its showing arrives.
	 */
	private static void clickWhenShown(final String... labels) {
		// The labels are waited for in turn, so several labels can click through successive
		// dialogs or successive buttons of one dialog.
		new Thread(new Runnable() {
			public void run() {
				try {
					for (String label : labels) {
						JButton button = null;
						while (button == null) {
							Thread.sleep(50);
							// Only showing dialogs are searched, and once a button is found the
							// remaining windows are passed over.
							for (Window w : Window.getWindows())
								if (w instanceof Dialog && w.isShowing() && button == null)
									button = findButton(w, label);
						}
						Thread.sleep(300);
						final JButton b = button;
						// The click runs on the event thread, as Swing components require, and
						// this thread waits for it before looking for the next label.
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								b.doClick();
							}
						});
					}
				} catch (Exception e) {
					// This ends only the helper thread; the test itself then fails by its timeout.
					throw new RuntimeException(e);
				}
			}
		}).start();
	}

	/**
	 * Searches depth first through nested containers and returns the first button whose text
	 * equals the label, or null.
	 */
	private static JButton findButton(Container c, String label) {
		for (Component k : c.getComponents()) {
			if (k instanceof JButton && label.equals(((JButton) k).getText()))
				return (JButton) k;
			if (k instanceof Container) {
				JButton b = findButton((Container) k, label);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	@Test(timeout = 30000)
	public void eachButtonGivesItsResult() {
		JNFrame frame = new JNFrame();
		String[] labels = { "Add", "Cancel", "Import" };
		int[] results = { JNDialog.OK_BUTTON, JNDialog.CANCEL_BUTTON, JNDialog.ALTERNATE_BUTTON };
		for (int i = 0; i < labels.length; i++) {
			JNDialog dialog = new JNDialog(frame, "Add New Tree", "Enter the title", "Add", "Cancel", "Import");
			clickWhenShown(labels[i]);
			// The helper is started first because this call is expected to show the modal dialog
			// and return only after the dialog closes.
			dialog.setSize(280, 120, "  ", "  ");
			assertEquals(labels[i], results[i], dialog.getClickedButton());
		}
		frame.dispose();
	}

	/** After a refused OK, the user clicks Cancel, or closes the window from its title bar. */
	@Test(timeout = 30000)
	public void dialogDoneFalseKeepsItOpen() {
		JNFrame frame = new JNFrame();
		for (final boolean closeWindow : new boolean[] { false, true }) {
			final int[] done = { 0 };
			// This dialogDone counts its calls and refuses every close. In the second pass it also
			// queues a title-bar close on the event thread. It reaches the dialog through self,
			// because inside the Runnable this is the Runnable.
			JNDialog dialog = new JNDialog(frame, "Title", "Prompt", "OK", "Cancel", null) {
				private static final long serialVersionUID = 1L;

				@Override
				public boolean dialogDone(int result) {
					done[0]++;
					final Window self = this;
					if (closeWindow)
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								self.dispatchEvent(new WindowEvent(self, WindowEvent.WINDOW_CLOSING));
							}
						});
					return false;
				}
			};
			clickWhenShown(closeWindow ? new String[] { "OK" } : new String[] { "OK", "Cancel" });
			dialog.setSize(280, 120, "  ", "  ");
			// Only the OK click reaches dialogDone. The Cancel click and the window close both end
			// the dialog without it, and both count as Cancel.
			assertEquals(1, done[0]);
			assertEquals(JNDialog.CANCEL_BUTTON, dialog.getClickedButton());
		}
		frame.dispose();
	}

	@Test(timeout = 30000)
	public void checkFileExtension() {
		ArrayList<String> exts = new ArrayList<String>(Arrays.asList(".txt", ".text"));
		File dir = new File("out");
		File good = new File(dir, "notes.TEXT"), other = new File(dir, "data.csv");
		// .TEXT matches .text regardless of case, and a null list accepts any name, so these two
		// calls return at once with no prompt; a prompt here would wait until the timeout.
		assertEquals(good, JNUtilities.CheckFileExtension(null, good, exts, "text"));
		assertEquals(other, JNUtilities.CheckFileExtension(null, other, null, "text"));
		clickWhenShown("Add '.txt'");
		// Adding appends the first listed extension to the whole name and keeps .csv.
		assertEquals(new File(dir, "data.csv.txt"), JNUtilities.CheckFileExtension(null, other, exts, "text"));
		clickWhenShown("Use '.csv'");
		assertEquals(other, JNUtilities.CheckFileExtension(null, other, exts, "text"));
		clickWhenShown("Don't Add");
		assertEquals(new File(dir, "data"), JNUtilities.CheckFileExtension(null, new File(dir, "data"), exts, "text"));
		clickWhenShown("Cancel");
		// Cancel gives null rather than a file.
		assertNull(JNUtilities.CheckFileExtension(null, other, exts, "text"));
	}

	@Test(timeout = 30000)
	public void checkFileStatus() throws Exception {
		File missing = new File("target/no-such-file");
		// A file that does not exist is returned with no prompt. An existing file brings up a
		// question, where Yes keeps the file and No gives null.
		assertEquals(missing, JNUtilities.CheckFileStatus(null, missing));
		File existing = File.createTempFile("jnfile", ".txt");
		existing.deleteOnExit();
		// The button text is read from the look and feel, so the label matches whatever language
		// it uses.
		clickWhenShown(UIManager.getString("OptionPane.yesButtonText"));
		assertEquals(existing, JNUtilities.CheckFileStatus(null, existing));
		clickWhenShown(UIManager.getString("OptionPane.noButtonText"));
		assertNull(JNUtilities.CheckFileStatus(null, existing));
	}
}
