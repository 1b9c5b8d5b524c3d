package com.fenrenix.os2200.util;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.core.OS2200FileInterface;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * The local copies of the elements on an OS 2200 host's share. Each folder of the share that a
 * project links to has a local folder (getFullProjectpath) holding the files the links point to.
 * An element that is linked but not downloaded yet is uninitialized: its name is listed in the
 * table of contents (file .toc) of the local folder, and its local file, if any, is empty with the
 * time stamp 1.
 */
public class TDECoreUtilities {
	private static final String TOC = ".toc"; //$NON-NLS-1$
	private static TDECoreUtilities instance;

	private TDECoreUtilities() {
	}

	public static synchronized TDECoreUtilities getInstance() {
		if (instance == null) {
			instance = new TDECoreUtilities();
		}
		return instance;
	}

	/**
	 * @param cifsPath
	 *            a folder on a share, \\host\share\...
	 * @return its local folder, under the plug-in's state location
	 */
	public static IPath getFullProjectpath(IPath cifsPath) {
		return Platform.getStateLocation(Platform.getBundle("com.fenrenix.tde.core")) //$NON-NLS-1$
				.append(cifsPath.setDevice(null).makeRelative());
	}

	/**
	 * Makes the local file of an element of the share an uninitialized one, unless it exists.
	 */
	public void createUnInitializedFile(File cifsFile, File localFile) {
		if (localFile.exists()) {
			return;
		}
		try {
			appendTOC(cifsFile.getName(), localFile.getParentFile());
			localFile.createNewFile();
			localFile.setLastModified(1);
		} catch (IOException e) {
			OS2200CorePlugin.logger.error("Cannot create " + localFile, e); //$NON-NLS-1$
		}
	}

	/**
	 * Lists the element as uninitialized in the table of contents of the folder.
	 */
	public static void appendTOC(String elementName, File dir) throws IOException {
		dir.mkdirs();
		File toc = new File(dir, TOC);
		if (!toc.exists() || !Files.readAllLines(toc.toPath(), StandardCharsets.UTF_8).contains(elementName)) {
			Files.write(toc.toPath(), (elementName + "\n").getBytes(StandardCharsets.UTF_8), //$NON-NLS-1$
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
	}

	/**
	 * @return true when the file's element is listed as uninitialized in its folder
	 */
	public static boolean isUnInitializedFile(IFile file) {
		File local = file.getRawLocation().toFile();
		File toc = new File(local.getParentFile(), TOC);
		try {
			return toc.exists() && Files.readAllLines(toc.toPath(), StandardCharsets.UTF_8).contains(local.getName());
		} catch (IOException e) {
			OS2200CorePlugin.logger.error("Cannot read " + toc, e); //$NON-NLS-1$
			return false;
		}
	}

	/**
	 * Copies the file's element from the share of its project into the local file, and takes it off
	 * the table of contents.
	 * 
	 * @param show
	 *            show a failure in a dialog
	 */
	public void downloadingUnInitializedElement(IFile file, boolean show) {
		File local = file.getRawLocation().toFile();
		File cifs = new File(OS2200FileInterface.getCIFSDir(file.getProject()), local.getName());
		try {
			Files.copy(cifs.toPath(), local.toPath(), StandardCopyOption.REPLACE_EXISTING,
					StandardCopyOption.COPY_ATTRIBUTES);
			File toc = new File(local.getParentFile(), TOC);
			if (toc.exists()) {
				List<String> names = Files.readAllLines(toc.toPath(), StandardCharsets.UTF_8);
				names.remove(local.getName());
				Files.write(toc.toPath(), names, StandardCharsets.UTF_8);
			}
			file.refreshLocal(IResource.DEPTH_ZERO, null);
		} catch (IOException | CoreException e) {
			OS2200CorePlugin.logger.error("Cannot download " + cifs, e); //$NON-NLS-1$
			if (show) {
				final String msg = Messages.getString("TDECoreUtilities.download", cifs, e.getMessage()); //$NON-NLS-1$
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						MessageDialog.openError(null, Messages.getString("msg.error"), msg); //$NON-NLS-1$
					}
				});
			}
		}
	}
}
