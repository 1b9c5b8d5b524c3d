/*
 * Stores two host accounts in the core plug-in's hostAccounts instance preferences, each pointing
 * at a temporary directory, then shows the Host Manager view. connect finds an account's row in
 * the viewer's input, selects it, activates the view and runs the connect command, collecting any
 * messages it raised. The tests then read the row model's status and the table's status column.
 * hideView hides the view and removes both account nodes, so they do not remain in the
 * preferences.
 */
package com.fenrenix.tde.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenrenix.tde.ui.ModalShells;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.Command;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.service.prefs.Preferences;

/**
 * Connect Host from the Host Manager view: the selected account connects to its host's share and
 * shows Connected; a host without the share shows why and stays Disconnected. The command is
 * enabled only while the view is the active part.
 */
public class HostManagerViewTest {

	private static final String VIEW_ID = "com.fenrenix.tde.ui.views.HostManagerView";

	/**
	 * Instance-scope node of the core plug-in, holding one child node per account name.
	 */
	private final Preferences accounts = InstanceScope.INSTANCE.getNode("com.fenrenix.tde.core").node("hostAccounts");
	private IWorkbenchPage page;
	private HostManagerView view;

	@Before
	public void showView() throws Exception {
		File hosts = Files.createTempDirectory("hosts").toFile();
		// good contains os2200 and noshare does not; the account pointing at noshare is the one
		// expected to fail.
		new File(hosts, "good/os2200").mkdirs();
		new File(hosts, "noshare").mkdirs();
		accounts.node("UITESTGOOD").put("cifsHostId", new File(hosts, "good").getPath());
		accounts.node("UITESTNOSHARE").put("cifsHostId", new File(hosts, "noshare").getPath());
		page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// The view is shown only after both accounts are stored, so its table input can hold them.
		view = (HostManagerView) page.showView(VIEW_ID);
	}

	@After
	public void hideView() throws Exception {
		page.hideView(view);
		accounts.node("UITESTGOOD").removeNode();
		accounts.node("UITESTNOSHARE").removeNode();
	}

	private HostManagerViewModel connect(String account, List<String> messages) {
		HostManagerViewModel host = null;
		// Scans every row; when several rows share the name, the last one is selected.
		for (Object o : (List<?>) view.getTableViewer().getInput()) {
			if (((HostManagerViewModel) o).getAccountName().equals(account)) {
				host = (HostManagerViewModel) o;
			}
		}
		view.getTableViewer().setSelection(new StructuredSelection(host));
		// The command is enabled only while this view is the active part, so the view is activated
		// before the command runs.
		page.activate(view);
		messages.addAll(ModalShells.command("com.fenrenix.tde.ui.commands.connectHost", ModalShells.CLOSE));
		return host;
	}

	@Test
	public void theSelectedHostConnects() {
		List<String> messages = new ArrayList<String>();
		HostManagerViewModel host = connect("UITESTGOOD", messages);
		assertEquals("[]", messages.toString());
		assertEquals("Connected", host.getConnectionStatus());
		// Column 2 of the selected row shows the connection status.
		assertEquals("Connected", view.getTableViewer().getTable().getSelection()[0].getText(2));
	}

	@Test
	public void aFailingConnectionShowsItsMessage() {
		List<String> messages = new ArrayList<String>();
		HostManagerViewModel host = connect("UITESTNOSHARE", messages);
		assertEquals(1, messages.size());
		assertTrue(messages.get(0), messages.get(0).contains("Connection Error - 67"));
		assertTrue(messages.get(0), messages.get(0).contains("The network name cannot be found."));
		assertEquals("Disconnected", host.getConnectionStatus());
	}

	@Test
	public void connectHostIsEnabledOnlyWhileTheViewIsActive() throws Exception {
		Command connect = PlatformUI.getWorkbench().getService(ICommandService.class).getCommand("com.fenrenix.tde.ui.commands.connectHost");
		page.activate(view);
		assertTrue(connect.isEnabled());
		// Making the Project Explorer the active part disables the command.
		page.activate(page.showView(IPageLayout.ID_PROJECT_EXPLORER));
		assertFalse(connect.isEnabled());
	}
}
