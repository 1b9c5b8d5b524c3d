package com.fenrenix.tde.ui.handler;

import com.fenrenix.tde.core.OS2200CorePlugin;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.ole.win32.OLE;
import org.eclipse.swt.ole.win32.OleClientSite;
import org.eclipse.swt.ole.win32.OleFrame;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * What the two "Send via E-mail" items share: whether Outlook is there, and the files to send,
 * from the active editor or from the selection of the project explorer. Outlook is reached through
 * OLE, so this runs on Windows only.
 */
public class SendMailBase {

	/**
	 * Probes the Outlook View Control, as the Mail Log item does.
	 */
	public static boolean isOutlookConfigured() {
		Shell shell = new Shell(Display.getCurrent());
		try {
			OleClientSite site = new OleClientSite(new OleFrame(shell, SWT.NONE), SWT.NONE, "OVCtl.OVCtl"); //$NON-NLS-1$
			return site.doVerb(OLE.OLEIVERB_INPLACEACTIVATE) == OLE.S_OK;
		} catch (SWTException e) {
			OS2200CorePlugin.logger.debug(e.getMessage(), e);
			return false;
		} finally {
			shell.dispose();
		}
	}

	/**
	 * Sends the file of the active editor.
	 */
	public static void sendViaEmail() {
		IEditorPart editor = activeWindow().getActivePage().getActiveEditor();
		if (editor == null) {
			return;
		}
		IEditorInput input = editor.getEditorInput();
		ArrayList<Object> paths = new ArrayList<Object>();
		if (input instanceof IFileEditorInput) {
			paths.add(((IFileEditorInput) input).getFile().getLocation().toOSString());
		} else if (input instanceof IURIEditorInput) {
			paths.add(new java.io.File(((IURIEditorInput) input).getURI()).getPath());
		}
		SendOutlookMail.getInstance().SendMail(paths, true);
	}

	/**
	 * The elements selected in the active window (the project explorer's selection).
	 */
	public static ArrayList<Object> getProjectSelectedElements() {
		ISelection selection = activeWindow().getSelectionService().getSelection();
		if (!(selection instanceof IStructuredSelection)) {
			return null;
		}
		ArrayList<Object> elements = new ArrayList<Object>();
		for (Iterator<?> it = ((IStructuredSelection) selection).iterator(); it.hasNext();) {
			elements.add(it.next());
		}
		return elements;
	}

	/**
	 * The file system paths of the files among the elements; null when there is none.
	 */
	public static ArrayList<Object> getSelectedPathList(ArrayList<Object> elements) {
		ArrayList<Object> paths = new ArrayList<Object>();
		for (Object element : elements) {
			IFile file = Adapters.adapt(element, IFile.class);
			if (file != null && file.getLocation() != null) {
				paths.add(file.getLocation().toOSString());
			}
		}
		return paths.isEmpty() ? null : paths;
	}

	private static IWorkbenchWindow activeWindow() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}
}
