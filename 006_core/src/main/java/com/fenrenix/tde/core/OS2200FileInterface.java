package com.fenrenix.tde.core;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.standin.os2200host.HostShare;
import com.fenrenix.telnet.lib.hostaccount.HostAccount;
import com.fenrenix.telnet.lib.hostaccount.LoginAccount;

import java.io.File;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The files of an OS 2200 project on its host's CIFS share: the share is \\host\share, where
 * host is the CIFS host id of the project's login account (property hostID) and share the
 * project's share name; the elements of the project's work file QUAL*FILE are in its folder
 * QUAL\FILE.
 */
public class OS2200FileInterface {
	/**
	 * 1 once a connect has met error 1219 (a connection to the host under another user) and has
	 * shown it; a caller that has seen it sets it to another value.
	 */
	public static int error1219 = 0;

	/**
	 * @return the folder of the project's work file on the share, or null when the project's
	 *         login account is not defined
	 */
	public static String getCIFSDir(Properties props) {
		LoginAccount la = LoginAccount.getLoginAccount(props.getProperty(OS2200ProjectUpdate.hostId));
		if (la == null) {
			return null;
		}
		String dir = File.separator + File.separator + la.getHostAccount().getCifsHostId()
				+ File.separator + OS2200ProjectUpdate.getShareName(props);
		String workDir = getWorkDir(props);
		if (workDir.length() > 0) {
			dir += File.separator + workDir;
		}
		return dir;
	}

	/**
	 * @return the folder of the work file QUAL*FILE. in its share, QUAL\FILE
	 */
	private static String getWorkDir(Properties props) {
		String workFile = props.getProperty(OS2200ProjectUpdate.workFile, ""); //$NON-NLS-1$
		if (workFile.endsWith(".")) { //$NON-NLS-1$
			workFile = workFile.substring(0, workFile.length() - 1);
		}
		return workFile.replace("*", File.separator); //$NON-NLS-1$
	}

	public static String getCIFSDir(IProject proj) {
		try {
			return getCIFSDir(OS2200ProjectUpdate.getProperties(proj));
		} catch (CoreException e) {
			OS2200CorePlugin.logger.error(e);
			return null;
		}
	}

	/**
	 * @return the element whose link has that name, case ignored, or null
	 */
	public static ElementSelectionObject findbyLinkname(List esoList, String linkName) {
		for (Object o : esoList) {
			ElementSelectionObject eso = (ElementSelectionObject) o;
			if (linkName.equalsIgnoreCase(eso.linkName)) {
				return eso;
			}
		}
		return null;
	}

	/**
	 * @return the active workbench window, or the first one when none is active
	 */
	public static IWorkbenchWindow UIActiveWindow() {
		IWorkbench wb = PlatformUI.getWorkbench();
		IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
		if (win == null && wb.getWorkbenchWindowCount() > 0) {
			win = wb.getWorkbenchWindows()[0];
		}
		return win;
	}

	/**
	 * Deletes an element from the project's work file on the share.
	 * 
	 * @param deleteVersions
	 *            also delete the other versions of the element: NAME.VERSION for every version
	 * @return 0, or the system error code of the delete
	 */
	public static long deleteOS2200Elt(Properties props, String eltName, boolean deleteVersions) {
		LoginAccount la = LoginAccount.getLoginAccount(props.getProperty(OS2200ProjectUpdate.hostId));
		if (la == null) {
			return OS2200ProjectUpdate.ConnectionInvald;
		}
		String host = la.getHostAccount().getCifsHostId();
		String share = OS2200ProjectUpdate.getShareName(props);
		String workDir = getWorkDir(props);
		long stat = HostShare.delete(host, share, workDir + File.separator + eltName);
		if (stat == 0 && deleteVersions) {
			int dot = eltName.indexOf('.');
			String name = (dot < 0 ? eltName : eltName.substring(0, dot)) + "."; //$NON-NLS-1$
			String[] others = new File(getCIFSDir(props)).list();
			for (int i = 0; others != null && i < others.length && stat == 0; i++) {
				if (others[i].regionMatches(true, 0, name, 0, name.length())) {
					stat = HostShare.delete(host, share, workDir + File.separator + others[i]);
				}
			}
		}
		OS2200CorePlugin.logger.debug("delete " + eltName + ": " + stat); //$NON-NLS-1$
		return stat;
	}

	/**
	 * Connects the share of the host for its connection.
	 * 
	 * @param show
	 *            show an error in a dialog
	 * @return 0, or the system error code of the connect
	 */
	public static long connectCifs(HostAccount ha, String share, boolean show) {
		long stat = HostShare.connect(ha.getCifsHostId(), share, ha.getConnectionName());
		error1219 = 0;
		if (stat != 0 && show) {
			final String msg = getConnectErrorMsg(stat, LoginAccount.getLoginAccount(ha.getConnectionName()));
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					MessageDialog.openError(null, Messages.getString("OS2200CorePlugin.8"), msg); //$NON-NLS-1$
				}
			});
			if (stat == HostShare.ERROR_SESSION_CREDENTIAL_CONFLICT) {
				error1219 = 1;
			}
		}
		return stat;
	}

	/**
	 * @return 0, or the system error code of the disconnect
	 */
	public static long disconnectCifs(HostAccount ha, String share) {
		return HostShare.disconnect(ha.getCifsHostId(), share);
	}

	/**
	 * @param l
	 *            the login account of the connect, null when none was found
	 * @return the text of a status of connectOS2200
	 */
	public static String getConnectErrorMsg(long stat, LoginAccount l) {
		if (stat == OS2200ProjectUpdate.ConnectionInvald || l == null) {
			return Messages.getString("OS2200FileInterface.noAccount"); //$NON-NLS-1$
		}
		String host = l.getHostAccount().getCifsHostId();
		if (stat == -1009) {
			return Messages.getString("OS2200FileInterface.unresolved", host); //$NON-NLS-1$
		}
		return Messages.getString("OS2200FileInterface.error", HostShare.getMessage(stat), String.valueOf(stat), host); //$NON-NLS-1$
	}
}
