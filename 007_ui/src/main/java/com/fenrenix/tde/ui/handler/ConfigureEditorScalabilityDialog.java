/*
 * Dialog that edits two editor scalability settings, FREE_MEM_FACTOR and FILE_SIZE_FACTOR, in the
 * workbench preference store. createDialogArea builds a two-column grid of labels and
 * two-character text fields filled from the store. okPressed validates both fields and writes them
 * back only when both are in range; otherwise one error dialog is shown and the dialog stays open.
 * computeResult is empty, so the dialog yields no selection result.
 */
package com.fenrenix.tde.ui.handler;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.os2200.util.MemChecker;
import com.fenrenix.tde.core.OS2200CorePlugin;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SelectionStatusDialog;

public class ConfigureEditorScalabilityDialog extends SelectionStatusDialog {

	private Text memFactorText;
	private Text fileSizeFactorText;

	protected ConfigureEditorScalabilityDialog(Shell parentShell) {
		super(parentShell);
		MemChecker.getInstance();	
		
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		OS2200CorePlugin.logger.debug("");
		
		//get preference store object
		IPreferenceStore ips = PlatformUI.getPreferenceStore();
		
		//set help for the dialog
		setHelpAvailable(true);
		// Links the dialog area to this help context ID, so the help button enabled just above
		// opens that topic.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.fenrenix.tde.ui.context_set_editor_scalability");
		
		//set the title of dialog
		parent.getShell().setText(Messages.getString("ConfigureEditorScalabilityDialog.title"));
		
		//Create layout for the dialog
		GridLayout layout = new GridLayout();
		// Two columns put each label beside its text field, one row per setting.
		layout.numColumns = 2;
		parent.setLayout(layout);
		
		//add text field for memory size factor
		Label memFactorLabel = new Label(parent,SWT.NONE);
		memFactorLabel.setText(Messages.getString("ConfigureEditorScalabilityDialog.freeMemFactor"));

		GridData gridData = new GridData();
		gridData = new GridData();
		gridData.verticalAlignment = SWT.TOP;
		memFactorLabel.setLayoutData(gridData);
		
		memFactorText = new Text(parent,SWT.BORDER);
		// Two characters are enough for both allowed ranges, 10 to 30 and 6 to 20, and they stop
		// longer input at the keyboard.
		memFactorText.setTextLimit(2);
		gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		memFactorText.setLayoutData(gridData);
		memFactorText.setText(ips.getString("FREE_MEM_FACTOR"));
		
		//add text field for file size factor
		Label fileSizeFactorLabel = new Label(parent,SWT.NONE);
		fileSizeFactorLabel.setText(Messages.getString("ConfigureEditorScalabilityDialog.fileSizeFactor"));

		gridData = new GridData();
		gridData.verticalAlignment = SWT.TOP;
		fileSizeFactorLabel.setLayoutData(gridData);
		
		fileSizeFactorText = new Text(parent,SWT.BORDER);
		fileSizeFactorText.setTextLimit(2);
		gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		fileSizeFactorText.setLayoutData(gridData);
		fileSizeFactorText.setText(ips.getString("FILE_SIZE_FACTOR"));
		
		return parent;
	}

	@Override
	protected void computeResult() {
		
		
	}
	
	@Override
	protected void okPressed() {
		IPreferenceStore ips = PlatformUI.getPreferenceStore();
		// On failure validateData has already shown the error, and returning before
		// super.okPressed keeps the dialog open.
		if(!validateData())
		{
			return;
		}else
		{
			if(!memFactorText.getText().isEmpty())
				ips.putValue("FREE_MEM_FACTOR", memFactorText.getText().trim());
			if(!fileSizeFactorText.getText().isEmpty())
				ips.putValue("FILE_SIZE_FACTOR", fileSizeFactorText.getText().trim());
		}
		super.okPressed();
	}
	
	/**
	 * Parses each field as an int and checks it against its inclusive range: the free memory
	 * factor must be 10 to 30 and the file size factor 6 to 20. Text that does not parse,
	 * including empty text, counts as invalid. For example, 5 and 12 mark only the memory factor
	 * invalid, so the single-field message is formatted with its label and the bounds 10 and 30.
	 */
	private boolean validateData()
	{
		boolean isMemFactorValid = true;
		boolean isFileFactorValid = true;
		
		String memFactor = memFactorText.getText();
		try
		{
			int iMemFactor = Integer.parseInt(memFactor);
			if( iMemFactor < 10 || iMemFactor > 30)
				isMemFactorValid = false;
		}
		catch(NumberFormatException numExec)
		{
			isMemFactorValid = false;
		}
			
		String fileSizeFactor = fileSizeFactorText.getText();
		try
		{
			int iFileSizeFactor = Integer.parseInt(fileSizeFactor);
			if( iFileSizeFactor < 6 || iFileSizeFactor > 20)
				isFileFactorValid = false;
		}
		catch(NumberFormatException numExec)
		{
			isFileFactorValid = false;
		}
		
		// Only one dialog is shown: the combined message when both fields fail, otherwise the
		// message for the one failing field.
		if((isMemFactorValid == false) &&(isFileFactorValid == false))
		{
			String message = Messages.getString("ConfigureEditorScalabilityDialog.invalidNumberInputInAll");
			message = MessageFormat.format(message, 
					Messages.getString("ConfigureEditorScalabilityDialog.freeMemFactor"), 10, 30, 
					Messages.getString("ConfigureEditorScalabilityDialog.fileSizeFactor"), 6, 20);
			//open message dialog		
			MessageDialog.openError(Display.getDefault().getActiveShell(), 
					Messages.getString("msg.editor.scalability"), message);
		}
		else if(isMemFactorValid == false)
		{
			String message = Messages.getString("ConfigureEditorScalabilityDialog.invalidNumberInput");
			message = MessageFormat.format(message, 
					Messages.getString("ConfigureEditorScalabilityDialog.freeMemFactor"), 10, 30);
			//open message dialog		
			MessageDialog.openError(Display.getDefault().getActiveShell(), 
					Messages.getString("msg.editor.scalability"), message);
		}
		else if(isFileFactorValid == false)
		{
			String message = Messages.getString("ConfigureEditorScalabilityDialog.invalidNumberInput");
			message = MessageFormat.format(message, 
					Messages.getString("ConfigureEditorScalabilityDialog.fileSizeFactor"), 6, 20);
			//open message dialog		
			MessageDialog.openError(Display.getDefault().getActiveShell(), 
					Messages.getString("msg.editor.scalability"), message);
			
		}
		
		return isMemFactorValid & isFileFactorValid;
	}

}
