import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import galvoro.JNFramework.JNCmdTextDocument;

/**
 * Runs the command file named on the command line, with one command of its
 * own: write, which prints the string values of its arguments on one line.
 */
public class Example extends JNCmdTextDocument {

    @Override
    public void doCommand(String theCmd, ArrayList<String> args) throws Exception {
	if (!theCmd.equals("write")) {
	    super.doCommand(theCmd, args);
	    return;
	}
	StringBuilder line = new StringBuilder();
	// Index 0 holds the command name, so values start at 1; a bare write prints an empty line.
	for (int i = 1; i < args.size(); i++)
	    line.append(i > 1 ? " " : "").append(stringValue(args.get(i)));
	System.out.println(line);
    }

    public static void main(String[] args) throws Exception {
	// The whole file is read as UTF-8 text; args[0] must name it.
	String text = new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8");
	try {
	    new Example().runCommands(text);
	} catch (Exception e) {
	    // Any run error ends the program with only its message and exit status 1.
	    System.out.println(e.getMessage());
	    System.exit(1);
	}
    }
}
