/*
 * Shows a two-column table of the open workspace projects that have the OS 2200 nature, and writes
 * the ENV typed into the second column back as each project's COPY_PROC_ENV property when OK is
 * pressed. createDialogArea loads each project's stored value into envs. The label provider and
 * the cell editor both read and write that one map, and okPressed then walks it. Only okPressed
 * writes properties, so a cancelled dialog stores nothing.
 */
package com.fenrenix.tde.ui.actions;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.core.OS2200ProjectUpdate;
import com.fenrenix.tde.core.ProjectProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * Lists the open OS 2200 projects with the ENV that their COPY PROCs map to, and stores the ENV
 * edited for each in the project's properties.
 */
public class ListCopyProcProjectDialog extends SelectionDialog {

	/** The project property that holds the ENV of the project's COPY PROCs. */
	public static final String COPY_PROC_ENV = "CopyProcEnv"; //$NON-NLS-1$

	private final ProjectProperties properties = new ProjectProperties();
	/** The ENV of each project as edited. */
	private final Map<IProject, String> envs = new HashMap<IProject, String>();
	/**
	 * Package-visible; the test in the same package reads the rows and edits a cell through it.
	 */
	TableViewer viewer;

	public ListCopyProcProjectDialog(Shell parentShell) {
		super(parentShell);
		setMessage(Messages.getString("ListCopyProcProjectDialog.message")); //$NON-NLS-1$
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		createMessageArea(area);
		viewer = new TableViewer(area, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLayoutData(new GridData(400, 200));
		viewer.setContentProvider(ArrayContentProvider.getInstance());

		TableViewerColumn project = new TableViewerColumn(viewer, SWT.NONE);
		project.getColumn().setText(Messages.getString("ListCopyProcProjectDialog.project")); //$NON-NLS-1$
		project.getColumn().setWidth(200);
		project.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return ((IProject) element).getName();
			}
		});

		TableViewerColumn env = new TableViewerColumn(viewer, SWT.NONE);
		env.getColumn().setText(Messages.getString("ListCopyProcProjectDialog.env")); //$NON-NLS-1$
		env.getColumn().setWidth(200);
		env.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return envs.get(element);
			}
		});
		env.setEditingSupport(new EditingSupport(viewer) {
			protected CellEditor getCellEditor(Object element) {
				return new TextCellEditor(viewer.getTable());
			}

			protected boolean canEdit(Object element) {
				return true;
			}

			protected Object getValue(Object element) {
				return envs.get(element);
			}

			protected void setValue(Object element, Object value) {
				// The text is trimmed, so " PROD " is kept as "PROD"; update then redraws only
				// this project's row from envs.
				envs.put((IProject) element, ((String) value).trim());
				viewer.update(element, null);
			}
		});

		List<IProject> projects = new ArrayList<IProject>();
		for (IProject p : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			try {
				// isOpen is tested first, because hasNature throws CoreException on a closed
				// project. Any CoreException is logged and skips only that project.
				if (p.isOpen() && p.hasNature(OS2200ProjectUpdate.natureName)) {
					projects.add(p);
					String value = properties.getPropertyFor(p, COPY_PROC_ENV);
					// A missing property is shown as an empty cell rather than null, so every
					// value in envs is a string that okPressed can call isEmpty on.
					envs.put(p, value == null ? "" : value); //$NON-NLS-1$
				}
			} catch (CoreException e) {
				OS2200CorePlugin.logger.error(e.getMessage(), e);
			}
		}
		viewer.setInput(projects);
		return area;
	}

	@Override
	protected void okPressed() {
		for (Map.Entry<IProject, String> e : envs.entrySet()) {
			try {
				// Every listed project is written, edited or not. An empty ENV is passed as null
				// rather than "", matching how a null property was shown as empty on load.
				properties.setPropertyFor(e.getKey(), COPY_PROC_ENV, e.getValue().isEmpty() ? null : e.getValue());
			} catch (CoreException ex) {
				OS2200CorePlugin.logger.error(ex.getMessage(), ex);
			}
		}
		// Runs after the loop, so the dialog closes only once every project has been tried. A
		// project that fails is logged, and the rest are still written.
		super.okPressed();
	}
}
