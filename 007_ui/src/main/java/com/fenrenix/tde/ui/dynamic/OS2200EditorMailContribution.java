package com.fenrenix.tde.ui.dynamic;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.ui.UiPlugin;
import com.fenrenix.tde.ui.handler.SendMailBase;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * This class provides the functionality to the
 * 'Send Via Mail' from' Email option to the
 * editor
 */
public class OS2200EditorMailContribution extends ContributionItem
{
	/** The Menu Item that appears for the Email option*/
	private MenuItem menuItem;

	/** The mail icon */
	private ImageDescriptor sendMailIcon;

	/** The mail image */
	private Image sendMailImage;

	/** The path to the mail icon */
	private static final String fileIconPath = "/icons/Send-Using-Email.png";

	/**
	 * The constructor
	 */
	public OS2200EditorMailContribution()
	{
		// The icon is read from this plugin's bundle once per instance. The image made from it
		// belongs to this item and is released in dispose.
		sendMailIcon = ImageDescriptor.createFromURL(UiPlugin.getDefault().getBundle().getEntry(fileIconPath));
		sendMailImage = sendMailIcon.createImage();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.ContributionItem#dispose()
	 */
	@Override
	public void dispose()
	{
		// The id constructor never creates an image, so the field can still be null here.
		if (sendMailImage != null) sendMailImage.dispose();

		// Clearing the fields means a second dispose call does not dispose the same image again.
		sendMailImage = null;
		sendMailIcon = null;
		super.dispose();
	}
	
	/**
	 * The constructor
	 * @param id The ID string
	 */
	public OS2200EditorMailContribution(String id)
	{
		super(id);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.ContributionItem#fill(org.eclipse.swt.widgets.Menu, int)
	 */
	@Override
	public void fill(Menu menu, int index)
	{
		// Nothing is added to the menu unless Outlook is configured.
		if(SendMailBase.isOutlookConfigured())
		{
		menuItem = new MenuItem(menu, SWT.PUSH, index);
		menuItem.setText(Messages.getString("SendEmail.1"));
		// An item built through the id constructor has a null image here and shows text only.
		menuItem.setImage(sendMailImage);
		menuItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				SendMailBase.sendViaEmail();
			}
		});
		}
	}
}
