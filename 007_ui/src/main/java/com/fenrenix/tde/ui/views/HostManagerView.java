/*
 * Shows one table row per login account. Each account is wrapped in a HostManagerViewModel that
 * starts as Disconnected, and one label-provider builder fills the account, host and status
 * columns. The table is the site's selection provider, so the workbench selection follows the
 * selected row, and getTableViewer lets callers redraw a row after its status changes.
 * createWaitingCursor and disposeWaitingCursor go as a pair around a long step: the first puts a
 * wait cursor on the shell, and the second resets the cursor and frees it.
 */
package com.fenrenix.tde.ui.views;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.telnet.lib.hostaccount.LoginAccount;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * Lists the login accounts with their host and the status of the connection to its share. The
 * Connect Host command of its toolbar connects the selected one.
 */
public class HostManagerView extends ViewPart {

	private TableViewer tableViewer;
	private Cursor waitCursor;

	@Override
	public void createPartControl(Composite parent) {
		tableViewer = new TableViewer(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		tableViewer.getTable().setHeaderVisible(true);
		addColumn("HostManagerView.account", 0); //$NON-NLS-1$
		addColumn("HostManagerView.host", 1); //$NON-NLS-1$
		addColumn("HostManagerView.status", 2); //$NON-NLS-1$
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		List<HostManagerViewModel> hosts = new ArrayList<HostManagerViewModel>();
		// The row list is built only here, when the view is created.
		for (LoginAccount la : LoginAccount.getLoginAccounts()) {
			hosts.add(new HostManagerViewModel(la));
		}
		tableViewer.setInput(hosts);
		getSite().setSelectionProvider(tableViewer);
	}

	private void addColumn(String titleKey, final int index) {
		TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.NONE);
		column.getColumn().setText(Messages.getString(titleKey));
		column.getColumn().setWidth(200);
		column.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				HostManagerViewModel host = (HostManagerViewModel) element;
				// Index 0 gives the account name, 1 the host name, and any other index the
				// connection status.
				return index == 0 ? host.getAccountName() : index == 1 ? host.getHostName() : host.getConnectionStatus();
			}
		});
	}

	public TableViewer getTableViewer() {
		return tableViewer;
	}

	public void createWaitingCursor() {
		// The cursor is an OS resource owned by this view, kept in waitCursor so that
		// disposeWaitingCursor can free it.
		waitCursor = new Cursor(tableViewer.getControl().getDisplay(), SWT.CURSOR_WAIT);
		tableViewer.getControl().getShell().setCursor(waitCursor);
	}

	public void disposeWaitingCursor() {
		// The shell's cursor is reset before the cursor is disposed, so the shell never holds a
		// disposed cursor.
		tableViewer.getControl().getShell().setCursor(null);
		if (waitCursor != null) {
			waitCursor.dispose();
			// Cleared, so a later call only resets the shell cursor.
			waitCursor = null;
		}
	}

	@Override
	public void setFocus() {
		tableViewer.getControl().setFocus();
	}
}
