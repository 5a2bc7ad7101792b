package galvoro.JNFramework;

import java.util.HashMap;

/**
 * Numeric expression evaluator.
 * <p>
 * This class evaluates expressions that produce a number. An expression
 * holds numbers (such as 2.5e-3), variables, the operators + - * / and ^,
 * parentheses, and unary minus and plus. ^ binds tightest, then * and /,
 * then + and -.
 */
public class JNEvaluator {
	private String expression = null;
	/**
	 * Values are copied in, so later changes to the caller's map are not seen.
	 */
	private HashMap<String, Double> variables = new HashMap<String, Double>();
	private String errmsg = null;
	private JNAtDelegate atDelegate = null;
	/**
	 * Starts at 0 on each getValue, so one evaluator may be run again.
	 */
	private int pos = 0;	// Position of the next character to read

	/**
	 * Constructor using an expression and an at delegate
	 * @param expression numeric expression
	 * @param del at delegate, may be null
	 */
	public JNEvaluator(String expression, JNAtDelegate del) {
		this.expression = expression;
		atDelegate = del;
	}

	/**
	 * Replace the current variable collection with a new one
	 * @param vs variable collection
	 */
	public void setVariables(HashMap<String, Double> vs) {
		// Cleared first, so names from an earlier set do not remain.
		this.variables.clear();
		this.variables.putAll(vs);
	}

	/**
	 * Determine if a string is a valid numeric variable name: a letter or #
	 * followed by letters, digits and _, and an optional index such as x[3]
	 * @param v name to test
	 * @return true if the string is a valid numeric variable name
	 */
	public static boolean validNumVariableName(String v) {
		// "x[3]" passes, while "x[3]y", "x[1][2]" and "[3]" fail; the index itself is not checked.
		int bracket = v.indexOf('[');
		if(bracket >= 0) {
			// The index must close the name and hold no further bracket
			if(v.charAt(v.length() - 1) != ']' || v.indexOf('[', bracket + 1) >= 0)
				return false;
			v = v.substring(0, bracket);
		}
		if(v.length() == 0)
			return false;
		char c = v.charAt(0);
		// @ names are not variable names; only the evaluator reads them.
		if(!isLetter(c) && c != '#')
			return false;
		for(int i = 1; i < v.length(); i++) {
			if(!isNameChar(v.charAt(i)))
				return false;
		}
		return true;
	}

	/**
	 * Get the numeric value
	 * @return value of expression, null if evaluation is unsuccessful
	 */
	public Double getValue() {
		// Cleared so a success after a failure reports no stale message.
		errmsg = null;
		if(expression == null) {
			errmsg = "The expression is null";
			return null;
		}
		pos = 0;
		try {
			if(peek() == 0)
				throw new Exception("Empty expression");
			double val = parseSum();
			// A stray ')' ends parseSum early, so it is caught here with its own message, as in "1
			// + 2)".
			if(peek() == ')')
				throw new Exception("Unbalanced parenthesis: ')' without '(' in " + expression);
			// Two operands with no operator, as in "1 2", stop here.
			if(peek() != 0)
				throw new Exception("Unexpected text '" + expression.substring(pos) + "' in " + expression);
			return val;
		} catch(Exception e) {
			errmsg = e.getMessage();
			return null;
		}
	}

	/**
	 * Get the description of the last error that occurred
	 * @return description of last error
	 */
	public String getErrorMessage() {
		return errmsg;
	}

	/**
	 * Skip spaces and get the next character without reading it
	 * @return the next character, 0 at the end of the expression
	 */
	private char peek() {
		while(pos < expression.length() && Character.isWhitespace(expression.charAt(pos)))
			pos++;
		if(pos >= expression.length())
			return 0;
		return expression.charAt(pos);
	}

	/**
	 * Evaluate terms joined by + and -
	 */
	private double parseSum() throws Exception {
		// Left to right, so 8 - 2 - 1 is 5.
		double val = parseProduct();
		while(true) {
			char c = peek();
			if(c == '+') {
				pos++;
				val += parseProduct();
			} else if(c == '-') {
				pos++;
				val -= parseProduct();
			} else
				return val;
		}
	}

	/**
	 * Evaluate factors joined by * and /
	 */
	private double parseProduct() throws Exception {
		double val = parseUnary();
		while(true) {
			char c = peek();
			if(c == '*') {
				pos++;
				val *= parseUnary();
			} else if(c == '/') {
				pos++;
				// Division by zero follows double rules, giving an infinity or NaN rather than an
				// error.
				val /= parseUnary();
			} else
				return val;
		}
	}

	/**
	 * Evaluate a unary minus or plus; it binds less tightly than ^, so -2^2 is -4
	 */
	private double parseUnary() throws Exception {
		char c = peek();
		if(c == '-') {
			pos++;
			// Recursion lets signs stack, so "- -2" is 2.
			return -parseUnary();
		} else if(c == '+') {
			pos++;
			return parseUnary();
		}
		return parsePower();
	}

	/**
	 * Evaluate ^, right to left, so 2^3^2 is 2^9
	 */
	private double parsePower() throws Exception {
		double val = parsePrimary();
		if(peek() == '^') {
			pos++;
			// The exponent goes through parseUnary, which lets it carry a sign, so 2^-1 is 0.5.
			val = Math.pow(val, parseUnary());
		}
		return val;
	}

	/**
	 * Evaluate a number, a variable or an expression in parentheses
	 */
	private double parsePrimary() throws Exception {
		char c = peek();
		// 0 from peek means the text ran out after an operator, as in "1 *".
		if(c == 0)
			throw new Exception("Missing operand at the end of " + expression);
		if(c == '(') {
			pos++;
			double val = parseSum();
			if(peek() != ')')
				throw new Exception("Unbalanced parenthesis: '(' without ')' in " + expression);
			// Passes over the ')' that closed the group.
			pos++;
			return val;
		}
		int start = pos;
		if(Character.isDigit(c) || c == '.') {
			// Digits and dots are taken together, so "1.2.3" reaches parseDouble and is reported
			// as an invalid number.
			while(pos < expression.length() && (Character.isDigit(expression.charAt(pos)) || expression.charAt(pos) == '.'))
				pos++;
			// An exponent such as e-3 belongs to the number only when digits follow it
			if(pos < expression.length() && (expression.charAt(pos) == 'e' || expression.charAt(pos) == 'E')) {
				int exp = pos + 1;
				if(exp < expression.length() && (expression.charAt(exp) == '-' || expression.charAt(exp) == '+'))
					exp++;
				// Otherwise "2e" reads as 2 and leaves the "e" to be reported as unexpected text.
				if(exp < expression.length() && Character.isDigit(expression.charAt(exp))) {
					pos = exp;
					while(pos < expression.length() && Character.isDigit(expression.charAt(pos)))
						pos++;
				}
			}
			String number = expression.substring(start, pos);
			try {
				return Double.parseDouble(number);
			} catch(NumberFormatException e) {
				throw new Exception("Invalid number: " + number);
			}
		}
		if(isLetter(c) || c == '#' || c == '@') {
			pos++;
			while(pos < expression.length() && isNameChar(expression.charAt(pos)))
				pos++;
			// An element name such as x[3] is looked up as it stands
			if(pos < expression.length() && expression.charAt(pos) == '[') {
				// The first ']' ends the name, and the index text is not evaluated here.
				int endBracket = expression.indexOf(']', pos);
				if(endBracket < 0)
					throw new Exception("Missing ']' in " + expression);
				pos = endBracket + 1;
			}
			String name = expression.substring(start, pos);
			// Variables are searched before the delegate, so a variable named like an @ name hides
			// it.
			Double value = variables.get(name);
			if(value != null)
				return value.doubleValue();
			if(atDelegate != null && c == '@') {
				String text = atDelegate.getAtString(name);
				if(text != null)
					return JNUtilities.readDouble(text);
			}
			throw new Exception("Invalid variable: " + name);
		}
		throw new Exception("Missing operand before '" + expression.substring(pos) + "' in " + expression);
	}

	/**
	 * Check for a letter from a to z or A to Z
	 */
	private static boolean isLetter(char c) {
		// Only ASCII letters count; accented letters cannot start a name.
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}

	/**
	 * Check for a character that may follow the first one of a name
	 */
	private static boolean isNameChar(char c) {
		return isLetter(c) || (c >= '0' && c <= '9') || c == '_';
	}
}
