package com.fenrenix.tde.ui.serviceprovider;

import com.fenrenix.tde.ui.views.HostManagerView;
import com.fenrenix.tde.ui.views.HostManagerViewModel;

/**
 * Marks a host of the Host Manager view connected.
 */
public class ConnectionStatusUtility {

	public static void changeStatus(HostManagerView view, HostManagerViewModel model) {
		model.setConnectionStatus("Connected"); //$NON-NLS-1$
		view.getTableViewer().update(model, null);
	}
}
