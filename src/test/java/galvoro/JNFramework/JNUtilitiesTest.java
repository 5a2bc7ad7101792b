/*
 * Checks the number readers, the size rules of formatDouble and the extension lookup of
 * JNUtilities.
 */
package galvoro.JNFramework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Test;

public class JNUtilitiesTest {

	@Test
	public void readNumbers() throws Exception {
		// Leading spaces and text after the number are both allowed.
		assertEquals(3.5, JNUtilities.readDouble(" 3.5 abc"), 0);
		assertEquals(42, JNUtilities.readInt("42"));
		// Each bad text must throw with the text itself, in single quotes, in its message. 4.2 is
		// not an int, and 99999999999 is beyond the int range.
		String[][] bad = { { "double", "abc" }, { "double", "" }, { "int", "4.2" }, { "int", "99999999999" } };
		for (String[] b : bad) {
			try {
				if (b[0].equals("double"))
					JNUtilities.readDouble(b[1]);
				else
					JNUtilities.readInt(b[1]);
				fail(b[0] + " read from '" + b[1] + "'");
			} catch (Exception e) {
				assertEquals(true, e.getMessage().contains("'" + b[1] + "'"));
			}
		}
	}

	@Test
	public void formatDoubleBySize() {
		// Very large and very small values use exponent form. The true flag asks for fewer
		// decimals, so 1234.567 gives 1235 and 0.005 rounds to 0.
		assertEquals("2.5e+10", JNUtilities.formatDouble(2.5e10));
		assertEquals("-3.0e+10", JNUtilities.formatDouble(-3e10, true));
		assertEquals("1234568", JNUtilities.formatDouble(1234567.89));
		assertEquals("-1234.57", JNUtilities.formatDouble(-1234.567));
		assertEquals("1235", JNUtilities.formatDouble(1234.567, true));
		assertEquals("3.1416", JNUtilities.formatDouble(3.14159265));
		assertEquals("3", JNUtilities.formatDouble(3.14159265, true));
		assertEquals("0.123457", JNUtilities.formatDouble(0.1234567));
		assertEquals("5e-3", JNUtilities.formatDouble(0.005));
		assertEquals("0", JNUtilities.formatDouble(0.005, true));
		assertEquals("0", JNUtilities.formatDouble(0));
	}

	@Test
	public void fileExtensions() {
		// The extension is lowercased and taken after the last dot. A leading dot, a final dot or
		// no dot gives an empty string.
		assertEquals(".txt", JNUtilities.getExtension(new File("dir/A.TXT")));
		assertEquals(".csv", JNUtilities.getExtension(new File("a.b.csv")));
		assertEquals("", JNUtilities.getExtension(new File(".profile")));
		assertEquals("", JNUtilities.getExtension(new File("name.")));
		assertEquals("", JNUtilities.getExtension(new File("name")));
	}
}
