/*
 * Drives the COPY PROC mapping command through ModalShells and checks both of its outcomes. One
 * test removes every host account node from the core plug-in's instance preferences and expects a
 * single shell that says no host account is defined. The other adds an account and an open project
 * with the OS 2200 nature, sets that project's ENV cell to PROD in the dialog, presses OK, and
 * reads the property back. After each test, the test's own account node and project are removed.
 */
package com.fenrenix.tde.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenrenix.tde.core.OS2200ProjectUpdate;
import com.fenrenix.tde.core.ProjectProperties;
import com.fenrenix.tde.ui.ModalShells;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;
import org.osgi.service.prefs.Preferences;

/**
 * COPY PROC to ENV Mapping: without a login account it says so; with one its dialog lists the
 * OS 2200 projects and stores the ENV edited for each.
 */
public class CopyProcMappingTest {

	private final Preferences accounts = InstanceScope.INSTANCE.getNode("com.fenrenix.tde.core").node("hostAccounts");
	private IProject project;

	@After
	public void removeAccountAndProject() throws Exception {
		// node creates the child if it is absent, so this removal works after either test, even
		// the one that never made the node.
		accounts.node("UITESTCOPYPROC").removeNode();
		if (project != null) {
			project.delete(true, null);
		}
	}

	private List<String> execute(Consumer<Shell> handler) {
		return ModalShells.command("com.fenrenix.tde.ui.commands.configCopyProc", handler);
	}

	@Test
	public void withoutLoginAccountItSaysSo() throws Exception {
		// Removes every account, not only the test's, so the command finds none.
		for (String name : accounts.childrenNames()) {
			accounts.node(name).removeNode();
		}
		List<String> messages = execute(ModalShells.CLOSE);
		assertEquals(1, messages.size());
		assertTrue(messages.get(0), messages.get(0).contains("No host account is defined."));
	}

	@Test
	public void withLoginAccountTheDialogMapsEachProject() throws Exception {
		// Putting a single key is enough to create the account node.
		accounts.node("UITESTCOPYPROC").put("cifsHostId", "/nowhere");
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("copyproc");
		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription("copyproc");
		description.setNatureIds(new String[] { OS2200ProjectUpdate.natureName });
		project.create(description, null);
		project.open(null);
		final List<String> listed = new ArrayList<String>();
		List<String> messages = execute(shell -> {
			// JFace stores the owning Window as the shell's data, so this is the mapping dialog.
			ListCopyProcProjectDialog dialog = (ListCopyProcProjectDialog) shell.getData();
			for (TableItem item : dialog.viewer.getTable().getItems()) {
				listed.add(item.getText(0));
			}
			// Column 1 is the ENV column. editElement opens its TextCellEditor, whose Text control
			// is a child of the table.
			dialog.viewer.editElement(project, 1);
			for (Control c : dialog.viewer.getTable().getChildren()) {
				if (c instanceof Text) {
					((Text) c).setText("PROD");
				}
			}
			// Makes the editing support's setValue put "PROD" into the dialog's map before
			// okPressed writes it.
			dialog.viewer.applyEditorValue();
			// Stores the properties and closes the dialog, so the command returns and ModalShells
			// stops polling.
			dialog.okPressed();
		});
		assertEquals(1, messages.size());
		assertTrue(messages.get(0), messages.get(0).startsWith("COPY PROC to ENV Mapping"));
		assertTrue(listed.toString(), listed.contains("copyproc"));
		// Read back through a new ProjectProperties, so the check shows that the value reached the
		// project and not only the dialog's map.
		assertEquals("PROD", new ProjectProperties().getPropertyFor(project, ListCopyProcProjectDialog.COPY_PROC_ENV));
	}
}
