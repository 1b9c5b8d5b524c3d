package com.fenrenix.dtp.studio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;

import javax.swing.JFileChooser;

/**
 * writes a record into a PrintWriter.
 *
 */
public class Exporter extends CobolKeyWords implements Traceable, ParserConstants {

/**
 * Not read or written anywhere in this class.
 */
protected static int globalExportedViewSize = 0;
PrintWriter writer;
File theFile;
boolean endOfFile = false;
int recType;

/**
 * @param outFile java.io.File - name of file where the record is to be written
 * @param rType int - COBOL or View
 */
public Exporter(File outFile, int rType) {
	Trace.enterConstructor("Exporter");
	theFile = outFile;
	recType = rType;
	// If the file cannot be opened, the error is reported and writer is left null. FileNotFoundException
	// is a subclass of IOException, so both handlers act the same.
	try {
		writer = new PrintWriter(new FileWriter(outFile));
	}
	catch (FileNotFoundException nfx) {
		AppMain.reportError(nfx.getMessage());
		writer = null;
	}
	catch (IOException iox) {
		AppMain.reportError(iox.getMessage());
		writer = null;
	}
	Trace.exitConstructor();
}
/**
 * export the specified records to the specified file
 */
 
public void exportRecords(Record[] selectedRecords) {
	Trace.enterMethod(this, "exportRecords");
	int recordCount = selectedRecords.length;
	if (writer == null) {
		Trace.exitMethod();
		return;
	}

	// Only the first record's type is checked. A VIEW record with recType COBOL stops the whole
	// export before anything is written.
	if (selectedRecords[0].type == Record.VIEW && recType == Record.COBOL) {
		// Conversion from View to COBOL has not been implemented
		AppMain.reportError("Conversion between View & COBOL has not been implemented");
		writer.close();
		theFile.delete();
		writer = null;
		return;
	}
	
	// for each record selected
	for (int i = 0; i < recordCount; i++) {
		// Reset before every export; exportViewFile makes the same call before writing.
		selectedRecords[i].resetUniqueFieldNames(Record.MAX_VIEW_FIELD_NAME_LEN);
		selectedRecords[i].export(writer, recType);
		// With several records, a blank line follows each one, including the last. A single record
		// gets none.
		if (recordCount > 1) {
			writer.println();
		}
	}
	// The writer is closed here, so an Exporter can export only once.
	writer.close();
	Trace.exitMethod();
} // exportRecords


/**
 * export all the specified records to a file, whose name is determined
 * by the record name and the selected type
 */
 
public static void exportToFile(int type, AppMain main) {
	Trace.enterMethod("Exporter", "exportToFile", Record.getTypeText(type) + ",AppMain");

	// check that the selected records will export OK
	if (! main.rtModel.exportOK()) {
		AppMain.reportError(Resource.string("InvalidRecordSelectionExport"));
		return; // no point in continuing down this path
	}

	// set up for the file dialog
	String lastExportDirectory;
	lastExportDirectory = Resource.getOption("ExportDirectory");
	// An empty ExportDirectory option falls back to the process working directory.
	if (lastExportDirectory.length() > 0) {
		main.chooser.setCurrentDirectory(new File(lastExportDirectory));
	}
	else {
		main.chooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
	}
	main.chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

	Record[] selectedRecords = main.rtModel.getSelectedRecords();
	String defaultFileName = "";
	switch (main.rtModel.selectionStatus()) {
		case AbstractTableModelExtension.NONE: return; // no point in trying to export from nothing!
		case AbstractTableModelExtension.SINGLE:
			defaultFileName = selectedRecords[0].getName();
			break;
		case AbstractTableModelExtension.MULTIPLE:
		case AbstractTableModelExtension.ALL:
			boolean samePackage = true;
			// Neighbours are compared, so any one mismatch clears samePackage. A shared but empty
			// package name still falls back to the first record's name.
			for (int i = 1; i < selectedRecords.length; i++) {
				if (!selectedRecords[i].getCustomRecordPackageName().equals(selectedRecords[i-1].getCustomRecordPackageName())) {
					samePackage = false;
				}
			}
			if (samePackage) {
				defaultFileName = selectedRecords[0].getCustomRecordPackageName();
			}
			if (defaultFileName.length() == 0) {
				defaultFileName = selectedRecords[0].getName();
			}
			break;
		}
	// With no default name, no file is preselected. In script mode getSelectedFile may then be
	// null, and nothing is exported.
	if (defaultFileName.length() > 0) {
		if (type == Record.COBOL) {
			defaultFileName = defaultFileName+Resource.getOption("ExportCOBOLExtension");
		}
		else {
			defaultFileName = defaultFileName+Resource.getOption("ExportViewExtension");
		}
		main.chooser.setSelectedFile(new File(main.chooser.getCurrentDirectory(), defaultFileName));
	}

	int state;
	// In script mode no dialog is shown, and the preselected default file is used as if approved.
	if (Resource.getBooleanOption("ScriptMode")) {
		state = JFileChooser.APPROVE_OPTION;
	} else {
		// show the file dialog
		state = main.chooser.showSaveDialog(main);
	}
	// get the selected file
	File outFile = main.chooser.getSelectedFile();

	if (outFile != null && state == JFileChooser.APPROVE_OPTION) {
		// open up a writer for the file, exporting all the records in one file
		Exporter exporter = new Exporter(outFile, type);
		exporter.exportRecords(selectedRecords);
		if (exporter.writer == null) {
			Trace.exitMethod();
			return;
		}

		if (Resource.getBooleanOption("ViewExportFile")) {
			DisplayMonitor displayMonitor = new DisplayMonitor(AppMain.main, outFile);
			displayMonitor.display();
		}

		AppMain.showStatus(Resource.string("ExportSuccess", outFile.getName()));
		// Remembered only after an approved export, so the next dialog opens in the same
		// directory.
		Resource.setOption("ExportDirectory", outFile.getParent());
	}

	Trace.exitMethod();
} // exportToFile

/**
 * write the view for the record 
 */
 
public static InputStream exportViewFile(Record record, Charset charset) throws Exception {

	PrintWriter printWriter = null;
	InputStream inputStream = null;
	try {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(5000);
		OutputStreamWriter outputStreamWriter = new OutputStreamWriter (byteArrayOutputStream, charset);
		printWriter = new PrintWriter(outputStreamWriter);
		record.resetUniqueFieldNames(Record.MAX_VIEW_FIELD_NAME_LEN);
		record.export(printWriter, Record.VIEW);
		// OutputStreamWriter buffers, so it must be flushed before the bytes are copied. Otherwise
		// the stream could come back short or empty.
		printWriter.flush();
		// The returned stream holds a copy of the bytes, so closing the writer afterwards does not
		// affect it.
		inputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
	} finally {
		if (printWriter != null) {
			printWriter.close();
		}
	} 

	return inputStream;
}

/**
 * return ID for tracing purposes
 */
 
public String getTraceID() {
	if (theFile == null) {
		return "";
	}
	else {
		return theFile.getName();
	}
}
} // Exporter
