/*
 * Turns a Record into Java source text, either a custom record class or a transfer object, and
 * compiles source files by running an external compiler command. Each kind of generation comes in
 * three forms: a static one that renders into an in-memory stream in a chosen charset, one that
 * writes UTF-8 to a given File, and one that takes a directory and delegates to the File form. The
 * directory form asks before replacing an existing file, reports the outcome and stores the
 * directory as the GenDirectory option. Results reach the user through status messages, error
 * reports and an optional DisplayMonitor view; compile builds one command line for all files.
 */
package com.fenrenix.dtp.studio;

import com.fenrenix.dtp.connector.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.LinkedList;

/**
 * writes a record into a .java file.
 *
 */
public class ExportingJavaClass implements Traceable, ParserConstants {

/**
 * Convenience method to provide formatted file list whenever files are being
 * compiled.
 * param list contains File objects 
 * return formatted String containing names of all files in list
 */
private static String fileList(LinkedList files) {
	// A null list gives an empty string, and each name is preceded by a comma, so files a.java and
	// b.java give ",a.java,b.java" for the trace argument.
	if (files == null) return "";
	StringBuffer buff = new StringBuffer();
	for(int i = 0; i < files.size(); i++) {
		buff.append(",");
		buff.append(((File)files.get(i)).getName());
	}
	return buff.toString();
}
	
/**
 * compile java source file(s)
**/
public boolean compile(LinkedList files) {
	Trace.enterMethod(this, "compile", fileList(files));
	// fileCount picks between the single-file and many-file messages below.
	int fileCount = files.size();
	String javaCompiler = Resource.getOption("JavaCompiler");
	File compilerFile = new File(javaCompiler);

	// just make sure the java compiler has been defined and is a file
	if (javaCompiler.equals("")) {
		// Neither configuration error returns false; both fall through to the final return true,
		// so true does not by itself mean the compiler ran.
		AppMain.reportError(Resource.string("CompilerNotDefined"));
	}
	else if (!compilerFile.isFile()) {
		AppMain.reportError(Resource.string("CompilerNotValid", javaCompiler));
	}
	else {

		// Reading index 0 requires at least one file; an empty list throws here.
		File firstFile = (File) files.get(0); // needed when file count is 1
		
		// create the command string that will compile all files
		StringBuffer cmdBuf = new StringBuffer(500);
		cmdBuf.append(Resource.getOption("JavaCompiler"));
		// Source and target levels follow the running JVM, so a specification version of "1.8"
		// gives "-source 1.8 -target 1.8". The two classpath entries are relative paths joined by
		// the platform separator and resolve against the working directory.
		String level = System.getProperty("java.specification.version");
		cmdBuf.append(" -source " + level + " -target " + level + " -classpath lib/dtpra.jar");
		cmdBuf.append(File.pathSeparator);
		cmdBuf.append("lib/connector.jar");
		
		// surround names with quotes if this is a Windows system
		// to allow long names with embedded space(s)
		String fileDelimString = "";
		// On Windows each path is wrapped in double quotes, so C:\My Files\A.java is passed as one
		// argument; elsewhere paths are appended bare.
		if (StringUtil.isWindowsSystem()) {
			fileDelimString = "\"";
		}
		for(int i = 0; i < files.size(); i++) {
			cmdBuf.append(" ");
			cmdBuf.append(fileDelimString);
			cmdBuf.append(((File)files.get(i)).getPath());
			cmdBuf.append(fileDelimString);
		}
		String cmd = cmdBuf.toString();
		Trace.println("Export", "cmd = " + cmd);
		
		try {
			// The returned lines are treated as compiler errors; an empty list counts as success.
			LinkedList errors = Utils.executeCommand(cmd);
			if (errors.size() == 0) {
				if (fileCount == 1) {
					AppMain.showStatus(Resource.string("CompileSucceeded", firstFile.getName()));
					Trace.println("Export", Resource.string("CompileSucceeded", firstFile.getPath()));
				}
				else {
					AppMain.showStatus(Resource.string("CompileManySucceeded", "" + fileCount));
					Trace.println("Export",  Resource.string("CompileManySucceeded", "" + fileCount));
				}
			}
			else {
				if (fileCount == 1) {
					AppMain.showStatus(Resource.string("CompileFailed", firstFile.getName()));
					Trace.println("Export", Resource.string("CompileFailed", firstFile.getPath()));
				}
				else {
					AppMain.showStatus(Resource.string("CompileManyFailed"));
					Trace.println("Export", Resource.string("CompileManyFailed"));
				}

				// convert the list into an array for DisplayMonitor
				String[] errorArray = new String[errors.size() + 2];
				// The array holds a heading, a blank line at index 1 and the errors from index 2
				// on, so three error lines give five entries.
				if (fileCount == 1) {
					errorArray[0] = Resource.string("CompileFailed", firstFile.getName());
				}
				else {
					errorArray[0] = Resource.string("CompileManyFailed");
				}
				errorArray[1] = " "; // blank separator line
				
				for (int i = 0; i < errors.size(); i++) {
					errorArray[i + 2] = (String) errors.get(i);
				}

				DisplayMonitor displayMonitor = new DisplayMonitor(AppMain.main, errorArray);
				displayMonitor.display();

			} // else for if (errors.size() == 0)
		} // try
		catch (IOException e) {
			// Only an IOException from running the command makes the method return false; the
			// failure goes to the status line, the trace and an exception report.
			if (fileCount == 1) {
				AppMain.showStatus(Resource.string("CompileFailed", firstFile.getName()));
				Trace.println("Export", Resource.string("CompileFailed", firstFile.getPath()));
				AppMain.reportException(Resource.string("CompileFailed", firstFile.getPath()), e);
			}
			else {
				AppMain.showStatus(Resource.string("CompileManyFailed"));
				Trace.println("Export", Resource.string("CompileManyFailed"));
				AppMain.reportException(Resource.string("CompileManyFailed"), e);
			}
			Trace.exitMethod(false);
			return false;
		}
	}
	
	Trace.exitMethod(true);
	return true;
} // compile

/**
 * The writer encodes through the given charset and is flushed before toByteArray so its buffered
 * bytes reach the array. The 10000-byte buffer grows as needed. Exceptions from generation
 * propagate, and the finally closes the writer either way.
 */
public static InputStream generateCustomRecord(Record record, Charset charset) throws Exception {
	PrintWriter printWriter = null;
	InputStream inputStream = null;
	try {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(10000);
		OutputStreamWriter outputStreamWriter = new OutputStreamWriter (byteArrayOutputStream, charset);
		printWriter = new PrintWriter(outputStreamWriter);
		record.generateCustomRecord(printWriter);
		printWriter.flush();
		inputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
	} finally {
		if (printWriter != null) {
			printWriter.close();
		}
	} 
	return inputStream;
}

public File generateCustomRecord(Record record, File genFile) throws Exception {
	PrintWriter printWriter = null;
	try {
		// This constructor creates or truncates the file and writes UTF-8; a FileNotFoundException
		// propagates to the caller.
		printWriter = new PrintWriter(genFile, "UTF-8");
		record.generateCustomRecord(printWriter);
		printWriter.flush();
	} finally {
		if (printWriter != null) {
			printWriter.close();
		}
	} 
	// The same File is returned, so a non-null result means writing finished without an exception.
	return genFile;
}

public File generateCustomRecord(Record record, String genDirName) {
	File returnValue = null;
	Trace.enterMethod(this, "generateCustomRecord", record.getTraceID());
	String genFileName = record.getCustomRecordFileName();
	Trace.println("Export", "Generating Java Class file name: \"" + genFileName + "\"");
	File genFile = new File(genDirName, genFileName);
	// An existing file is overwritten only when askQuestion returns 0 (Replace); any other index
	// takes the default branch and returns null.
	if (genFile.exists()) {
		String buttons[] = { Resource.string("Replace"), Resource.string("Cancel") };
		switch (AppMain.askQuestion(Resource.string("FileExists", genFile.getAbsolutePath()), "", buttons)) {
		case 0: // Replace
			break;
		default: // Cancel
			AppMain.showStatus(Resource.string("GenerateCancelled", genFile.getAbsolutePath()));
			Trace.exitMethod(returnValue);
			return returnValue;
		}
	}
	// The GenViewType option sets the record type before generation. X_COMMON is replaced by
	// X_C_TYPE, after a warning, when the record reports a type that X_COMMON cannot hold.
	String defaultRecordType = Resource.getOption("GenViewType");
	if (defaultRecordType.equals("X_COMMON") && record.hasBadDtpTypeForXCommon()) {
		Resource.reportWarning(Resource.string("ViewTypeInvalid", record.getName()), -1);
		// override the invalid default custom record type
		defaultRecordType = "X_C_TYPE";
	}
	record.setRecordType(defaultRecordType);
	try {
		// On an exception the failure is reported and returnValue stays null, which skips the
		// success status, the GenDirectory update and the display below.
		returnValue = generateCustomRecord(record, genFile);
	} catch (Exception e) {
		e.printStackTrace(System.err);
		AppMain.reportException(Resource.string("UnableToGenerate", genFile.getAbsolutePath()), e);
	}
	if (returnValue != null) {
		AppMain.showStatus(Resource.string("GenerateSucceeded", genFileName));
		// The directory is stored only after a successful write.
		Resource.setOption("GenDirectory", genDirName);
		if (Resource.getBooleanOption("ViewGenerateFile")) {
			DisplayMonitor displayMonitor = new DisplayMonitor(AppMain.main, genFile);
			displayMonitor.display();
			// This status message replaces GenerateSucceeded once the generated file has been
			// shown.
			AppMain.showStatus(Resource.string("ExportSuccess", genFileName));
		}
	}
	
	Trace.exitMethod(returnValue);
	return returnValue;
}

/**
 * Same in-memory rendering as the custom record form, but with a 5000-byte starting buffer and the
 * record's transfer object output.
 */
public static InputStream generateTransferObject(Record record, Charset charset) throws Exception {
	PrintWriter printWriter = null;
	InputStream inputStream = null;
	try {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(5000);
		OutputStreamWriter outputStreamWriter = new OutputStreamWriter (byteArrayOutputStream, charset);
		printWriter = new PrintWriter(outputStreamWriter);
		record.generateTransferObject(printWriter);
		printWriter.flush();
		inputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
	} finally {
		if (printWriter != null) {
			printWriter.close();
		}
	} 
	return inputStream;
}

public File generateTransferObject(Record record, File genFile) throws Exception {
	PrintWriter printWriter = null;
	try {
		printWriter = new PrintWriter(genFile, "UTF-8");
		record.generateTransferObject(printWriter);
		printWriter.flush();
	} finally {
		if (printWriter != null) {
			printWriter.close();
		}
	} 
	return genFile;
}

/**
 * Follows the custom record directory flow but sets no record type; the file name comes from
 * getTransferObjectFileName.
 */
public File generateTransferObject(Record record, String genDirName) {
	File returnValue = null;
	Trace.enterMethod(this, "generateTransferObject", record.getTraceID());
	String genFileName = record.getTransferObjectFileName();
	Trace.println("Export", "Generating Java Class file name: \"" + genFileName + "\"");
	File genFile = new File(genDirName, genFileName);
	if (genFile.exists()) {
		String buttons[] = { Resource.string("Replace"), Resource.string("Cancel") };
		switch (AppMain.askQuestion(Resource.string("FileExists", genFile.getAbsolutePath()), "", buttons)) {
		case 0: // Replace
			break;
		default: // Cancel
			AppMain.showStatus(Resource.string("GenerateCancelled", genFile.getAbsolutePath()));
			Trace.exitMethod(returnValue);
			return returnValue;
		}
	}
	try {
		returnValue = generateTransferObject(record, genFile);
	} catch (Exception e) {
		e.printStackTrace(System.err);
		AppMain.reportException(Resource.string("UnableToGenerate", genFile.getAbsolutePath()), e);
	}
	if (returnValue != null) {
		AppMain.showStatus(Resource.string("GenerateSucceeded", genFileName));
		Resource.setOption("GenDirectory", genDirName);
		if (Resource.getBooleanOption("ViewGenerateFile")) {
			DisplayMonitor displayMonitor = new DisplayMonitor(AppMain.main, genFile);
			displayMonitor.display();
			AppMain.showStatus(Resource.string("ExportSuccess", genFileName));
		}
	}
	
	Trace.exitMethod(returnValue);
	return returnValue;
}

/**
* Return a unique ID for the class, used in trace output
* 
* @return the unique ID
*/
public String getTraceID() {
	// Every instance traces with an empty ID.
	return "";
}
} // ExportingJavaClass
