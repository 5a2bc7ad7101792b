/*
 * Runs small command texts through a JNCmdTextDocument subclass and compares the text its own
 * commands record with the expected output. It covers assignments, conditionals, repeat loops,
 * subroutines, a block command and the error messages of bad texts. Each run builds a fresh
 * Recorder, so no variables carry over between cases, and a failing run surfaces as the exception
 * runCommands throws.
 */
package galvoro.JNFramework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;

import org.junit.Test;

public class JNCmdTextDocumentTest {

	/** A document with two commands of its own: out records its arguments' values, block its verbatim block. */
	static class Recorder extends JNCmdTextDocument {
		StringBuilder out = new StringBuilder();

		@Override
		public void doCommand(String theCmd, ArrayList<String> args) throws Exception {
			if (theCmd.equals("out")) {
				// Argument 0 is the command name, so the values start at index 1; each value is
				// followed by a space, which run trims from the end.
				for (int i = 1; i < args.size(); i++)
					out.append(stringValue(args.get(i))).append(' ');
			} else if (theCmd.equals("block"))
				out.append('[').append(getBlock("endblock")).append(']');
			else
				super.doCommand(theCmd, args);
		}
	}

	/**
	 * Joins the lines with newlines into one command text, so each string is one command line, and
	 * returns what out recorded.
	 */
	private static String run(String... lines) throws Exception {
		Recorder doc = new Recorder();
		StringBuilder text = new StringBuilder();
		for (String line : lines)
			text.append(line).append('\n');
		doc.runCommands(text.toString());
		return doc.out.toString().trim();
	}

	@Test
	public void assignments() throws Exception {
		// a goes 1, 2, 6; c goes 8, then 8 / 2^2 = 2. The index of e$[i+1] is evaluated first, so
		// the value goes into e$[2]. set x[i],i*10 stores 10 in x[1], and the length of xyz is 3.
		assertEquals("6 6 2 2 xyz xyz el 10 3", run(
			"a = 1", "b=1",
			"a += 1", "b+=1",
			"a *= 3 ! a comment", "b*=3 ! a comment",
			"c = 8", "d=8",
			"c /= 2 ^ 2", "d/=2^2",
			"s$ = \"x\"", "t$=\"x\"",
			"s$ &= \"yz\"", "t$&=\"yz\"",
			"i = 1",
			"e$[i+1] = \"el\"",
			"set x[i],i*10",
			"n = length(s$)",
			"out a, b, c, d, s$, t$, e$[2], x[1], n"));
	}

	@Test
	public void conditionals() throws Exception {
		// "Zed" < "abc" holds because strings compare by character code and 'Z' comes before 'a'.
		// An empty ifstr and a numeric 0 (x - 5) are false. The nested if under a false condition
		// must be skipped whole, so its endif does not close the outer block.
		assertEquals("a b c d e f g", run(
			"x = 5",
			"if x > 3", "  out \"a\"", "else", "  out \"no\"", "endif",
			"if x < 3", "  out \"no\"", "else if x == 5", "  out \"b\"", "else", "  out \"no\"", "endif",
			"if x != 5", "  out \"no\"", "else", "  out \"c\"", "endif",
			"ifstr \"Zed\" < \"abc\"", "  out \"d\"", "endif",
			"ifstr \"\"", "  out \"no\"", "endif",
			"if x - 5", "  out \"no\"", "endif",
			"ifdef x", "  ifndef q", "    out \"e\"", "  endif", "endif",
			"if x < 0", "  if x < 10", "    out \"no\"", "  endif", "else", "  out \"f\"", "endif",
			"s$ = \"5\"",
			"if s$ is x", "  out \"g\"", "endif"));
	}

	@Test
	public void repeatLoops() throws Exception {
		// The range 5 to 1 with the default step of 1 runs nothing, so two bars end up next to
		// each other. breakAll leaves both loops after one pass, while break leaves only the inner
		// one, so it prints 1 once for each outer pass.
		assertEquals("1 2 3 | 3 2 1 | | 1 3 | 1 | 1 1", run(
			"repeat \"i\",1,3", "  out i", "endrepeat", "out \"|\"",
			"repeat \"j\",3,1,-1", "  out j", "endrepeat", "out \"|\"",
			"repeat \"k\",5,1", "  out \"never\"", "endrepeat", "out \"|\"",
			"repeat \"m\",1,4",
			"  if m == 2", "    continue", "  endif",
			"  if m == 4", "    break", "  endif",
			"  out m",
			"endrepeat", "out \"|\"",
			"repeat 1,2", "  repeat \"n\",1,5", "    out n", "    breakAll", "  endrepeat", "endrepeat", "out \"|\"",
			"repeat 1,2", "  repeat \"p\",1,5", "    out p", "    break", "  endrepeat", "endrepeat"));
	}

	@Test
	public void subroutines() throws Exception {
		// The sub blocks at the top are not run in sequence. show with 2 calls add with 2 and 1,
		// and show still sees the total that add set; with -1, return leaves show early.
		assertEquals("sum 3 negative end", run(
			"sub add,#a,#b",
			"  total = #a + #b",
			"endsub",
			"sub show,s$,#n",
			"  if #n < 0", "    out \"negative\"", "    return", "  endif",
			"  gosub add,#n,1",
			"  out s$ & total",
			"endsub",
			"gosub show,\"sum \",2",
			"gosub show,\"x\",-1",
			"out \"end\"",
			"gosub add,1,1"));
	}

	@Test
	public void subclassCommandWithBlock() throws Exception {
		// getBlock gives the lines verbatim, each with its newline, and matches ENDBLOCK
		// regardless of case. The x = 1 inside the block is not run, so x stays 0.
		assertEquals("[  line one\n  x = 1\n]0", run(
			"x = 0", "block", "  line one", "  x = 1", "ENDBLOCK", "out x"));
	}

	@Test
	public void mistakes() {
		// Each pair is a text and a piece of the message its run must throw. In 1,000 the comma
		// ends the expression after 1, and repeat 1 has too few arguments.
		String[][] cases = {
			{ "frobnicate 1", "Unknown command 'frobnicate'" },
			{ "gosub nosuch", "Subroutine 'nosuch' not found" },
			{ "sub one,#a\nendsub\ngosub one,1,2", "Number of subroutine call arguments" },
			{ "sub bad,1x\nendsub", "Subroutine argument 1x is not a valid variable" },
			{ "endsub", "'endsub' command not in a subroutine" },
			{ "if 0\n  out 1", "End of conditional block not found" },
			{ "3x = 1", "Invalid variable name '3x'" },
			{ "x = y + 1", "Invalid variable: y" },
			{ "x = 1 +", "Missing operand" },
			{ "x = 1,000", "Unexpected text ',000'" },
			{ "s$ = \"open", "quote block" },
			{ "repeat 1", "'repeat' needs a start, an end" },
		};
		for (String[] c : cases) {
			try {
				run(c[0]);
				fail("no error for: " + c[0]);
			} catch (Exception e) {
				assertTrue(c[0] + " gave: " + e.getMessage(), e.getMessage().contains(c[1]));
			}
		}
	}
}
