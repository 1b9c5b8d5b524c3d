/*
 * Adds a menu item that opens a new mail with a workspace log file attached, using Windows OLE
 * automation. fill adds the item only when the OLE control OVCtl.OVCtl can be created and in-place
 * activated on a hidden shell; otherwise the shell is disposed and the menu is left unchanged. The
 * shell and its OleFrame live as long as the item, because each click reuses the frame. The
 * private helpers map member names to dispatch IDs.
 */
package com.fenrenix.tde.ui.dynamic;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200CorePlugin;

import java.io.File;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.ole.win32.OLE;
import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.OleClientSite;
import org.eclipse.swt.ole.win32.OleFrame;
import org.eclipse.swt.ole.win32.Variant;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Places an item in the context menu for the Mail Log feature.
 * 
 * Once the user clicks the item, Outlook is started through automation to create a new mail, and the log file is added as an attachment.
 */

public class OS2200MailLogContribution extends ContributionItem
{
	/**
	 * The constructor
	 */

	public OS2200MailLogContribution()
	{
	}

	/**
	 * The constructor
	 * @param id The ID string
	 */

	public OS2200MailLogContribution(String id)
	{
		super(id);
	}

	/**
	 * fill the content when user click the right button on the editor
	 */

	public void fill(Menu menu, int index)
	{
		Display display = Display.getCurrent();
		
		// This shell is not opened here; it only hosts the OleFrame that OLE client sites need.
		final Shell shell = new Shell(display);
	    final OleFrame frame = new OleFrame(shell,SWT.NONE);	    
		OleClientSite site;
		try
		{
			// If the site cannot be created, the control is unavailable, so the shell is released
			// and no item is added.
			site = new OleClientSite(frame, SWT.NONE, "OVCtl.OVCtl");
		}
		catch (SWTException ex)
		{
			shell.dispose();
			return;
		}
	    int outlookFlag = site.doVerb(OLE.OLEIVERB_INPLACEACTIVATE);
	    site.dispose();
	    if (outlookFlag != OLE.S_OK)
	    {
	    	shell.dispose();
	    	return;
	    }
	  	    
		// SWT.PUSH shows the item as a plain action without a check state.
		MenuItem menuItem = new MenuItem(menu, SWT.PUSH, index);
		// Ties the hidden shell's lifetime to the menu item, because the frame the shell holds is
		// used again on every click.
		menuItem.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				shell.dispose();
			}
		});
		
		menuItem.setText(Messages.getString("OS2200MailLogContribution_0"));

		menuItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{  
				// Each click creates its own site and automation object on the kept frame, and
				// both are disposed at the end of this handler.
				OleClientSite site = new OleClientSite(frame, SWT.NONE, "Outlook.Application");
			    OleAutomation outlook = new OleAutomation(site);			  
			    
				// CreateItem with argument 0 returns a Variant wrapping the new mail item; the
				// Variant is disposed once its automation object has been taken out.
				Variant created = invoke(outlook, "CreateItem", 0);
				OleAutomation mail = created.getAutomation();
				created.dispose();
								
				mail.setProperty(dispId(mail, "TO"), new Variant(Messages.getString("MailLogInfoHandler.mail.TO")));
				mail.setProperty(dispId(mail, "BodyFormat"), new Variant(2));
				mail.setProperty(dispId(mail, "Subject"), new Variant(Messages.getString("MailLogInfoHandler.mail.Subject")));
				mail.setProperty(dispId(mail, "HtmlBody"), new Variant(Messages.getString("MailLogInfoHandler.mail.HtmlBody")));
							
				//get current workspace root
				IWorkspaceRoot myWorkspaceRoot = ResourcesPlugin.getWorkspace().getRoot();			    
				
				// Log FileName 
				Messages.getString("log4j.appender.A1.File");

				// The log path is the workspace root location with a relative path from the
				// message bundle appended, e.g. root /ws plus logs/a.log gives /ws/logs/a.log.
				String sourcePath = myWorkspaceRoot.getLocation().append(new Path(Messages.getString("MailLogInfoHandler.logfile.sourcepath"))).toString();

				// CHECK if source file exists
				File source = new File(sourcePath);
				// A missing log file does not stop the mail: an error dialog is shown and the mail
				// is still displayed without the attachment.
				if (source.exists())
				{
					OleAutomation attachment = getProperty(mail, "Attachments");
					Variant added = invoke(attachment, "Add", sourcePath);
					if (added != null)
					{
						added.dispose();
					}
					attachment.dispose();

				}
				else
				{
					Status status = new Status(IStatus.ERROR, "com.fenrenix.tde.ui", 0, Messages.getString("OS2200MailLogContribution_1"), null);
					ErrorDialog.openError(shell, Messages.getString("OS2200MailLogContribution_2"), Messages.getString("OS2200MailLogContribution_3") + sourcePath + Messages.getString("OS2200MailLogContribution_4"), status);
				}
				
			    // Display shows the composed mail; the mail, automation and site objects are then
			    // released in reverse order of creation.
			    Variant shown = invoke(mail, "Display");
			    if (shown != null)
			    {
			    	shown.dispose();
			    }
			    mail.dispose();
			    outlook.dispose();
			    site.dispose();
			    
			}			
			
		});
			    
	}

	/**
	 * Reads a property by name and returns it as an automation object, or null when the read gives
	 * null or an empty Variant; the Variant wrapper is disposed once unwrapped.
	 */
	private static OleAutomation getProperty(OleAutomation auto, String name)
	{
		OS2200CorePlugin.logger.debug("Inside get property method");
		Variant varResult = auto.getProperty(dispId(auto, name));
		if (varResult != null)
		{
			if (varResult.getType() != OLE.VT_EMPTY)
			{
				OleAutomation result = varResult.getAutomation();
				varResult.dispose();
				return result;
			}
		}
		return null;
	}

	private static Variant invoke(OleAutomation auto, String command, String value)
	{
		OS2200CorePlugin.logger.debug("Inside invoke method");
		return auto.invoke(dispId(auto, command), new Variant[]
		{ new Variant(value) });
	}

	private static Variant invoke(OleAutomation auto, String command)
	{
		OS2200CorePlugin.logger.debug("Inside invoke method");
		return auto.invoke(dispId(auto, command));
	}
	
	private static Variant invoke(OleAutomation auto, String command, int value)
	{
		OS2200CorePlugin.logger.debug("Inside invoke method");
		return auto.invoke(dispId(auto, command), new Variant[]
		{ new Variant(value) });
	}
	
	private static int dispId(OleAutomation auto, String name)
	{
		OS2200CorePlugin.logger.debug("Inside invoke method");
		return auto.getIDsOfNames(new String[]
		{ name })[0];
	}
}
