package galvoro.JNFramework;

import java.util.ArrayList;

// Private class holding a subroutine found by JNCommandParser.findSubroutines.

class JNSubroutineDef {

    private int subStart;		// The first line of the subroutine body
    private ArrayList<String> args;	// The argument variable names, in definition order

    /**
     * The subroutine definition.
     *
     * @param subStart
     */

    protected JNSubroutineDef(int subStart) {
	this.subStart = subStart;
	// A subroutine with no arguments keeps this list empty.
	args = new ArrayList<String>();
    }

    /**
     * Add an argument variable; false if the name is not a valid numeric or string variable.
     */

    protected boolean addVariable(String name) {
	// A name such as 1x is refused, and the caller reports it as an invalid argument.
	if (!JNEvaluator.validNumVariableName(name) && !JNEvaluatorStrs.validStrVariableName(name))
	    return false;
	// Order is kept, so the i-th call argument is bound to getArgAtIndex(i).
	args.add(name);
	return true;
    }

    protected int getNumberOfArgs() {
	return args.size();
    }

    protected String getArgAtIndex(int index) {
	return args.get(index);
    }

    protected int getSubStart() {
	return subStart;
    }
}
