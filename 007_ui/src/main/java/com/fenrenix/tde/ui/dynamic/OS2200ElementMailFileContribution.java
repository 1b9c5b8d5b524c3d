/*
 * Adds a push item to a menu that collects the selected project elements, turns them into a path
 * list and hands that list to the mail sender. The item only exists when the mail setup check in
 * SendMailBase passes at menu-build time. The click work is queued with asyncExec, so it runs on
 * the UI thread after the selection event returns. A missing or empty selection shows an error
 * dialog and stops before any path conversion.
 */
package com.fenrenix.tde.ui.dynamic;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.ui.handler.SendMailBase;
import com.fenrenix.tde.ui.handler.SendOutlookMail;

import java.util.ArrayList;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * This class provides the functionality to the
 * 'Send Via Mail' from' Email option to the
 * Files
 */
public class OS2200ElementMailFileContribution extends ContributionItem
{
	
	private MenuItem menuItem;

	/**
	 * The constructor
	 */
	public OS2200ElementMailFileContribution()
	{
	}

	/**
	 * The constructor
	 * @param id The ID string
	 */
	public OS2200ElementMailFileContribution(String id)
	{
		super(id);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.ContributionItem#fill(org.eclipse.swt.widgets.Menu, int)
	 */
	@Override
	public void fill(Menu menu, int index)
	{
		// When this check fails no item is created, so the menu lacks the entry rather than
		// showing it disabled.
		if(SendMailBase.isOutlookConfigured())
		{
		menuItem = new MenuItem(menu, SWT.PUSH, index);
		menuItem.setText(Messages.getString("SendEmail.1"));
		menuItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				Display.getDefault().asyncExec(new Runnable()
				{
					public void run()
					{
						OS2200CorePlugin.logger.debug("Send Via Email -- Project element selection");

						ArrayList<Object> selectedProjFiles = SendMailBase.getProjectSelectedElements();

						// Null and an empty list are treated alike: both show the error dialog and
						// return.
						if (selectedProjFiles == null || selectedProjFiles.size() <= 0)
						{
							OS2200CorePlugin.logger.debug("Send Via Email -- No files selected.");
							MessageDialog.openError(Display.getCurrent().getActiveShell(), (Messages.getString("SendEmail.1")), (Messages.getString("SendEmail.9")));
							return;
						}

						ArrayList<Object> paths = SendMailBase.getSelectedPathList(selectedProjFiles);
						if (paths != null)
						{
							OS2200CorePlugin.logger.debug("Send Via Email -- valid file count : " + paths.size());
							SendOutlookMail.getInstance().SendMail(paths, false);
						}
					}
				});
			}
		});
		}
	}
}
