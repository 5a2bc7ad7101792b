/*
 * Checks JNEvaluator and JNEvaluatorStrs against fixed variables. Each numeric case compares a
 * value, and each error case expects a null value and a message containing a given phrase. The
 * string cases reuse one evaluator and change only its expression between calls.
 */
package galvoro.JNFramework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

public class JNEvaluatorTest {

	private static final JNAtDelegate AT = new JNAtDelegate() {
		public String getAtString(String name) {
			return name.equals("@answer") ? "42" : null;
		}
	};

	private static HashMap<String, Double> numbers() {
		HashMap<String, Double> vs = new HashMap<String, Double>();
		vs.put("n", 1.0);
		vs.put("#a", 4.0);
		vs.put("x[3]", 0.5);
		return vs;
	}

	private static Double num(String expr) {
		JNEvaluator m = new JNEvaluator(expr, AT);
		m.setVariables(numbers());
		return m.getValue();
	}

	private static void numError(String expr, String message) {
		JNEvaluator m = new JNEvaluator(expr, AT);
		m.setVariables(numbers());
		assertNull(expr, m.getValue());
		assertTrue(m.getErrorMessage(), m.getErrorMessage().contains(message));
	}

	@Test
	public void numericExpressions() {
		assertEquals(7.0, num("1 + 2 * 3"), 0);
		assertEquals(9.0, num("(1+2)*3"), 0);
		// ^ groups from the right: 3^2 is 9, and 2^9 is 512. In -2^2 the minus applies after the
		// power, giving -4, and +1 - -2 * -2 is 1 - 4.
		assertEquals(512.0, num("2^3^2"), 0);
		assertEquals(-4.0, num("-2^2"), 0);
		assertEquals(0.5, num("2^-1"), 0);
		assertEquals(-3.0, num("+1 - -2 * -2"), 0);
		assertEquals(2.5, num("2.5e-3 * 1000"), 0);
		// (4 - 1) / 6 + 0.5, where x[3] is looked up as one whole name.
		assertEquals(1.0, num("(#a - n) / 6 + x[3]"), 0);
		// @answer is not in the variables, so the delegate's text 42 is read as the number 42.
		assertEquals(43.0, num("@answer + n"), 0);
		numError("y + 1", "Invalid variable: y");
		numError("@other", "Invalid variable: @other");
		numError("(1 + 2", "parenthesis");
		numError("1 + 2)", "parenthesis");
		numError("1 *", "Missing operand");
		// The second operator finds no operand where a number or name should start.
		numError("1 * / 2", "Missing operand");
		numError("  ", "Empty expression");
		// The sum ends after 1, and the leftover 2 is reported.
		numError("1 2", "Unexpected text '2'");
	}

	@Test
	public void stringExpressions() {
		HashMap<String, String> strs = new HashMap<String, String>();
		strs.put("s$", "Hello");
		strs.put("a$[2]", "second");
		strs.put("a$[3]", "third");
		JNEvaluatorStrs s = new JNEvaluatorStrs(AT);
		s.setVariables(strs);
		s.addDoubleVariables(numbers());

		// The built-in functions here take one string whose parts are joined by backslashes; for
		// example, chars of 2\4\Hello gives ell, characters 2 to 4.
		String[][] cases = {
			{ "s$ & \", \" & \"world\"", "Hello, world" },
			{ "\"n=\" & n & tab & \"x\" & return", "n=1\tx\n" },
			{ "\"twice: \" & (#a*2)", "twice: 8" },
			{ "a$[n+1]", "second" },
			{ "chars(\"2\\4\\\" & s$)", "ell" },
			{ "word(\"2\\one two three\")", "two" },
			{ "offset(\"l\\4\\\" & s$)", "4" },
			{ "replace(\"L\\p\\\" & s$)", "Heppo" },
			{ "replace(\".\\$\\\" & \"1.5\")", "1$5" },
			{ "\"[note] \" & s$", "[note] Hello" },
			{ "uppercase(s$) & length(s$)", "HELLO5" },
			{ "\"=\" & @answer", "=42" },
		};
		for (String[] c : cases) {
			s.setExpression(c[0]);
			assertEquals(c[0], c[1], s.getValue());
		}

		// The index is worked out again on each call
		s.setExpression("a$[n+1]");
		s.getValue();
		HashMap<String, Double> two = numbers();
		two.put("n", 2.0);
		// Setting n to 2 moves the same expression from a$[2] to a$[3].
		s.addDoubleVariables(two);
		assertEquals("third", s.getValue());

		String[][] errors = {
			{ "s$ & t$", "Invalid variable: t$" },
			{ "\"open & s$", "quote block" },
		};
		for (String[] c : errors) {
			s.setExpression(c[0]);
			assertNull(c[0], s.getValue());
			assertTrue(s.getErrorMessage(), s.getErrorMessage().contains(c[1]));
		}
	}
}
