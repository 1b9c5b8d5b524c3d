package com.fenrenix.dtp.adminstudio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Admin Studio
 *
 */
public class AdminStudio {

	/**
	 * Command line entry point to Admin Studio.
	 * 
	 * @param args Optional script file name and debug file name.
	 */
    public static void main(String[] args) {

    	// Both streams default to standard output. A file that cannot be opened silently leaves
    	// that default in place.
    	PrintStream scriptPrintStream = System.out;
    	PrintStream scriptDebugStream = System.out;
    	FileOutputStream fos;

        // The first argument is the script file name.
    	if (args.length >= 1) {
    		try {
    		    // Parent directories are created first so that a missing directory does not make
    		    // the open fail. An existing file is truncated.
    		    createDirectory(args[0]);
    		    fos = new FileOutputStream(args[0]);
    		    scriptPrintStream = new PrintStream(fos);
    		} catch (FileNotFoundException e) {
    		    // Use System.out  ...
    		}
    	}

    	// The second argument is the debug file name.
    	if (args.length >= 2) {
    		try {
    		    createDirectory(args[1]); 
    		    fos = new FileOutputStream(args[1]);
    		    scriptDebugStream = new PrintStream(fos);
    		} catch (FileNotFoundException e) {
    		    // Use System.out ...
    		}
    	}

    	new MainFrame(scriptPrintStream, scriptDebugStream);

    }

	/**
	 * Create any required parent directories for the
	 * specified file path.
	 * 
	 * @param filePath  File path.
	 */
	private static void createDirectory(String filePath) {
	    File file = new File(filePath);
	    File dir  = file.getParentFile();
	    // A bare file name has no parent, so nothing is created. If mkdirs fails, the open below
	    // reports it.
	    if ( dir != null ) {
                dir.mkdirs();
            }
	} // createDirectory
    
}
