package galvoro.JNFramework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

// Private class to manage execution of the CmdTextDocument command structures.

class JNCommandParser {

    private boolean skipping = false;

    int commandLine;			// The command line being processed
    int numLines;				// The total number of lines of commands to process
    String []theLines;			// The array (by line) of the command text
    ArrayList<JNRepeatObject> repeatStack;
    HashMap<String, JNSubroutineDef> subDefs;
    ArrayList<JNSubroutineCall> subStack;
	
    /**
     * The parser class.
     * 
     * @param theCommands
     */

    protected JNCommandParser(String theCommands) {
		
        // Splitting on either line-end character alone turns a CRLF pair into an extra empty line;
        // empty lines are skipped, so only the line count changes.
        theLines = theCommands.split("[\\n\\r]");

        commandLine = 0;
        numLines = theLines.length;

        repeatStack = new ArrayList<JNRepeatObject>();
        subDefs = new HashMap<String, JNSubroutineDef>();
        subStack = new ArrayList<JNSubroutineCall>();
    }
	
    /**
     * Parse the next command.
     */

    protected ArrayList<String> getNextCommand() throws Exception {
	ArrayList<String> tokens = null;

	while (commandLine < numLines) {
	    // commandLine is advanced before the line is parsed, so after any return it already points
	    // at the following line; calls, loops and subroutine defs record that position.
	    String line = theLines[commandLine++];
            Scanner cmdScan = new Scanner(line);

            if (!cmdScan.hasNext()) {
		cmdScan.close();
                continue;
            }

	    String cmd = cmdScan.next();
	    
	    cmdScan.close();

	    if (cmd.charAt(0) == '!')	// Skip comments
		continue;
	    
	    // cmd is the command name
	    
	    tokens = new ArrayList<String>(10);
	    tokens.add(cmd);		// First token in array is always the command name or variable in assignment
	    // Uses the first occurrence of the command text in the raw line, so leading whitespace
	    // before it is stepped over correctly.
	    int start = line.indexOf(cmd) + cmd.length();

	    if (tokens.size() == 1) {
		// While skipping, only the command word matters to the caller, but the rest of an else
		// line is passed back so skipIfBlock can start an "else if" from it.
		if (skipping) {
		    String roc = line.substring(start).trim();
		    if (roc.length() > 0 && roc.charAt(0) != '!') {
			tokens.add(line.substring(start));	// Add block to else command
		    }
		    return tokens;	// Return to skipIf block that called us
		}
			
		String lcCmd = cmd.toLowerCase();
		
		if (lcCmd.equals("if") || lcCmd.equals("ifstr") || lcCmd.equals("ifdef") || lcCmd.equals("ifndef"))
		    return parseConditional(line.substring(start), tokens);
		else if (lcCmd.equals("else")) {
		    // Reaching else during normal execution means the if branch just ran, so everything
		    // through the matching endif is skipped, including any further else.
		    skipIfBlock(true);
		    tokens = null;
		    continue;	// Skip the rest of the If Block
		} else if (lcCmd.equals("endif")) {
		    tokens = null;
		    continue;	// Ignore dangling endif
		} else if (lcCmd.equals("break")) {
		    if (!breakCmd(false))
			throw new Exception("'break' command not in loop or end of loop not found:\n" + line);
		    tokens = null;	// Nothing to return if the text ends here
		    continue;	// Skip out of repeat loop
		} else if (lcCmd.equals("breakall")) {
		    if (!breakCmd(true))
			throw new Exception("'breakALl' command not in loop or end of loop not found:\n" + line);
		    tokens = null;	// Nothing to return if the text ends here
		    continue;	// Skip out of all repeat loops
		} else if (lcCmd.equals("endsub") || lcCmd.equals("return")) {
		    if (subStack.size() == 0)
			throw new Exception("'" + lcCmd + "' command not in a subroutine:\n" + line);
		    int lastIndex = subStack.size() - 1;
		    JNSubroutineCall stackElement = subStack.get(lastIndex);
		    
		    // A return from inside repeat loops drops the loops opened since the call; endsub
		    // there is treated as an error instead.
		    if (repeatStack.size() > stackElement.getStartRepeats()) {
			if (lcCmd.equals("endsub"))
			    throw new Exception("Subroutine ended with endSub while still in a repeat loop");
			else
			    while (repeatStack.size() > stackElement.getStartRepeats())
				repeatStack.remove(repeatStack.size() - 1);
		    }
		    
		    // The saved return location is the line after the gosub, because commandLine had
		    // already advanced when the call was made.
		    commandLine = stackElement.getReturnLoc();
		    subStack.remove(lastIndex);
		    tokens = null;	// Nothing to return if the text ends here
		    continue;	// Return from subroutine
		} else {
		    // A name glued to '=' such as "x=5" or "x+=1" is an assignment; eqsign > 0 keeps a
		    // leading '=' from producing an empty variable.
		    int eqsign = cmd.indexOf('=');
		    if (eqsign > 0) {
			String theVar = cmd.substring(0, eqsign);
			String theExpr = "";
			if (eqsign + 1 < line.length())
			    theExpr = stripComment(line.trim().substring(eqsign + 1));
			// Compound operators are recognised when a name stands before the operator, e.g. "a+"
			// and "ab+"; the comment is already stripped, so it is not wrapped into the expression.
			if (theVar.length() > 1) {
			    char lc = theVar.charAt(theVar.length() - 1);
			    if (lc == '+' || lc == '-' || lc == '*' || lc == '/' || lc == '^') {
				theVar = theVar.substring(0, theVar.length() - 1).trim();
				// "x+=1+2" becomes set x to "x+(1+2)", so the right side is evaluated as one group
				// before the operator is applied.
				theExpr = theVar + lc + "(" + theExpr + ")";
			    } else if (lc == '&') {
				theVar = theVar.substring(0, theVar.length() - 1).trim();
				// '&' appends without parentheses, e.g. "s&=t" becomes "s&t".
				theExpr = theVar + "&" + theExpr;
			    }
			}
			tokens = new ArrayList<String>(3);	// Force assignment to be "set" command
			tokens.add("set");
			tokens.add(theVar);
			tokens.add(theExpr);
			return tokens;
		    }		    
		}
	    }
			
	    // First pull args into the token array. Send the array off for processing by subclass of CmdTextDocument
	    String restOfCommand = stripComment(line.substring(start));
	    Scanner argScan = new Scanner(restOfCommand);	// using commas as the argument separator
	    
	    argScan.useDelimiter(",");
	    
	    int quoteChar;
	    String quoteStr = null;
	    
	    while (argScan.hasNext()) {
		String nextArg = argScan.next(), trim = nextArg.trim();
		
		if (trim.length() == 0) {
		    if (quoteStr != null)
			quoteStr += nextArg + ",";	// Keep the comma that ended the empty piece
		    continue;
		}
		
		boolean inQuote = false;

		// Counts the quote marks in this comma piece; an odd count leaves inQuote true, meaning a
		// quoted string continues past this comma.
		quoteChar = trim.indexOf('"');
		
		if (quoteChar >= 0) {
		    inQuote = true;
		    quoteChar++;
		    
		    while (quoteChar >= 0) {
			quoteChar = trim.indexOf('"', quoteChar);
			if (quoteChar >=0) {
			    inQuote = !inQuote;
			    quoteChar++;
			}
		    }
		}
		
		if (quoteStr != null) {
		    if (!inQuote) {
			// A piece with balanced quotes inside an open string is only appended, and the comma
			// the scanner removed is put back.
			quoteStr += nextArg + ",";
			continue;
		    }
		    
		    nextArg = "," + nextArg;
		    // The closing piece ends the string: the trailing comma stored with the accumulated
		    // text is dropped and the piece is added with its comma before it, so the commas from
		    // the original text are restored.
		    trim = quoteStr.substring(0, quoteStr.length() - 1) + nextArg.trim();
		    quoteStr = null;
		} else if (inQuote) {
		    quoteStr = (nextArg += ",").trim();
		    continue;	// Come back in on next arg
		}

		tokens.add(trim);
	    }

	    argScan.close();

	    // An unterminated quoted string is still passed on, minus the trailing comma added while
	    // accumulating.
	    if (quoteStr != null)
		tokens.add(quoteStr.substring(0, quoteStr.length() - 1));
	    
	    break;		// Break on first command match
	}
	
	if (tokens == null)
	    return tokens;
	
	// Catches assignment written with a space after the name, e.g. "x = 5" or "x += 1", where the
	// operator lands at the start of the first argument; the arguments are joined again, so the
	// whole rest of the line is the expression, as in "x=5".
	if (tokens.size() > 1) {
	    String theVar = null, theExpr = null, theArg = String.join(",", tokens.subList(1, tokens.size()));
	    char fc = theArg.charAt(0);
	    
	    // A bare "=" with nothing after it is not treated as an assignment.
	    if (fc == '=' && theArg.length() > 1) {
		theExpr = theArg.substring(1).trim();
		theVar = tokens.get(0).trim();
	    } else if (theArg.length() > 1) {
		char sc = theArg.charAt(1);
		if (sc == '=' && (fc == '+' || fc == '-' || fc == '*' || fc == '/' || fc == '^')) {
		    theVar = tokens.get(0).trim();
		    theExpr = theVar + fc + "(" + theArg.substring(2).trim() + ")";
		} else if (sc == '=' && fc == '&') {
		    theVar = tokens.get(0).trim();
		    theExpr = theVar + "&" + theArg.substring(2).trim();
		}
	    }
	    
	    if (theVar != null) {
		tokens = new ArrayList<String>(3);	// Force assignment to be "set" command
		tokens.add("set");
		tokens.add(theVar);
		tokens.add(theExpr);
	    }
	}
	
	return tokens;
    }
    
    protected void findSubroutines() throws Exception {
	// Subroutine definitions are read only while they are consecutive at the current position; the
	// first non-sub command ends the scan.
	int arg, prevCommand = commandLine;
	
	while (true) {
	    ArrayList<String> nextCmd = getNextCommand();
	    
	    if (nextCmd == null)
		break;
	    
	    String theCmd = nextCmd.get(0).toLowerCase();
	    
	    if (!theCmd.equals("sub"))
		break;
	    
	    if (nextCmd.size() < 2)
		throw new Exception("Subroutine name is missing:\n" + nextCmd);
	    
	    String subName = nextCmd.get(1);
	    
	    if (subDefs.get(subName) != null)
		throw new Exception("Duplicate Subroutine name:\n" + nextCmd);
	    
	    // commandLine already points past the sub line, so the body starts at the line after the
	    // definition.
	    JNSubroutineDef newsub = new JNSubroutineDef(commandLine);

	    for (arg = 2; arg < nextCmd.size(); arg++) {
		String subArg = nextCmd.get(arg);
		
		if (!newsub.addVariable(subArg))
		    throw new Exception("Subroutine argument " + subArg + " is not a valid variable");
	    }

	    subDefs.put(subName, newsub);
	    
	    // With skipping set, getNextCommand returns every command word without running anything,
	    // so the body is passed over up to endsub.
	    skipping = true;		// Just skip until 'endsub' is hit

	    while (true) {
		ArrayList<String> subCmd = getNextCommand();
		if (subCmd == null)
		    break;
		String cmd = subCmd.get(0).toLowerCase();
		if (cmd.equals("endsub")) {
		    skipping = false;
		    break;
		}
	    }
	    
	    if (skipping)
		throw new Exception("Subroutine with no matching 'endsub' commands:\n" + nextCmd);
	    
	    prevCommand = commandLine;
	}
	
	// Rewinds to just after the last endsub so the first non-sub command read during the scan is
	// run again normally.
	commandLine = prevCommand;
    }
    
    protected void callSubroutine(ArrayList<String> cmd, JNCmdTextDocument doc) throws Exception {
	if (cmd.size() < 2)
	    throw new Exception("'Gosub' has nos subroutine name:\n" + cmd);

	String subName = cmd.get(1);
	
	JNSubroutineDef calledSub = subDefs.get(subName);
	
	if (calledSub == null)
	    throw new Exception("Subroutine '" + subName + "' not found:\n" + cmd);
	
	if (cmd.size() - 2 != calledSub.getNumberOfArgs())
	    throw new Exception("Number of subroutine call arguments does not match Sub definition:\n" + cmd);
	
	for (int arg = 0; arg < calledSub.getNumberOfArgs(); arg++) {
	    ArrayList<String> tokens = new ArrayList<String>(3);
	    tokens.add("set");
	    tokens.add(calledSub.getArgAtIndex(arg));
	    tokens.add(cmd.get(arg + 2));
	    
	    // Arguments are assigned through the document's normal set command in definition order
	    // before jumping into the body.
	    doc.doCommand("set", tokens);
	}
	
	// The repeat depth at call time marks the loops the subroutine may not break out of or end.
	JNSubroutineCall stackElement = new JNSubroutineCall(commandLine, repeatStack.size());
	
	subStack.add(stackElement);
	
	commandLine = calledSub.getSubStart();		// Go to subroutine
	    
    }
    
    protected ArrayList<String> parseConditional(String cond, ArrayList<String> tokens) {
	int condLoc = 0;
	char nextChar;
	char strChar;
	boolean quoted = false;

	// Need to use if string parsing to support quoted terms in cond expression

	if (cond.length() > 0) {
	    strChar = cond.charAt(condLoc);
	    // Walks adjacent character pairs (strChar, nextChar); operator characters inside double
	    // quotes are ignored.
	    while (condLoc < cond.length() - 1) {
		nextChar = cond.charAt(++condLoc);

		if (strChar == '"')
		    quoted = !quoted;
		
		if (quoted) {
		    strChar = nextChar;
		    continue;
		}
		
		String op;
		
		if (strChar == '=') {
		    if (nextChar == '=')
			op = "==";
		    else
			op = "=";
		}
		else if (strChar == '!' && nextChar == '=')
		    op = "!=";
		else if (strChar == '<') {
		    if (nextChar == '=')
			op = "<=";
		    else if (nextChar == '>')
			op = "!=";
		    else
			op = "<";
		}
		else if (strChar == '>') {
		    if (nextChar == '=')
			op = ">=";
		    else
			op = ">";
		} else if (strChar == 'i' && nextChar == 's') {
		    // "is" counts as an operator only with a space on both sides, so names containing "is"
		    // are left alone.
		    if (condLoc > 1 && condLoc < cond.length() - 1) {
			if (cond.charAt(condLoc - 2) == ' ' && cond.charAt(condLoc + 1) == ' ')
			    op = " is ";
			else {
			    strChar = nextChar;
			    continue;
			}
		    } else {
		    	strChar = nextChar;
		    	continue;
		    }
		    // Steps back one so the shared offset arithmetic below lands after " is ", whose
		    // leading space comes before 'i'.
		    condLoc--;
		} else {
		    strChar = nextChar;
		    continue;
		}
		    
		// condLoc points at the second character of the pair, so the left side ends just before
		// the operator's first character.
		String firstExpr = cond.substring(0, condLoc - 1);
		
		// For a two-character operator such as "<=", this moves past both characters; for "=" it
		// stays on the character after it.
		condLoc += op.length() - 1;
		
		// An operator with nothing after it, or an empty side, makes the whole condition a single
		// expression.
		if (condLoc >= cond.length())
		    break;

		String secondExpr = stripComment(cond.substring(condLoc));	// Skip comment

		if (firstExpr.length() == 0 || secondExpr.length() == 0)
		    break;

		tokens.add(firstExpr);
		tokens.add(op);
		tokens.add(secondExpr);
		
		return tokens;
	    }
	}

	// If we got here, we only have one expression (i.e. a Boolean variable)

	String theCmd = tokens.get(0).toLowerCase();
	
	if (theCmd.equals("ifdef") || theCmd.equals("ifndef"))
	    tokens.add("\"" + stripComment(cond.trim()) + "\"");
	else
	    tokens.add(stripComment(cond.trim()));

	return tokens;
    }

    protected String stripComment(String roc) {
	if (roc.indexOf('!') < 0)
	    return roc;

	char nextchar;
	boolean inquote = false;
	
	// A '!' inside double quotes is text, not the start of a comment.
	for (int i = 0; i < roc.length(); i++) {
	    nextchar = roc.charAt(i);
	    if (nextchar == '"')
		inquote = !inquote;
	    else if (nextchar == '!' && !inquote)
		return roc.substring(0, i).trim();
	}
	
	return roc;
    }
	
    protected ArrayList<String> skipIfBlock(boolean skipAll) throws Exception {
	// Starts at depth 1 for the enclosing if; nested if blocks must close before their endif can
	// end this block.
	int ifDepth = 1;
	skipping = true;	// set flag to skip in the method that gets next command
	ArrayList<String> nextCmd;

	while (true) {
	    nextCmd = getNextCommand();
	    if (nextCmd == null)
		break;
	    String theCmd = nextCmd.get(0).toLowerCase();
	    if (theCmd.equals("if") || theCmd.equals("ifstr") || theCmd.equals("ifdef") || theCmd.equals("ifndef"))
		ifDepth++;					// count nested ifs
	    else if (theCmd.equals("endif")) {
		if (--ifDepth == 0) {			// found the end of our if block
		    skipping = false;
		    return null;
		}
	    } else if (theCmd.equals("else") && ifDepth == 1 && !skipAll) {		// Found target block
		skipping = false;

		if (nextCmd.size() > 1) {
		    String line = nextCmd.get(1);
		    Scanner cmdScan = new Scanner(line);

		    if (!cmdScan.hasNext()) {
			cmdScan.close();
			return null;
		    }
		    
		    String cmd = cmdScan.next();
		    
		    cmdScan.close();
		    
		    if (cmd.charAt(0) == '!')
			return null;
		    
		    ArrayList<String> tokens = new ArrayList<String>(10);
		    tokens.add(cmd);
		    // An "else if" tail is parsed into a conditional so the caller can evaluate it as a
		    // new test.
		    int start = line.indexOf(cmd) + cmd.length();
		    String lcCmd = cmd.toLowerCase();
		    
		    if (lcCmd.equals("if") || lcCmd.equals("ifstr") || lcCmd.equals("ifdef") || lcCmd.equals("ifndef"))
			return parseConditional(line.substring(start), tokens);
		}

		return null;
	    }
	}

	throw new Exception("End of conditional block not found");
    }
    
    protected String getBlock(String endCommand) {
	String block = "";
	String line;
	
	endCommand = endCommand.toLowerCase();

	while (commandLine < numLines) {
	    line = theLines[commandLine++];
	    Scanner cmdScan = new Scanner(line);

	    if (!cmdScan.hasNext()) {
		block += "\n";
		cmdScan.close();
		continue;
	    }
	    
	    String cmd = cmdScan.next();

	    cmdScan.close();
	    
	    // Matching is on the first word only and ignores case; the end line itself is consumed and
	    // not included.
	    if (endCommand.equals(cmd.toLowerCase()))
		break;
	    
	    block += line + "\n";
	}
	
	return block;
    }
    
    protected void repeatCmd(String theVar, double rmin, double rmax, double rstep, HashMap<String, Double> variables) {
	JNRepeatObject rpt = new JNRepeatObject(theVar, rmin, rmax, rstep);

	// commandLine is already the line after repeat, so each pass restarts the body.
	rpt.setLoopStart(commandLine);
	repeatStack.add(rpt);
	
	if (theVar != null) {
	    variables.put(theVar, rpt.currentValue());
	}
    }
    
    protected boolean continueCmd(HashMap<String, Double> variables, boolean endFlag) throws Exception {
	// Loops opened before the current subroutine call belong to the caller and are not continued
	// from inside it.
	if (repeatStack.size() <= getMinRepeatCount())
	    return false;	// Not in loop. Just igore the continueCommand
			
	JNRepeatObject rpt = repeatStack.get(repeatStack.size() - 1);

	if (rpt.incrementValue()) {
	    if (rpt.getRepeatVar() != null)
		variables.put(rpt.getRepeatVar(), rpt.currentValue());
			    
	    // The first endrepeat reached records its line so a later break can jump there without
	    // scanning.
	    if (endFlag)
		rpt.setLoopEnd(commandLine);

	    commandLine = rpt.getLoopStart();	// re execute the loop
	    return true;
	}

	// A plain continue in the last pass acts as a break, leaving the loop.
	if (!endFlag)
	    return breakCmd(false);
		
	// Pop off depleted Repeat objects on stack. Did not jump to start of loop

	repeatStack.remove(repeatStack.size() - 1);
	return true;
    }
    
    protected boolean breakCmd(boolean allLoops) throws Exception {
	if (repeatStack.size() <= getMinRepeatCount())
	    return false;
	
	JNRepeatObject rpt;

	if (!allLoops)
	    rpt = repeatStack.get(repeatStack.size() - 1);
	else
	    rpt = repeatStack.get(getMinRepeatCount());
			
	// Find out if our end of loop has been mapped yet

	int endLine = rpt.getLoopEnd();
	int repeatDepth;

	if (allLoops) {
	    repeatDepth = repeatStack.size() - getMinRepeatCount();
	    while (repeatStack.size() > getMinRepeatCount())
		repeatStack.remove(repeatStack.size() - 1);
	} else {
	    repeatDepth = 1;
	    repeatStack.remove(repeatStack.size() - 1);
	}
	
	// A known loop end lets the jump happen directly; otherwise the lines are scanned, counting
	// nested repeats.
	if (endLine > 0) {
	    commandLine = endLine;
	    return true;
	}
			
	skipping = true;	// Just skip until end of loop is hit
			
	while (true) {
	    ArrayList<String> nextCmd = getNextCommand();
	    if (nextCmd == null)
		break;
	    String theCmd = nextCmd.get(0).toLowerCase();
	    if (theCmd.equals("repeat"))
		repeatDepth++;
	    else if (theCmd.equals("endrepeat")) {
		if (--repeatDepth == 0) {
		    skipping = false;
		    return true;
		}
	    }
	}

	return false;
    }

    protected int getMinRepeatCount() {
	if (subStack.size() == 0)
	    return 0;
	
	JNSubroutineCall topOfStack = subStack.get(subStack.size() - 1);
	
	return topOfStack.getStartRepeats();
    }
}
