package galvoro.JNFramework;

// Private class holding the state of one repeat loop of the JNCommandParser.

class JNRepeatObject {

    private String repeatVar;		// The loop variable, null for a loop without one
    private double value;		// The current value of the loop
    private double max;			// The last value in range
    private double step;		// Added to the value on each pass
    private int loopStart = 0;		// The line after the repeat command
    private int loopEnd = 0;		// The line after endrepeat, 0 until it is known

    /**
     * The repeat loop, starting at rmin.
     *
     * @param var
     * @param rmin
     * @param rmax
     * @param rstep
     */

    protected JNRepeatObject(String var, double rmin, double rmax, double rstep) {
	// The range is not checked here; value holds rmin even when it is already out of range.
	repeatVar = var;
	value = rmin;
	max = rmax;
	step = rstep;
    }

    /**
     * Step the value; true while it is still in range.
     */

    protected boolean incrementValue() {
	// The step is added before the test, so 1 to 3 by 1 gives 1, 2, 3, and 4 ends the loop.
	value += step;
	// A negative step counts down to max
	if (step < 0)
	    return value >= max;
	// The end is inclusive: a value equal to max still runs.
	return value <= max;
    }

    protected double currentValue() {
	return value;
    }

    protected String getRepeatVar() {
	return repeatVar;
    }

    protected void setLoopStart(int line) {
	loopStart = line;
    }

    protected int getLoopStart() {
	return loopStart;
    }

    protected void setLoopEnd(int line) {
	loopEnd = line;
    }

    protected int getLoopEnd() {
	return loopEnd;
    }
}
