package com.fenrenix.tde.ui.handler;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.core.OS2200FileInterface;
import com.fenrenix.tde.core.RuntimeExec;
import com.fenrenix.tde.ui.serviceprovider.ConnectionStatusUtility;
import com.fenrenix.tde.ui.views.HostManagerView;
import com.fenrenix.tde.ui.views.HostManagerViewModel;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Connects the host selected in the Host Manager view. Does nothing if it is already Connected.
 */
public class ConnectHostHandler extends AbstractHandler
{

	private HostManagerView hostMgrView = null;
	private IStructuredSelection selection = null;

	/**
	 * This implementation returns <code>null</code>.
	 * 
	 * @param event
	 *            The current execution event.
	 * @return <code>null</code> Since the return value was not used.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		// get the view part
		OS2200CorePlugin.logger.debug("Inside com.fenrenix.tde.ui.handler.ConnectHostHandler.execute(ExecutionEvent) method");
		// The command is expected to run with the Host Manager view as the active part. A null
		// part ends it.
		hostMgrView = (HostManagerView) HandlerUtil.getActivePart(event);

		if (hostMgrView == null)
		{
			return null;
		}

		// Get the current selection
		selection = (IStructuredSelection) HandlerUtil.getCurrentSelection(event);

		//save the current table viewer selection
		TableItem tabItm[] = hostMgrView.getTableViewer().getTable().getSelection();

		// Get the selected host item
		HostManagerViewModel selectedItem = (HostManagerViewModel) selection.getFirstElement();

		// An empty selection is logged as an error and nothing is connected.
		if (selectedItem == null)
		{
			//system error, need to log error line
			OS2200CorePlugin.logger.error("The selected element returned NULL value while connecting to a host");
			return null;
		}

		//connect to the selected host item
		connect(selectedItem);
		
		//set the table viewer selection
		hostMgrView.getTableViewer().getTable().setSelection(tabItm);
		//refresh table viewer
		hostMgrView.getTableViewer().refresh();
		return null;
	}

	/**
	 * physically connects to the host
	 * @param selectedItem
	 */
	private void connect(HostManagerViewModel selectedItem)
	{
		OS2200CorePlugin.logger.debug("Inside com.fenrenix.tde.ui.handler.ConnectHostHandler.connect(HostManagerViewModel) method");
		// The comparison ignores case. Any other status string triggers a connect.
		if (!selectedItem.getConnectionStatus().equalsIgnoreCase("Connected"))
		{			
			hostMgrView.createWaitingCursor();
			
			//performing connect
			long conResults = selectedItem.doConnect();
			
			//Resopnse from do connect
			if( conResults != 0 && conResults != -1111 )
			{
				//get the error message for the connect result
				String strErrorMessage = RuntimeExec.getRuntimeExecInst().getconnectCifsMsg(conResults);
				
				//Display message if not the intermediate error
				if( OS2200FileInterface.error1219 != 1 ) 
				{
					//open an error box displaying the Error message
					MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.getString("msg.connection.error")+" - "+conResults, Messages.getString("Connection.3",selectedItem.getHostName() + "\n\n" + strErrorMessage));
				}
				else {
					OS2200FileInterface.error1219 = -3;
				}
				// The failure path returns early, so the waiting cursor must be disposed here as
				// well.
				hostMgrView.disposeWaitingCursor();
				return ;
			}
			
			//changing the status of the connection on view
			ConnectionStatusUtility.changeStatus(hostMgrView, selectedItem);
			
			//removing the waiting cursor
			hostMgrView.disposeWaitingCursor();
		}
	}
}
