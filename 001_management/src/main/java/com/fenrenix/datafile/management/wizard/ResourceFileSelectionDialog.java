package com.fenrenix.datafile.management.wizard;

import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Selects one file of the workspace in a tree of its projects and folders. Only files with one
 * of the given extensions are shown; with no extension given, every file is.
 */
public class ResourceFileSelectionDialog extends ElementTreeSelectionDialog {

	public ResourceFileSelectionDialog(String title, String message, final String[] extensions) {
		super(Display.getDefault().getActiveShell(), new WorkbenchLabelProvider(), new WorkbenchContentProvider());
		setTitle(title);
		setMessage(message);
		setAllowMultiple(false);
		setInput(ResourcesPlugin.getWorkspace().getRoot());
		addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				return !(element instanceof IFile) || extensions.length == 0
						|| Arrays.asList(extensions).contains(((IFile) element).getFileExtension());
			}
		});
		setValidator((Object[] selection) -> selection.length == 1 && selection[0] instanceof IFile
				? Status.OK_STATUS : new Status(IStatus.ERROR, "com.fenrenix.datafile.management", "")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
