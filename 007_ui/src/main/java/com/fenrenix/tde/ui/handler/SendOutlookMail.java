package com.fenrenix.tde.ui.handler;

import com.fenrenix.tde.core.OS2200CorePlugin;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.OleClientSite;
import org.eclipse.swt.ole.win32.OleFrame;
import org.eclipse.swt.ole.win32.Variant;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Creates an Outlook mail with files attached, through OLE automation (Windows only), and shows it
 * for the user to send.
 */
public class SendOutlookMail {

	private static SendOutlookMail instance;

	private SendOutlookMail() {
	}

	public static synchronized SendOutlookMail getInstance() {
		if (instance == null) {
			instance = new SendOutlookMail();
		}
		return instance;
	}

	/**
	 * @param paths the files to attach
	 * @param fromEditor true for the file of the active editor, false for the project explorer's
	 */
	public void SendMail(ArrayList<Object> paths, boolean fromEditor) {
		OS2200CorePlugin.logger.debug("Send Via Email -- " + paths.size() + " file(s), from the editor: " + fromEditor); //$NON-NLS-1$ //$NON-NLS-2$
		Shell shell = new Shell(Display.getCurrent());
		OleAutomation outlook = null;
		OleAutomation mail = null;
		OleAutomation attachments = null;
		try {
			OleClientSite site = new OleClientSite(new OleFrame(shell, SWT.NONE), SWT.NONE, "Outlook.Application"); //$NON-NLS-1$
			outlook = new OleAutomation(site);
			Variant item = invoke(outlook, "CreateItem", new Variant(0)); //$NON-NLS-1$
			mail = item.getAutomation();
			item.dispose();
			StringBuilder subject = new StringBuilder();
			Variant list = mail.getProperty(id(mail, "Attachments")); //$NON-NLS-1$
			attachments = list.getAutomation();
			list.dispose();
			for (Object path : paths) {
				subject.append(subject.length() == 0 ? "" : ", ").append(new File(path.toString()).getName()); //$NON-NLS-1$ //$NON-NLS-2$
				dispose(invoke(attachments, "Add", new Variant(path.toString()))); //$NON-NLS-1$
			}
			mail.setProperty(id(mail, "Subject"), new Variant(subject.toString())); //$NON-NLS-1$
			// the user sends the mail from Outlook's window
			dispose(invoke(mail, "Display")); //$NON-NLS-1$
		} finally {
			if (attachments != null) {
				attachments.dispose();
			}
			if (mail != null) {
				mail.dispose();
			}
			if (outlook != null) {
				outlook.dispose();
			}
			shell.dispose();
		}
	}

	private static void dispose(Variant result) {
		if (result != null) {
			result.dispose();
		}
	}

	private static Variant invoke(OleAutomation auto, String name, Variant... args) {
		return auto.invoke(id(auto, name), args);
	}

	private static int id(OleAutomation auto, String name) {
		return auto.getIDsOfNames(new String[] { name })[0];
	}
}
