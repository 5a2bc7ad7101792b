package galvoro.JNFramework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String expression evaluator.
 * <p>
 * This class evaluates expressions that produce a string value. Tokens are
 * joined with &amp; and may be quoted strings, variables, numeric subexpressions
 * in parentheses, or string functions.
 */
public class JNEvaluatorStrs {
	private String expression = null;
	private HashMap<String, String> variables = new HashMap<String, String>();
	private HashMap  <String, Double> dbleVariables = new HashMap  <String, Double> ();
	private String errmsg = null;

	private static String lastIndex = null; // Used by validStrVariableName()
	private JNAtDelegate atDelegate = null;

	protected final static int STR_LENGTH = 1;
	protected final static int STR_WORDS = 2;
	protected final static int STR_FIRSTWORD = 3;
	protected final static int STR_LASTWORD = 4;
	protected final static int STR_REMOVEFIRSTWORD = 5;
	protected final static int STR_REMOVELASTWORD = 6;
	protected final static int STR_CHARS = 7;
	protected final static int STR_WORD = 8;
	protected final static int STR_OFFSET = 9;
	protected final static int STR_REPLACE = 10;
	protected final static int STR_UPPERCASE = 11;
	protected final static int STR_LOWERCASE = 12;
	protected final static int STR_TITLECASE = 13;
	protected final static int STR_TRIM = 14;
        /**
	 * Constructor
	 */
	public JNEvaluatorStrs() { }

	/**
	 * Constructor using at delegate
	 * @param del at delegate 
	 */
	public JNEvaluatorStrs(JNAtDelegate del) {
		setAtDelegate(del);
	}

	/**
	 * Constructor using a string expression
	 * @param s string expression
	 */
	public JNEvaluatorStrs(String s) {
		setExpression(s);
	}

	/**
	 * Constructor using a string expression and a delegate
	 * @param s string expression
	 * @param del at delegate																
	 */
	public JNEvaluatorStrs(String s, JNAtDelegate del) {
		setExpression(s);
		setAtDelegate(del);
	}


	/**
	 * Set internal variable
	 * @param s expression
	 */
	public void setExpression(String s) {
		expression = s;
	}

	/**
	 * Set at delegate
	 * @param del at delegate
	 */
	public void setAtDelegate(JNAtDelegate del) {
		atDelegate = del;
	}

	/**
	 * Add a single independent variable
	 * @param v name of variable (i.e. a)
	 * @param val value of variable (i.e. 30.5)
	 */
	public void addVariable(String v, String val) {
		this.variables.put(v,val);
	}

	/**
	 * Get a single independent variable
	 * @param s name of variable
	 * @return value of variable
	 */
	public String getVariable(String s) {
		return this.variables.get(s);
	}

	/**
	 * Replace the current variable collection with a new one
	 * @param vs variable collection
	 */
	public void setVariables(HashMap<String, String> vs) {
		this.variables.clear();
		this.variables.putAll(vs);
	}

	/**
	 * Add double variables
	 * @param v variable collection
	 */
	public void addDoubleVariables(HashMap<String, Double> v) {
		// Each double is also stored as formatted text so it can be used directly as a string
		// token.
		Object[] keys = v.keySet().toArray();
		for(int i = 0; i < keys.length; i++) {
			String key = (String)keys[i];
			this.variables.put(key, JNUtilities.formatDouble(v.get(key).doubleValue()));
		}
		this.dbleVariables.clear();
		this.dbleVariables.putAll(v);
	}

	/**
	 * Determine if a string is a string expression
	 * @param v Expression to test
	 * @return true if the string is a string expression
	 */
	public static boolean isStringExpression(String v) {
		// cheap test: a string expression contains a $, a double quote or an &
		if(v.indexOf('$') < 0 && v.indexOf('"') < 0 && v.indexOf('&') < 0)
			return false;
		return true;
	}

	/**
	 * Determine if a string is a valid variable name
	 * @param v string expression
	 * @return true if the string is a valid variable name
	 */
	public static boolean validStrVariableName(String v){
		// Names need at least one character plus the trailing $, so "a$" is the shortest accepted.
		if(v.length() < 2)
			return false;

		char c = v.charAt(0);
		if((c > 'z' || c < 'a') && (c > 'Z' || c < 'A') && c != '#')
			return false;

		int bracketStart = 0;
		for(int i = 1; i < (v.length() - 1); i++) {
			c = v.charAt(i);
			if(c == '[') {
				if(bracketStart != 0)
					return false;
				bracketStart = i;
			} else if(bracketStart <= 0) {
				if(c == '$') {
					// A $ inside the name is allowed only right before the opening bracket.
					if(v.charAt(i + 1) != '[')
						return false;
				} else if((c > 'z' || c < 'a') && (c > '9' || c < '0') &&
						(c > 'Z' || c < 'A') &&
						c != '_')
					return false;
			}
		}

		c = v.charAt(v.length() - 1);
		if(bracketStart > 0) {
			if(c != ']')
				return false;
			// Keeps the bracket contents, for example "3" from "a$[3]", for getLastIndex();
			// because this is static state, the result of concurrent calls can mix.
			lastIndex = v.substring(bracketStart + 1, v.length() - 1);
			v = v.substring(0, bracketStart);
			c = v.charAt(bracketStart - 1);
		} else
			lastIndex = null;
		// A string variable name must end in $, either at the very end or right before the
		// bracket.
		if(c != '$')
			return false;
		return true;
	}

	/**
	 * Get index of last variable name extracted from last validStrVariableName() call
	 * @return Index
	 */
	public static String getLastIndex() {
		return lastIndex;
	}

	/**
	 * Get the string value
	 * @return value of expression, null if evaluation is unsuccessful
	 */
	public String getValue() {
		if(expression == null) {
			// no expression set
			errmsg = "The expression is null";
			return null;
		}

		// The indexes are worked out on each call, and the expression keeps them as written
		String expr;
		try {
			expr = processArrays(expression);
		} catch(Exception e) {
			this.errmsg = e.getLocalizedMessage();
			return null;
		}


		//----- Tokenize the expression using breakpoints -----
		Scanner argScan = new Scanner(expr);
		argScan.useDelimiter("[&]");
		ArrayList<String> tokens = new ArrayList<String>(10);
		String quoteStr = null;
		while (argScan.hasNext()) {
			String nextArg = argScan.next(),
				trim = nextArg.trim();
			// An empty segment can only come from an ampersand inside a quoted string, such as
			// "a&&b"; outside a quote block it means two joining ampersands in a row and is
			// rejected.
			if(trim.length() == 0) {
				if(quoteStr == null) {
					errmsg = "malformed quoted blocks";
					argScan.close();
					return null;
				}
				quoteStr += "&" + nextArg;
			} else if(quoteStr != null) {
				// In a quote block
				if(trim.charAt(trim.length() - 1) == '"') {
					// The closing quote ends the block; anything after the last quote in this
					// segment is dropped, and the ampersands consumed by the scanner are put back
					// so the quoted text keeps them.
					tokens.add(quoteStr + "&" + nextArg.substring(0, nextArg.lastIndexOf('"') + 1));
					quoteStr = null;
				} else {
					quoteStr += "&" + nextArg;
				}
			} else if(trim.charAt(0) == '"' &&
					trim.charAt(trim.length() - 1) != '"') {
				// A segment that opens a quote but does not close it starts a quote block that
				// gathers the following segments until one ends with a quote.
				quoteStr = nextArg.substring(nextArg.indexOf('"'));
			} else {
				//not quote block 
				if(trim.charAt(0) == '(' &&
						trim.charAt(trim.length() - 1) == ')') {
					// evaluate numeric expression enclosed in parentheses
					JNEvaluator m = new JNEvaluator(trim, atDelegate);
					m.setVariables(dbleVariables);
					Double newVal = m.getValue();
					if(newVal == null) {
						errmsg = "Invalid numeric subexpression: (" + trim + ")";
						argScan.close();
						return null;
					}
					// The numeric result is wrapped in double quotes so it is later taken as
					// literal text and not looked up as a variable.
					trim = '"' + JNUtilities.formatDouble(newVal.doubleValue()) + '"';
				}
				// check for a string function
				int paren = nextArg.indexOf("(");
				int strFxn = 0;
				String fxnName = "";
				// A function name needs at least four characters before the parenthesis, which all
				// names in the list below have; quoted tokens are never read as function calls.
				if(paren > 3 &&   // there is possible String function name
						trim.charAt(0) != '"') {  // and it is not starting with double quote - so it is not a quoted string
					// Possible string functions -- search names
					fxnName = nextArg.substring(0, paren).trim().toLowerCase();
					if(fxnName.equals("length"))
						strFxn = STR_LENGTH;
					else if(fxnName.equals("words"))
						strFxn = STR_WORDS;
					else if(fxnName.equals("firstword"))
						strFxn = STR_FIRSTWORD;
					else if(fxnName.equals("lastword"))
						strFxn = STR_LASTWORD;
					else if(fxnName.equals("removefirstword"))
						strFxn = STR_REMOVEFIRSTWORD;
					else if(fxnName.equals("removelastword"))
						strFxn = STR_REMOVELASTWORD;
					else if(fxnName.equals("chars"))
						strFxn = STR_CHARS;
					else if(fxnName.equals("word"))
						strFxn = STR_WORD;
					else if(fxnName.equals("offset"))
						strFxn = STR_OFFSET;
					else if(fxnName.equals("replace"))
						strFxn = STR_REPLACE;
					else if(fxnName.equals("uppercase"))
						strFxn = STR_UPPERCASE;
					else if(fxnName.equals("lowercase"))
						strFxn = STR_LOWERCASE;
					else if(fxnName.equals("titlecase"))
						strFxn = STR_TITLECASE;
					else if(fxnName.equals("trim"))
						strFxn = STR_TRIM;
				}
				if(strFxn > 0) {
					String fxnArg = nextArg.substring(paren + 1);
					int    braces = 1;
					int ii = 0,
					maxii = fxnArg.length();
					boolean quoted = false;
					// Scans the argument for the parenthesis that closes the function, ignoring
					// parentheses inside quotes; when the segment runs out with parentheses still
					// open, the next ampersand-separated segment is appended and scanning goes on.
					while(true) {
						// A segment that ends right after the parenthesis has no character to read
						char nc = ii < maxii ? fxnArg.charAt(ii) : ' ';
						if(quoted) {
							if(nc == '"')
								quoted = false;
						} else if(nc == '"') {
							quoted = true;
						} else {
							if(nc == '(')
								++braces;
							else if(nc == ')')
								--braces;
						}
						++ii;
						if(ii >= maxii) {
							// end of next segment
							if(braces == 0) {
								// it's all here
								int closeParen = fxnArg.lastIndexOf(")");
								if(closeParen >= 0)
									fxnArg = fxnArg.substring(0, closeParen);
								// The function result comes back quoted, so the concatenation step
								// below treats it as literal text.
								trim = evalStringFunction(strFxn, fxnArg.trim());
								if(trim == null) {
									errmsg = "String function " + fxnName + "() has invalid argument expression";
									argScan.close();
									return null;
								}
								break;
							} else {
								if(!argScan.hasNext()) {
									// no more to process
									errmsg = "String function " + fxnName + "() has invalid argument";
									argScan.close();
									return null;
								}
								fxnArg += "&" + argScan.next();
								maxii = fxnArg.length();
							}
						}
					}

				}
				tokens.add(trim);
			}
		}
		argScan.close();
		// Reaching the end with an open quote block means a quoted string was never closed.
		if(quoteStr != null) {
			errmsg = "Expression ended in quote block";
			return null;
		}


		//----- Concatenate the values of the tokens -----
		String val = "";
		for(int i = 0; i < tokens.size(); i++) {
			String toke = tokens.get(i);
			if(isQuoted(toke))
				toke = toke.substring(1, toke.length() - 1);
			else if(toke.equals("return"))
				toke = "\n";
			else if(toke.equals("tab"))
				toke = "\t";
			else {
				// Tokens that are not quoted, return or tab must be variable names; an @ name is
				// handed to the at delegate only when the variables map has no value for it.
				String value = variables.get(toke);
				if(value == null) {
					if(atDelegate != null && toke.charAt(0) == '@')
						value = atDelegate.getAtString(toke);
					if(value == null) {
						errmsg = "Invalid variable: " + toke;
						return null;
					}
				}
				toke = value;
			}
			val += toke;
		}

		return val;
	}

	/**
	 * Evaluate a string function
	 * @param strFxn the function to execute
	 * @param expr the arguments for the function
	 * @return resultant, null if error
	 */
	protected String evalStringFunction(int strFxn, String expr) {
		// Arguments with no $, quote or & are rejected, so a bare variable name without $ fails.
		if(!isStringExpression(expr))
			return null;
		// The argument is evaluated as its own string expression with the same variables, so
		// functions can nest.
		JNEvaluatorStrs s = new JNEvaluatorStrs(expr, atDelegate);
		s.setVariables(variables);
		s.addDoubleVariables(dbleVariables);
		String arg = s.getValue();
		if(arg == null) {
			System.out.println("String function argument error: " + s.getErrorMessage());
			return null;
		}
		String result = "";
		switch(strFxn) {
			case STR_LENGTH:
				result = "" + arg.length();
				break;
			case STR_WORDS:
				result = arg.trim();
				if(result.length() == 0)
					result = "0";
				else
					result = "" + result.split("\\s+").length;
				break;
			case STR_FIRSTWORD:
				result = arg.trim();
				int endWord = result.indexOf(" ");
				if(endWord > 0)
					result = result.substring(0, endWord);
				break;
			case STR_LASTWORD:
				result = arg.trim();
				endWord = result.lastIndexOf(" ");
				if(endWord >= 0)
					result = result.substring(endWord + 1);
				break;
			case STR_REMOVEFIRSTWORD:
				result = trimStart(arg);
				endWord = result.indexOf(" ");
				if(endWord > 0)
					result = trimStart(result.substring(endWord));
				else
					result = "";
				break;
			case STR_REMOVELASTWORD:
				result = trimEnd(arg);
				endWord = result.lastIndexOf(" ");
				if(endWord >= 0)
					result = trimEnd(result.substring(0, endWord));
				else
					result = "";
				break;
			case STR_CHARS: {
				String[] subArgs = getSubArgs(arg, 3);
				if(subArgs == null)
					return null;
				try {
					int slen = subArgs[2].length(),
						c1 = 1;
					if(subArgs[0].length() > 0) {
						c1 = Integer.parseInt(subArgs[0]);
						if(c1 < 1) {
							// Zero or negative positions count back from the end: with a
							// 10-character string, -2 gives 8, and results below 1 are clamped to
							// 1.
							c1 = slen + c1; // Uses Neg numbers
							if(c1 < 1)
								c1 = 1;
						}
					}
					int c2 = slen;
					if(subArgs[1].length() > 0) {
						c2 = Integer.parseInt(subArgs[1]);
						if(c2 > slen)
							c2 = slen;
						else if(c2 < 1) {
							c2 = slen + c2; // Uses Neg numbers
							if(c2 < 1)
								c2 = 1;
						}
					}
					// Positions are 1-based and inclusive; chars of 2 to 4 on "abcdef" gives
					// "bcd". A start past the end throws and returns null.
					result = subArgs[2].substring(c1 - 1, c2); //uses positive numbers
				} catch (Exception e) {
					return null;
				}
				break;
			}
			case STR_WORD: {
				String[] subArgs = getSubArgs(arg, 2);
				if(subArgs == null)
					return null;
				try {
					int c1 = 1;
					if(subArgs[0].length() > 0) {
						c1 = Integer.parseInt(subArgs[0]);
					}
					String[] argWords = subArgs[1].split("\\s+");
					if(c1 < 1)
						c1 = argWords.length + c1;  // Uses neg numbers
					if(c1 >= 1 && c1 <= argWords.length)
						result = argWords[c1 - 1];
					else
						result = "";
				} catch (Exception e) {
					return null;
				}
				break;
			}
			case STR_OFFSET: {
				String[] subArgs = getSubArgs(arg, 3);
				if(subArgs == null)
					return null;
				try {
					int c2 = 0;
					if(subArgs[1].length() > 0) {
						// The starting position is 1-based; the result is the 1-based position of
						// the match, or 0 when not found.
						c2 = Integer.parseInt(subArgs[1]) - 1;
						if(c2 < 0)
							c2 = 0;
					}
					result = "" + (subArgs[2].indexOf(subArgs[0], c2) + 1);
				} catch (Exception e) {
					return null;
				}
				break;
			}
			case STR_REPLACE: {
				String[] subArgs = getSubArgs(arg, 3);
				if(subArgs == null)
					return null;
				if(subArgs[0].length() == 0)
					return null;
				// The search text and the replacement are taken literally, and the search ignores
				// case
				result = subArgs[2].replaceAll("(?i)" + Pattern.quote(subArgs[0]), Matcher.quoteReplacement(subArgs[1]));
				break;
			}
			case STR_UPPERCASE:
				result = arg.toUpperCase();
				break;
			case STR_LOWERCASE:
				result = arg.toLowerCase();
				break;
			case STR_TITLECASE:
				result = toTitleCase(arg);
				break;
			case STR_TRIM:
				result = arg.trim();
				break;
			default:
				return null;
		}
		// Results are quoted so the caller's concatenation treats them as literal text.
		return '"' + result + '"'; //result within double quotes
	}

	/**
	 * Trim spaces from the start of a string
	 * @param arg original string
	 * @return a trimmed string
	 */
	protected String trimStart(String arg) {
		int i;
		for(i = 0; i < arg.length(); i++) {
			if(arg.charAt(i) != ' ')
				break;
		}
		if(i < arg.length())
			return arg.substring(i);
		return "";
	}

	/**
	 * Trim spaces from the end of a string
	 * @param arg original string
	 * @return a trimmed string
	 */
	protected String trimEnd(String arg) {
		int i;
		for(i = arg.length() - 1; i >= 0; i--) {
			if(arg.charAt(i) != ' ')
				break;
		}
		if(i >= 0)
			return arg.substring(0, i + 1);
		return "";
	}

	/**
	 * Convert to title case: the first character of each word is set to title case, the rest to lower case
	 * @param input A string
	 * @return a title-case string
	 */
	protected String toTitleCase(String input) {
		StringBuilder titleCase = new StringBuilder();
		boolean nextTitleCase = true;

		for (char c : input.toLowerCase().toCharArray()) {
			if (Character.isSpaceChar(c)) {
				nextTitleCase = true;
			} else if (nextTitleCase) {
				c = Character.toTitleCase(c);
				nextTitleCase = false;
			}
			titleCase.append(c);
		}
		return titleCase.toString();
	}

	/**
	 * Break a string into its components based on a series of backslashes
	 * @param arg a string containing "\" characters
	 * @param maxArgs maximum number of arguments
	 * @return string elements, null if error 
	 */
	protected String[] getSubArgs(String arg, int maxArgs) {
		// Splits on backslashes into exactly maxArgs parts; the last part takes the rest of the
		// string, including any further backslashes, and missing middle parts become empty.
		int fromIndex = 0, argIndex = 0;
		String[] subArgs = new String[maxArgs];
		while(argIndex < maxArgs - 1) {
			int offset = arg.indexOf("\\", fromIndex);
			if(offset < 0)
				break; // There is no more arguments
			if(offset == fromIndex) {
				// arg is empty arg
				subArgs[argIndex] = "";
			} else {
				subArgs[argIndex] = arg.substring(fromIndex, offset);
			}
			++argIndex;
			fromIndex = offset + 1;
		}
		// At least one backslash is required, otherwise the arguments are rejected.
		if(argIndex == 0) {
			return null;
		}
		while(argIndex < maxArgs - 1) {
			subArgs[argIndex++] = "";
		}
		subArgs[maxArgs - 1] = arg.substring(fromIndex);
		return subArgs;
	}

	/**
	 * Get the description of the last error that occurred
	 * @return description of last error
	 */
	public String getErrorMessage() {
		return errmsg;
	}

	/**
	 * Check if a string is "hard-quoted"; with doubly-quoted at beginning and end
	 * @param s string to check
	 * @return true if "hard-quoted"
	 */
	private boolean isQuoted(String s) {
		if(s.length() < 2)
			return false;
		if(s.charAt(0) != '"')
			return false;
		if(s.charAt(s.length() - 1) != '"')
			return false;
		return true;

	}

	/**
	 * Convert all array subvalues of an expression into single values
	 * @param s expression
	 * @return expression with array subvalues converted into single values
	 * @throws Exception Exception if error
	 */
	protected String processArrays(String s) throws Exception {
            int startBracket = s.indexOf('[');
            // A bracket at position 0 is not processed, because a variable name must come before
            // it.
            while(startBracket > 0) {
                    // A bracket inside a quoted string is text, not an array index.
                    if(s.substring(0, startBracket).replaceAll("[^\"]", "").length() % 2 == 1) {
                            startBracket = s.indexOf('[', startBracket + 1);
                            continue;
                    }
                    int endBracket = s.indexOf(']', startBracket);
                    // An unclosed bracket stops processing and leaves the rest unchanged.
                    if(endBracket < 0)
                            return s;
                    String index = s.substring(startBracket + 1, endBracket);
                    JNEvaluator m = new JNEvaluator(index, atDelegate);
                    m.setVariables(dbleVariables);
                    Double newVal = m.getValue();
                    if(newVal == null)
                            throw new Exception("Bad array index: " + index +
                                            "\n" + m.getErrorMessage());
                    // The index is evaluated as a numeric expression and truncated toward zero, so
                    // "[n+1]" with n=2 becomes "[3]".
                    int arrayIndex = (int)newVal.doubleValue();
                    s = s.substring(0, startBracket) + '[' + arrayIndex + ']' +
                                    s.substring(endBracket + 1);
                    // The search restarts after the rewritten opening bracket so the next array
                    // reference is found.
                    startBracket = s.indexOf('[', startBracket + 2);
            }
            return s;
	}
}
