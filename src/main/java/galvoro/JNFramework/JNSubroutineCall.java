package galvoro.JNFramework;

// Private class holding one gosub on the JNCommandParser's subroutine stack.

class JNSubroutineCall {

    private int returnLoc;		// The line after the gosub
    private int startRepeats;		// The repeat stack depth at the call

    /**
     * The subroutine call.
     *
     * @param returnLoc
     * @param startRepeats
     */

    protected JNSubroutineCall(int returnLoc, int startRepeats) {
	// The run carries on at returnLoc after the subroutine returns or ends.
	this.returnLoc = returnLoc;
	this.startRepeats = startRepeats;
    }

    protected int getReturnLoc() {
	return returnLoc;
    }

    protected int getStartRepeats() {
	return startRepeats;
    }
}
