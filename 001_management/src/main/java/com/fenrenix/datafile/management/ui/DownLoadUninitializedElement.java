package com.fenrenix.datafile.management.ui;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.os2200.util.OS2200ArchitectureConstant;
import com.fenrenix.os2200.util.TDECoreUtilities;
import com.fenrenix.tde.core.OS2200CorePlugin;
import com.fenrenix.tde.core.OS2200ProjectUpdate;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Keeps the user's answer across calls, so one prompt covers a whole series of files.
 */
public class DownLoadUninitializedElement {
	
	
	private boolean isDownloadUninitializedSelection = false;
	private boolean skipDownloadUninitializedSelection = false;
			
	
	public boolean isElementDownloaded(final IFile file) {	
		if(skipDownloadUninitializedSelection){
			/* User has selected Skip for all the file that is Uninitialized */
			return false;
		}else{
			// This runs on the UI thread because it opens dialogs, and the caller blocks until it
			// finishes.
			final boolean[] downloaded = {false};
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					try {
						    File localFile = new File(file.getRawLocation().toOSString());
						    String eltStatus=null;
						    // The zero-KB property is consulted only when the local file is empty.
						    if(localFile.length()<=0){
						    	eltStatus=file.getPersistentProperty(OS2200ArchitectureConstant.ZEROKB_FILE);
						    }
							// If File is "Zero KB" file, an uninitialized file or has timestamp value as 1
							if(((eltStatus!=null)&&(eltStatus.equals("True")))
									|| TDECoreUtilities.isUnInitializedFile(file) || localFile.lastModified()==1)
							{   
								// Ask only while the user has not yet selected OK for all entries.
								if(!isDownloadUninitializedSelection)
								{
									if(MessageDialog.openConfirm(
										Display.getDefault().getActiveShell(), Messages.getString("msg.Info"), Messages.getString("OS2200DMU_browse_download_uninitialized")))
									{	  
										// OK is remembered, so later uninitialized files download
										// without asking; Cancel sets skip, and every later call
										// returns false at once.
										isDownloadUninitializedSelection = true;					
									}else
									{ skipDownloadUninitializedSelection = true;
									}
							    }
								/* Invoking 'connect' when user has selected ok for downloading on server browse */
								if(!skipDownloadUninitializedSelection)
									{
										IProject proj=file.getProject();
										final long connectStatus=OS2200ProjectUpdate.connectOS2200(proj,false);
										// Only a result of 0 leads to the download; otherwise
										// nothing is fetched and the method returns false.
										if(connectStatus == 0)
										{ /* If Connected Initialize file for download */
											TDECoreUtilities.getInstance().downloadingUnInitializedElement(file,false);
											downloaded[0] = true;
											OS2200CorePlugin.logger.info("File is downloaded through browse workpace "+file.getFullPath());
										}
									}
							  }
								else {
									// An already-initialized file needs no download and is
									// reported as downloaded.
									downloaded[0] = true;
									OS2200CorePlugin.logger.info("File is already downloaded"+file.getFullPath());								
								}	  
						}
					 catch (Exception e) {
						// Errors are only logged; the element is then reported as not
						// downloaded.
						OS2200CorePlugin.logger.error(e.getMessage(),e);
					}
				}// End of public void run()
			}// End of Display.getDefault().syncExec(new Runnable()
			);// End of Display.getDefault().syncExec(
			return downloaded[0];
		}// End of else of if(skipDownloadUninitializedSelection)
	}// End of public boolean isElementDownloaded(final IFile file)
}
