package galvoro.JNFramework;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs a command text with the JNCommandParser: assignments, conditionals,
 * repeat loops and subroutines are handled here; every other command goes to
 * doCommand, which a subclass overrides to add its own commands.
 */

public class JNCmdTextDocument {

    /** The numeric variables of the run */
    protected HashMap<String, Double> variables = new HashMap<String, Double>();

    /** The string variables of the run */
    protected HashMap<String, String> strVariables = new HashMap<String, String>();

    /**
     * Set by runCommands, so getBlock works only for commands met during a run.
     */
    private JNCommandParser parser = null;

    /**
     * Run a command text, starting with no variables.
     *
     * @param theCommands	the command text, one command a line
     * @throws Exception	the first error of the run, with its message
     */

    public void runCommands(String theCommands) throws Exception {
	// Each run starts empty, so no value from an earlier run can reach this one.
	variables.clear();
	strVariables.clear();
	parser = new JNCommandParser(theCommands);
	// Subroutines are found before the first command runs, so a gosub may come before its sub.
	parser.findSubroutines();

	ArrayList<String> tokens;

	while ((tokens = parser.getNextCommand()) != null) {
	    // Subclass overrides see the name lowercased and must compare against lowercase text.
	    String theCmd = tokens.get(0).toLowerCase();

	    if (theCmd.equals("if") || theCmd.equals("ifstr") || theCmd.equals("ifdef") || theCmd.equals("ifndef")) {
		// A false condition skips to its else block, or to the next "else if" to be tested
		while (tokens != null && !isTrue(tokens))
		    tokens = parser.skipIfBlock(false);
	    } else if (theCmd.equals("repeat"))
		repeat(tokens);
	    else if (theCmd.equals("endrepeat"))
		parser.continueCmd(variables, true);
	    else if (theCmd.equals("continue"))
		parser.continueCmd(variables, false);
	    else if (theCmd.equals("gosub"))
		parser.callSubroutine(tokens, this);
	    else
		doCommand(theCmd, tokens);
	}
    }

    /**
     * Run one command. "set" assigns a variable; a subclass handles its own
     * commands and hands the rest on to super.doCommand.
     *
     * @param theCmd	the lowercased command name
     * @param args		the command name followed by its arguments
     * @throws Exception	for an unknown command or a bad assignment
     */

    public void doCommand(String theCmd, ArrayList<String> args) throws Exception {
	if (!theCmd.equals("set"))
	    throw new Exception("Unknown command '" + theCmd + "':\n" + args);

	if (args.size() != 3)
	    throw new Exception("'set' needs a variable and an expression:\n" + args);

	// The index is worked out first, so "x[i]" with i at 1 is stored under "x[1]".
	String theVar = processArrays(args.get(1));

	if (JNEvaluatorStrs.validStrVariableName(theVar))
	    strVariables.put(theVar, stringValue(args.get(2)));
	else if (JNEvaluator.validNumVariableName(theVar))
	    variables.put(theVar, numericValue(args.get(2)));
	else
	    throw new Exception("Invalid variable name '" + theVar + "':\n" + args);
    }

    /**
     * The string value of an expression.
     */

    protected String stringValue(String expr) throws Exception {
	JNEvaluatorStrs eval = new JNEvaluatorStrs(expr);
	eval.setVariables(strVariables);
	// Numeric variables are added so a string expression can use them, as in "n=" & n.
	eval.addDoubleVariables(variables);
	String val = eval.getValue();
	if (val == null)
	    throw new Exception(eval.getErrorMessage());
	return val;
    }

    /**
     * The numeric value of an expression; a string expression is read as a number.
     */

    protected double numericValue(String expr) throws Exception {
	// A string expression gives text, which is then read as a number, so "5" yields 5.
	if (JNEvaluatorStrs.isStringExpression(expr))
	    return JNUtilities.readDouble(stringValue(expr));

	JNEvaluator eval = new JNEvaluator(processArrays(expr), null);
	eval.setVariables(variables);
	Double val = eval.getValue();
	if (val == null)
	    throw new Exception(eval.getErrorMessage());
	return val.doubleValue();
    }

    /**
     * The command lines up to endCommand, as they stand; the end line is passed over.
     */

    protected String getBlock(String endCommand) {
	return parser.getBlock(endCommand);
    }

    // Evaluate the array indexes of an expression, so "x[n+1]" becomes "x[3]"

    private String processArrays(String expr) throws Exception {
	JNEvaluatorStrs eval = new JNEvaluatorStrs();
	eval.addDoubleVariables(variables);
	return eval.processArrays(expr);
    }

    // Test the condition that parseConditional built: [cmd, expr] or [cmd, expr1, op, expr2]

    private boolean isTrue(ArrayList<String> cond) throws Exception {
	// The tokens come from the parser as written, so the name is lowercased again here.
	String theCmd = cond.get(0).toLowerCase();

	if (theCmd.equals("ifdef") || theCmd.equals("ifndef")) {
	    // Quotes are stripped, so ifdef "x" and ifdef x test the same name.
	    String name = cond.get(1).replace("\"", "");
	    boolean defined = variables.containsKey(name) || strVariables.containsKey(name);
	    // ifndef is true exactly when ifdef would be false.
	    return defined == theCmd.equals("ifdef");
	}

	String expr1 = cond.get(1);

	// With one expression, ifstr is true for non-empty text and if for non-zero, so "if x - 5"
	// with x at 5 is false.
	if (cond.size() < 4) {
	    if (theCmd.equals("ifstr"))
		return stringValue(expr1).length() > 0;
	    return numericValue(expr1) != 0;
	}

	String op = cond.get(2), expr2 = cond.get(3);
	int comp;

	// A string on either side makes this a text comparison by character code, so "Zed" < "abc"
	// holds.
	if (theCmd.equals("ifstr") || JNEvaluatorStrs.isStringExpression(expr1) || JNEvaluatorStrs.isStringExpression(expr2))
	    comp = stringValue(expr1).compareTo(stringValue(expr2));
	else {
	    double val1 = numericValue(expr1), val2 = numericValue(expr2);
	    // Values are compared directly rather than subtracted, so comp is always -1, 0 or 1.
	    comp = val1 < val2 ? -1 : (val1 > val2 ? 1 : 0);
	}

	if (op.equals("!="))
	    return comp != 0;
	else if (op.equals("<"))
	    return comp < 0;
	else if (op.equals("<="))
	    return comp <= 0;
	else if (op.equals(">"))
	    return comp > 0;
	else if (op.equals(">="))
	    return comp >= 0;
	return comp == 0;		// "=", "==" and " is "
    }

    // repeat ["name",]start,end[,step]

    private void repeat(ArrayList<String> args) throws Exception {
	String theVar = null;
	int first = 1;

	// A leading string expression names the loop variable and moves the numbers one token on.
	if (args.size() > 1 && JNEvaluatorStrs.isStringExpression(args.get(1))) {
	    theVar = stringValue(args.get(1));
	    first = 2;
	}

	// For example, repeat "i",1,3,2 has 5 tokens, with first at 2.
	if (args.size() < first + 2 || args.size() > first + 3)
	    throw new Exception("'repeat' needs a start, an end and an optional step:\n" + args);

	double rmin = numericValue(args.get(first)), rmax = numericValue(args.get(first + 1));
	// With no step given, the loop counts up by 1.
	double rstep = args.size() > first + 2 ? numericValue(args.get(first + 2)) : 1;

	// The loop is registered before the range check, so breakCmd has a loop to pass over.
	parser.repeatCmd(theVar, rmin, rmax, rstep, variables);

	// A range that holds no value runs the body no times
	if ((rstep < 0 ? rmin < rmax : rmin > rmax) && !parser.breakCmd(false))
	    throw new Exception("'repeat' with no matching 'endrepeat':\n" + args);
    }
}
