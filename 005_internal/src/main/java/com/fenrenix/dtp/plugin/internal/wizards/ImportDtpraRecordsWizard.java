package com.fenrenix.dtp.plugin.internal.wizards;

import com.fenrenix.dtp.plugin.internal.DtpraPlugin;
import com.fenrenix.dtp.plugin.internal.DtpraPluginImages;
import com.fenrenix.dtp.plugin.internal.ExceptionHandler;
import com.fenrenix.dtp.plugin.internal.Messages;
import com.fenrenix.dtp.studio.Record;
import com.fenrenix.dtp.studio.TextTypeEnum;
import com.fenrenix.dtp.studio.Utils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.ui.IWorkbench;

/**
 * This class implements the workflow logic for importing records.
 * 
 */
public class ImportDtpraRecordsWizard extends DtpraWizard {

	private static final String FONT_SYMBOLIC_PREFIX = "com.fenrenix.dtp.plugin.presentation.import.font."; //$NON-NLS-1$
	private static final String COLOR_SYMBOLIC_PREXIX = "com.fenrenix.dtp.plugin.presentation.import.color."; //$NON-NLS-1$

	/** Map of text types to text styles */
	private EnumMap<TextTypeEnum, TextStyle> textTypeStyleMap = new EnumMap<TextTypeEnum, TextStyle>(TextTypeEnum.class);

	private ImportDtpraRecordsWizardPage1 fPage1;
	private ImportDtpraRecordsWizardPage2 fPage2;
	private ImportDtpraRecordsWizardPage3 fPage3;
	private ImportDtpraRecordsWizardPage4 fPage4;
	private ImportDtpraRecordsWizardPage5 fPage5;
	
	/** List of fully qualified class names of the custom records extracted from the files being imported */
	private ArrayList<String> fFullyQualifiedCustomRecordClassNameList = new ArrayList<String>();
	
	/**
	 * Constructor
	 */
	public ImportDtpraRecordsWizard() {
		
		// Every enum value gets an entry, so getTextStyle returns null only for a null type. Keys
		// are prefix plus the lower-cased constant name, e.g. a constant ABC maps to
		// "com.fenrenix.dtp.plugin.presentation.import.font.abc".
		for (TextTypeEnum textTypeEnum : TextTypeEnum.values()) {
			
			String fontName = new StringBuilder(FONT_SYMBOLIC_PREFIX).append(textTypeEnum.toString().toLowerCase()).toString();
			Font font = JFaceResources.getFont(fontName);

			String colorName = new StringBuilder(COLOR_SYMBOLIC_PREXIX).append(textTypeEnum.toString().toLowerCase()).toString();
			// The color registry returns null for an unregistered key, which leaves the style with
			// the default foreground.
			Color color = JFaceResources.getColorRegistry().get(colorName);
			
			TextStyle textStyle = new TextStyle(font, color, null);
			textTypeStyleMap.put(textTypeEnum, textStyle);
		}
	}

	/* (non-Javadoc)
	 * @see com.fenrenix.dtp.plugin.internal.wizards.DtpraWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		
		// The superclass init runs first, before any page is created.
		super.init(workbench, selection);
		
		setDefaultPageImageDescriptor(DtpraPluginImages.DESC_WIZBAN_IMPORT_DTPRA_RECORDS);
		setWindowTitle(Messages.ImportDtpraRecordsWizard_wizard_title);

		fPage1 = new ImportDtpraRecordsWizardPage1();
		// Page one is registered as the primary page; the others follow in the order they are
		// added.
		setPrimaryWizardPage(fPage1);
		fPage1.init(selection);
		
		fPage2 = new ImportDtpraRecordsWizardPage2();
		addPage(fPage2);
		fPage2.init(selection);
		
		fPage3 = new ImportDtpraRecordsWizardPage3();
		addPage(fPage3);
		fPage3.init(selection);

		fPage4 = new ImportDtpraRecordsWizardPage4();
		addPage(fPage4);
		fPage4.init(selection);

		fPage5 = new ImportDtpraRecordsWizardPage5();
		addPage(fPage5);
		fPage5.init(selection);
	}

	/* (non-Javadoc)
	 * @see com.fenrenix.dtp.plugin.internal.wizards.DtpraWizard#finishProcessingWithProgressMonitor(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected void finishProcessingWithProgressMonitor(IProgressMonitor monitor) throws CoreException, InterruptedException {
		
		// Total work is 100: 25 for the classpath step, and 75 shared across the records, each
		// record taking equal parts for the view file, custom record and transfer object.
		SubMonitor progress = SubMonitor.convert(monitor, Messages.ImportDtpraRecordsWizard_Importing_DTRPA_records_progress, 100);
		
		/*
		 * Add the DTPRA jar to the classpath for this project
		 */
		fPage4.addDtpraJarToClasspath(progress.newChild(25, SubMonitor.SUPPRESS_NONE));

		/*
		 * Determine if we can locate the source folder for this project. If
		 * we can't then we won't be able to generate any files.
		 */
		fPage4.setSourceFolder();
		// Stop before any record is processed; nothing can be generated without a source folder.
		if (fPage4.getSourceFolder() == null) {
			String message = Messages.ImportDtpraRecordsWizard_Unable_to_locate_source_folder_msg;
			DtpraPlugin.logErrorMessage(message);
			ExceptionHandler.displayMessageDialog(getShell(), Messages.ImportDtpraRecordsWizard_Unable_to_locate_source_folder_title, message);
			// Marks the remaining work done so the progress bar completes on this early exit.
			progress.setWorkRemaining(0);
			return;
		}
		
		// The transfer-object source folder is required only when that generation is enabled.
		if (fPage5.isGenerateTransferObject()) {

			/*
			 * Determine if we can locate the source folder for the location of the 
			 * auto generated transfer objects. If we can't then we won't be able 
			 * to generate any files.
			 */
			fPage5.setSourceFolder();
			if (fPage5.getSourceFolder() == null) {
				String message = Messages.ImportDtpraRecordsWizard_Unable_to_locate_source_folder_msg;
				DtpraPlugin.logErrorMessage(message);
				ExceptionHandler.displayMessageDialog(getShell(), Messages.ImportDtpraRecordsWizard_Unable_to_locate_source_folder_title, message);
				progress.setWorkRemaining(0);
				return;
			}
		}
		
		List<Record> recordList = fPage2.getRecordsToImport();
		progress.setWorkRemaining(75 * recordList.size());
		
		// Cleared first so a repeated finish does not keep class names from an earlier run.
		fFullyQualifiedCustomRecordClassNameList.clear();
		for (Record record : recordList) {
			
			fPage4.setCustomRecordPackageName(record);
			fPage5.setTransferObjectPackageName(record);
			fPage4.generateViewFile(progress.newChild(25, SubMonitor.SUPPRESS_NONE), record);
			fPage4.generateCustomRecord(progress.newChild(25, SubMonitor.SUPPRESS_NONE), record);
			fPage5.generateTransferObject(progress.newChild(25, SubMonitor.SUPPRESS_NONE), record);
			
			fFullyQualifiedCustomRecordClassNameList.add(record.getFullyQualifiedCustomRecordClassName());
		}
	}

	protected TextStyle getTextStyle(TextTypeEnum textType) {
		return textTypeStyleMap.get(textType);
	}

	public ImportDtpraRecordsWizardPage1 getPage1() {
		return fPage1;
	}

	public ImportDtpraRecordsWizardPage2 getPage2() {
		return fPage2;
	}

	public ImportDtpraRecordsWizardPage3 getPage3() {
		return fPage3;
	}

	public ImportDtpraRecordsWizardPage4 getPage4() {
		return fPage4;
	}

	public ImportDtpraRecordsWizardPage5 getPage5() {
		return fPage5;
	}

	public void setIncludeVersionComment(boolean includeVersionComment) {
		// The flag is set through Utils, not held by this wizard.
		Utils.setIncludeVersionComment(includeVersionComment);
	}

	/**
	 * @return the fFullyQualifiedCustomRecordClassNameList
	 */
	protected List<String> getFullyQualifiedCustomRecordClassNameList() {
		// This is the live list, refilled on each finish.
		return fFullyQualifiedCustomRecordClassNameList;
	}
}
