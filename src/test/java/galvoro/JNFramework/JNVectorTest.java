/*
 * Tests JNVector arithmetic, formatting and copy independence, and that Add, Subtract and Dot
 * reject vectors of different sizes with a "same dimensions" message.
 */
package galvoro.JNFramework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class JNVectorTest {

	@Test
	public void vectorOperations() throws Exception {
		JNVector a = new JNVector(new double[] { 3, 4 });
		JNVector b = new JNVector(new ArrayList<Double>(Arrays.asList(1.0, 2.0)));
		JNVector copy = new JNVector(a);
		// Scaling only a after the copy shows the copy keeps (3 4) while a becomes (6 8).
		a.Scale(2);
		assertEquals("( 3 4 )", copy.toString());
		assertEquals("( 6 8 )", a.toString());
		assertEquals(5.0, copy.getLength(), 1e-12);
		assertEquals("( 4 6 )", copy.Add(b).toString());
		// Getting (2 2) from (3 4) shows the earlier Add left copy unchanged.
		assertEquals("( 2 2 )", copy.Subtract(b).toString());
		assertEquals(11.0, copy.Dot(b), 1e-12);
		assertEquals(Arrays.asList(3.0, 4.0), copy.toArray());
		// Each entry is multiplied by 0.5: 3 gives 1.5 and 4 gives 2.0.
		assertEquals(Arrays.asList(1.5, 2.0), copy.toArray(0.5));
		copy.Zero();
		assertEquals("( 0 0 )", copy.toString());
		assertEquals("( 0 0 0 )", new JNVector(3).toString());
	}

	@Test
	public void sizesMustMatch() {
		JNVector a = new JNVector(2), b = new JNVector(3);
		for (int op = 0; op < 3; op++) {
			try {
				if (op == 0)
					a.Add(b);
				else if (op == 1)
					a.Subtract(b);
				else
					a.Dot(b);
				// fail throws an AssertionError, not an Exception, so the catch below lets it
				// through.
				fail("operation " + op + " accepted vectors of different sizes");
			} catch (Exception e) {
				assertEquals(true, e.getMessage().contains("same dimensions"));
			}
		}
	}
}
