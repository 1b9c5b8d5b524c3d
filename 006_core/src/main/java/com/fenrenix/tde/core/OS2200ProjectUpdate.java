package com.fenrenix.tde.core;

import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.os2200.util.OS2200ArchitectureConstant;
import com.fenrenix.os2200.util.TDECoreUtilities;
import com.fenrenix.tde.core.characterset.OS2200CharSetPlugin;
import com.fenrenix.telnet.lib.hostaccount.HostAccount;
import com.fenrenix.telnet.lib.hostaccount.LoginAccount;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.texteditor.MarkerUtilities;

/**
 * Static routines to add, update, delete items from a project
 */
@SuppressWarnings("unchecked")

public final class OS2200ProjectUpdate {
	/**
	 * A stored conversion equal to this value is treated as no conversion.
	 */
	public static final String NoCharConversion = "<NONE>"; //$NON-NLS-1$

	public static final String hostId = "hostID"; //$NON-NLS-1$
	public static final String workFile = "workFile"; //$NON-NLS-1$
	public static final String workFilenode = "workFilenode"; //$NON-NLS-1$
	public static final String CIFSDir = "CIFSDir"; //$NON-NLS-1$
	public static final String buildStream = "buildStream"; //$NON-NLS-1$
	public static final String breakpointFiles = "breakpointFiles"; //$NON-NLS-1$
	public static final String OS2200Share = "OS2200Share"; //$NON-NLS-1$
	public static final String ProjShare = "ProjectShare"; //$NON-NLS-1$
	public static final String ShareState = "ShareState"; //$NON-NLS-1$
	public static final String ShareBreakpoints = "ShareBreakpoints"; //$NON-NLS-1$
	public static final String BreakpointShare = "BreakpointShare"; //$NON-NLS-1$

	public static final String DebugID = "DebugID"; //$NON-NLS-1$
	public static final String DebugPortNumber = "DebugPortNumber"; //$NON-NLS-1$
	public static final String DebugIPCallback = "DebugIPCallback"; //$NON-NLS-1$
	public static final String DebugLibFile = "DebugLibFile"; //$NON-NLS-1$
	public static final String DebugBuild = "DebugBuildScript"; //$NON-NLS-1$
	public static final String BuildType = "BuildType"; //$NON-NLS-1$
	public static final String BuildTypeStandard = "Standard"; //$NON-NLS-1$
	public static final String BuildTypeDebug = "Debug"; //$NON-NLS-1$
	public static final String MASMElementName = "MASMElementName"; //$NON-NLS-1$

	/**
	 * Entry 0 contains "default", and the link code stores any type containing "default" as "".
	 */
	public static final String[] eltTypes = { "<default>", "ELT", "COB", "C", "H", "JAVA", "FOR", "ASM", "MSM", "PLS", "TXT" }; //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$//$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$//$NON-NLS-11$


	/** String signifying language builder */
	public static final String builderName = "com.fenrenix.tde.core.OS2200Builder"; //$NON-NLS-1$
	/** String signifying language nature */
	public static final String natureName = "com.fenrenix.tde.core.OS2200"; //$NON-NLS-1$
	public static final String CnatureName  = "org.eclipse.cdt.core.cnature"; //$NON-NLS-1$

	/** String signifying language and option */
	public static final String SessID = "com.fenrenix.tde.core"; //$NON-NLS-1$
	/**
	 * A localized text rather than a constant, so it must match exactly the value set as the
	 * element type for a deleted element.
	 */
	public static String DeletedFlag = Messages.getString("DeletedFlag"); //$NON-NLS-1$

	/** Property to track if a char convert on project to host */
	public static final String CharConv = "CharacterConversionNeeded"; //$NON-NLS-1$
	/**
	 * Property to carry along the native name of a file that may not be a valid
	 * java file
	 */
	public static final String NativeName = "NativeName"; //$NON-NLS-1$
	/** Property to carry along the current translation state of a file */
	public static final String Trans = "Translate"; //$NON-NLS-1$

	public static final String TranslateLJtoSJ = "TranslateLJtoSJ"; //$NON-NLS-1$
	/** Property to carry along state of the setting from OpenFile dialog */
	public static final String SaveToggleState = "Saved"; //$NON-NLS-1$
	/** Property set on a converted java file */
	public static final String TransWritten = "TranslationWritten"; //$NON-NLS-1$

	public static final String Written = "Written"; //$NON-NLS-1$
	
	/** Property set for a java file to be converted */
	public static final String CharSet = "CharacterSet"; //$NON-NLS-1$

	/** Property to track if a char convertions needed */
	public static final String TransMe = "TranslateMe"; //$NON-NLS-1$
	public static final String DoTrans = "YesDoTrans"; //$NON-NLS-1$


	public static final String OriginalLink = "OriginalLink"; //$NON-NLS-1$
	public static final String OriginalRaw = "OriginalRaw"; //$NON-NLS-1$
	/** Session Qualifier */
	public static final String ProjectSession = "ProjectSession"; //$NON-NLS-1$
	/** Qualifier to set on pseudo 2200 project */
	public static final String Pseudo2200Proj = "Pseudo2200Proj"; //$NON-NLS-1$


	/** Project to OS2200 update qualifier */
	public static final String eltName = "eltName"; //$NON-NLS-1$
	/** Project to OS2200 update qualifier */
	public static final String linkName = "linkName"; //$NON-NLS-1$
	/** Project to OS2200 update qualifier */
	public static final String subType = "subType"; //$NON-NLS-1$
	/** Project to OS2200 update qualifier */
	public static final String charConvType = "charConvType"; //$NON-NLS-1$
	/** Project to OS2200 update qualifier, not in 2200 sync'd */
	public static final String path = "path"; //$NON-NLS-1$

	/** Cache synchronizer qualifier prop name */
	public static final String LAZY_LODING_CHECK = "LazyLodingCheck"; //$NON-NLS-1$
	/** toggle property value */
	public static final String CACHESYNCON = "On"; //$NON-NLS-1$
	/** toggle property value */
	public static final String CACHESYNCOFF = "Off"; //$NON-NLS-1$
	/** local resource lazy loading check */
	public static final QualifiedName LAZY_LODING = new QualifiedName (SessID, LAZY_LODING_CHECK);

	/** Flex Build Stream project properties page qualifier prop name */
	public static final String ShowFlexBuildStreamProjectProperties = "ShowFlexBuildStreamProjectProperties"; //$NON-NLS-1$//
	/** Show Flex Build Stream page */
	public static final String DoNotShowFlexBuildStream = "DoNotShowFlexBuildStream"; //$NON-NLS-1$
	
	/** qualifiers for storage of project information */
	public static final QualifiedName ORIGINAL_RAW = new QualifiedName(SessID, OriginalRaw);
	public static final QualifiedName TRANS_WRITTEN = new QualifiedName(SessID, TransWritten);
	public static final QualifiedName ORIGINAL_LINK = new QualifiedName(SessID, OriginalLink );
	public static final QualifiedName CHAR_SET = new QualifiedName(SessID, CharSet);
	
	public static final String HMV_STS_FREQUENCY = "hmvStatusFrequency";
	public static final QualifiedName SCHEDULED_HMV_STS_CHECK = new QualifiedName(SessID, HMV_STS_FREQUENCY);
	
	/** local resource for enabling Flex Build Stream Project properties page */
	public static final QualifiedName SHOW_FLEX_BUILD_STREAM_PROJECT_PROPERTIES = new QualifiedName(SessID,ShowFlexBuildStreamProjectProperties);
	/** Property set on a Flex Build Stream project file */
	public static final QualifiedName DO_NOT_SHOW_FLEX_BUILD_STREAM = new QualifiedName(SessID, DoNotShowFlexBuildStream);
	



	/**
	 * category for property creation errors that should be displayed at
	 * completion of creation
	 */
	public static ArrayList<String> linkNotes;
	/**
	 * Same text as SessID, so qualified names built with either one match.
	 */
	private static String ID = "com.fenrenix.tde.core"; //$NON-NLS-1$

	/**
	 * Mainframe does not recognize connection information saved in the
	 * property list.
	 */
	public static final long ConnectionInvald = -1001;
	/**
	 * Key for the qualified data file path. Used to store the absolute path to
	 * the specified data file path
	 */
	private static final String QUALIFIED_DATA_FILE_MAP = "dataFileMap"; //$NON-NLS-1$

	/**
	 * Both the qualifier and the local name are "dataFileMap", not SessID.
	 */
	public static final QualifiedName dataFileMap = new QualifiedName(
			QUALIFIED_DATA_FILE_MAP, QUALIFIED_DATA_FILE_MAP);
	/** user preference for OS2200 element case checking */
	public static final String DEFAULT_ELEMENT_CASE = Boolean.toString(true);
	/**
	 * The local name is the text "true", from Boolean.toString(true).
	 */
	public static final QualifiedName caseStatus = new QualifiedName(SessID,
			DEFAULT_ELEMENT_CASE);

	public static final String DEFAULT_ABSFILE_DISPLAY = "absEltFltrStatus"; //$NON-NLS-1$
	public static final QualifiedName ABSFILE_DISPLAY_STATUS = new QualifiedName(
			SessID, DEFAULT_ABSFILE_DISPLAY);
	/**
	 * user option setting for how long debugger should wait on user for build
	 */
	public static final String DEFAULT_DEBUG_MAX_WAIT_TIME = "maxWaitTime"; //$NON-NLS-1$
	public static final QualifiedName MAX_DEBUG_WAIT_TIME = new QualifiedName(
			SessID, DEFAULT_DEBUG_MAX_WAIT_TIME);

	public static final String DEFAULT_AUTO_SAVE = "autosaveStatus"; //$NON-NLS-1$
	public static final QualifiedName AUTO_SAVE_STATUS = new QualifiedName(
			SessID, DEFAULT_AUTO_SAVE);
	/** user option to indicate if OFE compile should be retried if link fails */
	public static final String DEFAULT_OFE_RETRY_ATTEMPT = "OFERetryAttempt"; //$NON-NLS-1$
	public static final QualifiedName OFE_RETRY_ATTEMPT = new QualifiedName(
			SessID, DEFAULT_OFE_RETRY_ATTEMPT);


	/** task tag property */
	public static final String OS2200_TASK_TAGS = "OS2200TaskTags"; //$NON-NLS-1$
	public static final QualifiedName OS2200_TASK_TAGS_QN = new QualifiedName(
			SessID, OS2200_TASK_TAGS);

	/** task tag priority property */
	public static final String OS2200_TASK_TAGS_PRIORITY = "OS2200TaskTagsPriority"; //$NON-NLS-1$
	public static final QualifiedName OS2200_TASK_TAGS_PRIORITY_QN = new QualifiedName(
			SessID, OS2200_TASK_TAGS_PRIORITY);

	/** task tag case sensitive property */
	public static final String OS2200_TASK_TAGS_CASE_SENSITIVE = "OS2200TaskTagsCaseSensitive"; //$NON-NLS-1$
	public static final QualifiedName OS2200_TASK_TAGS_CASE_SENSITIVE_QN = new QualifiedName(
			SessID, OS2200_TASK_TAGS_CASE_SENSITIVE);	

	private static Map<String, LinkedList<String>> fCifsConnMap = new HashMap<String, LinkedList<String>>();
	
	private static String listString = "A resource exists with a different case exists. \n";
	private static boolean uiPluginExecuted = false;

	/**
	 * Enumeration which identifies the type of projects.
	 */
	public enum ProjectType {
		/**
		 * Indicates local project.
		 */
		LocalProject,
		/**
		 * Indicates remote project.
		 */
		RemoteProject
	};
	
	/**
	 * Enumeration to decide on the workspace to be used.
	 */
	public enum Share {
		/**
		 * value() returns 0 to 3 in declaration order. getShareState looks constants up by name,
		 * not by this value.
		 */
		stdShare(0), cstShare(1), nShare(2),unknown(3);

		private final int value;

		private Share(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}


	public static final String LINK_FILE_NAME = "LinkFileName"; //$NON-NLS-1$
	public static final String LINK_FILE_MAP = "LinkFileMap"; //$NON-NLS-1$
	public static final String DEBUG_AUTO_BUILD = "DebugAutoBuild"; //$NON-NLS-1$	
	public static final String DEBUG_AUTOMATICALLY_YES="Yes"; //$NON-NLS-1$
	public static final String DEBUG_AUTOMATICALLY_NO="No"; //$NON-NLS-1$

	/** Keys used to store project information needed to re-create a project */
	public static final String PROJECT_NAME = "ProjectName";
	public static final String PROJECT_TYPE = "ProjectType";
	public static final String FOLDER_NAME = "FolderName";


	
	/* Element type of the file */
	public static final String ELT_TYPE = "elementType";
	
	/** Key for the data file path. */
	public static final String DataFilePath = "dataFilePath"; //$NON-NLS-1$
	/**
	 * Same text as DataFilePath, and used as both parts of DATA_FILE_PATH.
	 */
	private static final String OS2200_DataFile_Path = "dataFilePath"; //$NON-NLS-1$
	public static final QualifiedName DATA_FILE_PATH = new QualifiedName(
			OS2200_DataFile_Path, OS2200_DataFile_Path);

	/** Key for the COBOL file path. */
	public static final String CobolFilePath = "cobolFilePath"; //$NON-NLS-1$
	private static final String OS2200_CobolFile_Path = "cobolFilePath"; //$NON-NLS-1$
	public static final QualifiedName COBOL_FILE_PATH = new QualifiedName(
			OS2200_CobolFile_Path, OS2200_CobolFile_Path);

	/** Key for the LocalWorkFile path. */
	public static final String LocalWorkfile = "LocalWorkfile"; //$NON-NLS-1$
	public static final String SRC_Folder = "SRC"; //$NON-NLS-1$
	
	/** Local work file path for the project in eclipse workspace */
	public static final QualifiedName LOCAL_WORK_FILE_NAME = new QualifiedName(
			LocalWorkfile, LocalWorkfile);

	/**
	 * set properties to project
	 * 
	 * @param projIn
	 *            input project
	 * @param propList
	 *            property listst
	 * @throws CoreException
	 *             any errors
	 */

	public static void setProperties(IProject projIn, Properties propList)
			throws CoreException {
		OS2200CorePlugin.logger.debug("Entering setProperties"); //$NON-NLS-1$
		// Each key is cast to String, so a non-String key throws ClassCastException.
		Enumeration<Object> eSet = propList.keys();
		while (eSet.hasMoreElements()) {
			// A ProjectProperties helper is created for every key.
			ProjectProperties pp = new ProjectProperties();
			String key = (String) eSet.nextElement();
			String prop = propList.getProperty(key);
			pp.setPropertyFor(projIn, key, prop);
		}
	}

	/**
	 * This is the unsynchronized portion of sync'ing the project ees contains
	 * elements that need to be added to the project caller must do the actual
	 * sync'ing
	 * 
	 * @param projIn
	 *            target project
	 * @param esoList
	 *            elements to ad
	 * @param monitor
	 *            progress monitor
	 * @throws CoreException
	 *             any errors
	 * @throws OperationCanceledException
	 *             cancelled
	 */
	public static void setLinks(IProject projIn, ArrayList esoList,
			IProgressMonitor monitor) throws CoreException,
			OperationCanceledException {
		OS2200CorePlugin.logger.debug("Entering setLinks"); //$NON-NLS-1$
		// linkNotes is replaced before the null check, so displayLinkNotes never shows notes left
		// from an earlier call.
		linkNotes = new ArrayList<String>();
		if (esoList == null) {
			return;
		}
		Properties pp = getProperties(projIn);
		ProjectProperties po = new ProjectProperties();
		String cifsdir = OS2200FileInterface.getCIFSDir(pp);
		IResource[] reses = projIn.members();
		OS2200CorePlugin.logger.debug("SetLInks Delete Members Loop"); //$NON-NLS-1$
		// Total work is counted from the same member and element lists that the two loops below
		// walk.
		monitor.beginTask("", getWorkCount(reses, esoList)); //$NON-NLS-1$
		for (int i = 0; i < reses.length; i++) {
			monitor.subTask(""); //$NON-NLS-1$
			if (reses[i].isLinked()) {
				String lName = reses[i].getName();
                ElementSelectionObject ees = OS2200FileInterface.findbyLinkname(esoList, lName);
				// A linked member is removed when no element carries its link name, or when its
				// element type equals the localized DeletedFlag text. Members that are not links
				// are never deleted.
				if (ees == null || ees.elementType.equals(DeletedFlag)) {
					monitor.subTask(Messages.getString("OS2200ProjectUpdate.1",reses[i].getName())); //$NON-NLS-1$
					reses[i].delete(true, null);
					monitor.worked(1);
				}
			}
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
		}
		IPath projPath = projIn.getFullPath();
		OS2200CorePlugin.logger.debug("SetLInks Create members loop"); //$NON-NLS-1$
		List<String> errors = new ArrayList<String>(10);
		Path CIFSPath = new Path(cifsdir);
		String fullFilePath = TDECoreUtilities.getFullProjectpath(CIFSPath).toOSString();
		for (int i = 0; i < esoList.size(); i++) {
			monitor.subTask(""); //$NON-NLS-1$
			ElementSelectionObject eso = (ElementSelectionObject) esoList.get(i);
			// check that links need creation
			if (eso.linkName != null && eso.linkName.length() != 0
					&& !eso.editOpen) {
				IPath newFilePath = projPath.append(eso.linkName);
				IFile newFileHandle = projIn.getWorkspace().getRoot().getFile(
						newFilePath);
				String fullFileName = fullFilePath
						+ java.io.File.separator + eso.elementName;
				// Creates the local file for the element, using the CIFS file as the source,
				// before the link to it is made.
				TDECoreUtilities.getInstance()
				.createUnInitializedFile(
						new File(cifsdir
								+ java.io.File.separator + eso.elementName),
								new File(fullFileName));
				

				IPath fullPath = new Path(fullFileName);
				monitor.subTask( Messages.getString("OS2200ProjectUpdate.2", eso.linkName) ); //$NON-NLS-1$
				try {
					if (eso.ConvName != null) {
						po.setPropertyFor(newFileHandle, CharConv, eso.ConvName);
					}
					else {
						// A null conversion name clears any earlier conversion, so a relinked file
						// does not keep a stale setting.
						po.setPropertyFor(newFileHandle, CharConv, null);
					}
					//add element type
					String eltType = eso.elementType;
					//convert the default type to an empty one
					if(eltType.contains("default")){ //$NON-NLS-1$
						eltType = ""; //$NON-NLS-1$
					}
					
					po.setPropertyFor(newFileHandle,ELT_TYPE , eltType);
					
					// Converts "/" to "." before comparing with the element name. For example
					// native "A/B" and element "a.b" match, so NativeName is cleared. When they
					// differ, a note is added only if the native name is non-empty.
					String ntName = eso.nativeName.replace("/", "."); //$NON-NLS-1$ //$NON-NLS-2$
					if (!ntName.equalsIgnoreCase(eso.elementName) ) {
						po.setPropertyFor(newFileHandle,NativeName, eso.nativeName);							
						if(eso.nativeName.length() != 0)
							linkNotes.add(Messages.getString("OS2200ProjectUpdate.20",eso.elementName,eso.nativeName));							
					} else {
						po.setPropertyFor(newFileHandle,NativeName, null);					
					}
					if (!newFileHandle.exists()) {

						// ALLOW_MISSING_LOCAL lets the link be created even when the target file
						// is not present yet.
						newFileHandle.createLink(fullPath,
								IResource.ALLOW_MISSING_LOCAL, new NullProgressMonitor());
					} else if (!newFileHandle.isLinked()) {
						// A plain workspace file already holding the link name is left untouched
						// and reported in linkNotes instead.
						linkNotes.add(Messages.getString("OS2200ProjectUpdate.0", newFileHandle.getName())); //$NON-NLS-1$
					}
					monitor.worked(1);
					
				} catch (Exception e) {					
					// Only case-clash failures are collected for the dialog. Every failure is
					// logged, and the loop carries on with the next element.
					if (e.getMessage() != null && e.getMessage().contains("A resource exists with a different case")){
						// Keeps the text after the first ":", skipping the colon and the space
						// after it. For example "...different case: /P/x.cob" becomes "
						// /P/x.cob".
						errors.add("   " + e.getMessage().substring(e.getMessage().indexOf(":") + 2, e.getMessage().length())); //$NON-NLS-1$
					}
					OS2200CorePlugin.logger.info("exception creating link", e); //$NON-NLS-1$
				}
			}
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
		}		
		monitor.done();
		if(errors.size() > 0) {
			for(String s : errors) {
				// listString is a static that starts with a fixed header. Each collected path is
				// added as one line before the closing sentence.
				listString += s + "\n";
			}
			listString += "And hence these elements would not be updated.";
			// The dialog must be opened on the display thread, and syncExec blocks until it is
			// dismissed. So listString is not reset below until the user has seen it.
			Display.getDefault().syncExec(new Runnable() {
		        public void run() {
		            MessageDialog.openInformation(Display.getDefault().getActiveShell(),
		            		Messages.getString("OS2200ProjectUpdate.3"), listString);      //$NON-NLS-1$
		        }
		    });
			
		}
		// Restores the header so the next call does not carry this call's paths.
		listString = "A resource exists with a different case exists. \n";
		OS2200CorePlugin.logger.debug("Exiting setLinks"); //$NON-NLS-1$

	}
	
	/**
	 * display exception any link
	 */
	public static void displayLinkNotes() {
		// Shows nothing when no notes were collected. The notes come from the last setLinks or
		// addLinks call.
		if (linkNotes != null && linkNotes.size() > 0) {
			String linkMsgs = ""; //$NON-NLS-1$
			for (String note : linkNotes) {
				linkMsgs = linkMsgs + note + "\n";
			}
			Shell sh = OS2200FileInterface.UIActiveWindow().getShell();			
			MessageDialog.openInformation(sh, Messages
					.getString("OS2200ProjectUpdate.29"), Messages.getString(
					"OS2200ProjectUpdate.30") + "\n" + linkMsgs);
		}
	}

	/**
	 * Add 2200 links to project
	 * 
	 * @param projIn
	 *            target project
	 * @param esoList
	 *            eso list with added elements
	 * @param monitor
	 * 		param for feedback
	 * @throws CoreException
	 *             any errors
	 * @throws OperationCanceledException
	 *             cancelled
	 * 
	 */
	public static void addLinks(IProject projIn, List esoList,
			IProgressMonitor monitor) throws CoreException,
			OperationCanceledException {
		OS2200CorePlugin.logger.debug("Entering addLinks"); //$NON-NLS-1$
		linkNotes = new ArrayList<String>();
		if (esoList == null) {
			return;
		}
		String cifsdir = OS2200FileInterface.getCIFSDir(projIn);
		ProjectProperties po = new ProjectProperties();
		IPath projPath = projIn.getFullPath();
		OS2200CorePlugin.logger.debug("AddLInks Create members loop"); //$NON-NLS-1$
		Path CIFSPath = new Path(cifsdir);
		String prjPath = TDECoreUtilities.getFullProjectpath(CIFSPath).toOSString();
		for (int i = 0; i < esoList.size(); i++) {
			ElementSelectionObject eso = (ElementSelectionObject) esoList.get(i);
			monitor.setTaskName(Messages.getString("OS2200ProjectUpdate.18") + eso.linkName); //$NON-NLS-1$
			if (eso.linkName != null && eso.linkName.length() != 0 && !eso.editOpen) {
				IPath newFilePath = projPath.append(eso.linkName);
				IFile newFileHandle = projIn.getWorkspace().getRoot().getFile(newFilePath);
				//append TOC file with the element name
				try {
					OS2200CorePlugin.logger
							.debug("Appending TOC file " + prjPath + " with " + eso.elementName);
					// The element name is appended to the TOC file under the project path before
					// linking. An IOException is logged and the link is still attempted.
					TDECoreUtilities.appendTOC(eso.elementName, new File(prjPath));
				} catch (IOException e1) {
					OS2200CorePlugin.logger.error(e1.getLocalizedMessage(), e1);
				}
				String fullFileName = prjPath + java.io.File.separator + eso.elementName;
				IPath fullPath = new Path(fullFileName);
				try {
					// A null conversion name leaves any existing CharConv property as it was,
					// whereas setLinks clears it.
					if (eso.ConvName != null) {
						po.setPropertyFor(newFileHandle, CharConv, eso.ConvName);
						}
					String ntName = eso.nativeName.replace("/", "."); //$NON-NLS-1$ //$NON-NLS-2$
					String eltType = eso.elementType;
					if (eltType.contains("default")) { //$NON-NLS-1$
						eltType = "";
					}
					po.setPropertyFor(newFileHandle, ELT_TYPE, eltType);
					// NativeName is set only when the native name differs. A matching name leaves
					// any earlier value in place.
					if (!ntName.equalsIgnoreCase(eso.elementName)) {
						po.setPropertyFor(newFileHandle, NativeName, eso.nativeName);							
						if (eso.nativeName.length() != 0) {
							linkNotes.add(Messages.getString("OS2200ProjectUpdate.20",eso.elementName,eso.nativeName));							
						}
						OS2200CorePlugin.logger.debug(
								"adding native name " + eso.nativeName);	//$NON-NLS-1$				
					}
					if(!newFileHandle.exists()) {
					      newFileHandle.createLink(fullPath,
				            		  IResource.ALLOW_MISSING_LOCAL, new NullProgressMonitor());
					} else {
						if(!newFileHandle.isLinked()) {
						linkNotes.add(Messages.getString("OS2200ProjectUpdate.0", newFileHandle.getName())); //$NON-NLS-1$
					}
					}
					monitor.worked(1);
				} catch (Exception e) {
					OS2200CorePlugin.logger.info("exception creating link", e); //$NON-NLS-1$
				}
			}
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
		}
		OS2200CorePlugin.logger.debug("Exiting addLinks"); //$NON-NLS-1$

	}

	/**
	 * compute number of work units
	 * 
	 * @param reses
	 *            resources
	 * @param esoList
	 *            elements
	 * @return number of WUs
	 */
	private static int getWorkCount(IResource[] reses, ArrayList esoList) {
		// Counts one unit per linked member whose name no element carries, plus one per element
		// needing a link whose name matches no member, compared case-insensitively. For example, 3
		// links with 1 unmatched, and 4 elements with 2 new names, gives 3.
		int workcount = 0;
		for (int i = 0; i < reses.length; i++) {
			if (reses[i].isLinked()) {
				// if the link has name not found in the eso list
				// it must be deleted
				String lName = reses[i].getName();
				ElementSelectionObject ees = OS2200FileInterface.findbyLinkname(
						esoList, lName);
				if (ees == null) {
					workcount++;
				}
			}
		}
		
		for( int e=0;e<esoList.size();e++ ) {
			ElementSelectionObject eso = (ElementSelectionObject)esoList.get(e);
			if( eso.linkName != null && eso.linkName.length() != 0 && !eso.editOpen) {
				boolean found = false;
				for( int r=0;r<reses.length;r++) {
					if( reses[r].getName().equalsIgnoreCase(eso.linkName)) {
						found = true;
						break;
					}
				}
				if(!found) workcount++;
			}
		}		
		return workcount;
	}

	/**
	 * get properties from project
	 * 
	 * @param projIn
	 *            input project
	 * @return property list
	 * @throws CoreException
	 */
	
	public static Properties getProperties(IProject projIn) 
		throws CoreException {
		// Every key is always present in the result. Unset keys default to "", except OS2200Share
		// "os2200", ShareBreakpoints "false", BuildType "Main" and DEBUG_AUTO_BUILD "No".
		Properties props = new Properties();
		ProjectProperties pp = new ProjectProperties();

		String propval = pp.getPropertyFor(projIn, hostId);
		

		if (propval == null) {
			props.setProperty(hostId, ""); //$NON-NLS-1$
		} else {
			props.setProperty(hostId, propval);
		}

		propval = pp.getPropertyFor(projIn, workFile);
		if (propval == null) {
			props.setProperty(workFile, ""); //$NON-NLS-1$
		} else {
			props.setProperty(workFile, propval);
		}

		propval = pp.getPropertyFor(projIn, buildStream);
		if (propval == null) {
			props.setProperty(buildStream, ""); //$NON-NLS-1$
		} else {
			props.setProperty(buildStream, propval);
		}

		propval = pp.getPropertyFor(projIn, breakpointFiles);
		if (propval == null) {
			props.setProperty(breakpointFiles, ""); //$NON-NLS-1$
		} else {
			props.setProperty(breakpointFiles, propval);
		}

		propval = pp.getPropertyFor(projIn, OS2200Share);
		if (propval == null) {
			props.setProperty(OS2200Share, "os2200"); //$NON-NLS-1$
		} else {
			props.setProperty(OS2200Share, propval);
		}
		
		propval = pp.getPropertyFor(projIn, ProjShare);
		if (propval == null) {
			props.setProperty(ProjShare, ""); //$NON-NLS-1$
		} else {
			props.setProperty(ProjShare, propval);
		}
		
		propval = pp.getPropertyFor(projIn, ShareState);
		if (propval == null) {
			props.setProperty(ShareState, ""); //$NON-NLS-1$
		} else {
			props.setProperty(ShareState, propval);
		}

		propval = pp.getPropertyFor(projIn, ShareBreakpoints);
		if (propval == null) {
			props.setProperty(ShareBreakpoints, Boolean.toString(false));
		} else {
			props.setProperty(ShareBreakpoints, propval);
		}

		propval = pp.getPropertyFor(projIn, BreakpointShare);
		if (propval == null) {
			props.setProperty(BreakpointShare, ""); //$NON-NLS-1$
		} else {
			props.setProperty(BreakpointShare, propval);
		}

		propval = pp.getPropertyFor(projIn, DebugID);
		if (propval == null) {
			props.setProperty(DebugID, ""); //$NON-NLS-1$
		} else {
			props.setProperty(DebugID, propval);
		}

		propval = pp.getPropertyFor(projIn, DebugPortNumber);
		if (propval == null) {
			props.setProperty(DebugPortNumber, ""); //$NON-NLS-1$
		} else {
			props.setProperty(DebugPortNumber, propval);
		}

		propval = pp.getPropertyFor(projIn, DebugIPCallback);
		if (propval == null) {
			props.setProperty(DebugIPCallback, ""); //$NON-NLS-1$
		} else {
			props.setProperty(DebugIPCallback, propval);
		}
		propval = pp.getPropertyFor(projIn, MASMElementName);
		if (propval == null) {
			props.setProperty(MASMElementName, ""); //$NON-NLS-1$
		} else {
			props.setProperty(MASMElementName, propval);
		}

		propval = pp.getPropertyFor(projIn, DebugLibFile);
		if (propval == null) {
			props.setProperty(DebugLibFile, ""); //$NON-NLS-1$
		} else {
			props.setProperty(DebugLibFile, propval);
		}

		propval = pp.getPropertyFor(projIn, DebugBuild);
		if (propval == null) {
			props.setProperty(DebugBuild, ""); //$NON-NLS-1$
		} else {
			props.setProperty(DebugBuild, propval);
		}

		propval = pp.getPropertyFor(projIn, BuildType);
		if (propval == null) {
			// The default "Main" is neither BuildTypeStandard nor BuildTypeDebug.
			props.setProperty(BuildType, "Main"); //$NON-NLS-1$
		} else {
			props.setProperty(BuildType, propval);
		}
		
		propval = pp.getPropertyFor(projIn, LINK_FILE_NAME);			
		if (propval == null) {
			props.setProperty(LINK_FILE_NAME, ""); //$NON-NLS-1$
		} else {
			props.setProperty(LINK_FILE_NAME, propval);
		}
		
	   propval = pp.getPropertyFor(projIn, DEBUG_AUTO_BUILD);			
		if (propval == null) {
			props.setProperty(DEBUG_AUTO_BUILD, "No"); //$NON-NLS-1$
		} else {
			props.setProperty(DEBUG_AUTO_BUILD, propval);
		}		
		
		propval = pp.getPropertyFor(projIn, PROJECT_NAME);			
		if(propval == null) {
			props.setProperty(PROJECT_NAME, "");
		} else {
			props.setProperty(PROJECT_NAME,propval);
		}

		propval = pp.getPropertyFor(projIn, PROJECT_TYPE);			
		if(propval == null) {
			props.setProperty(PROJECT_TYPE, "");
		} else {
			props.setProperty(PROJECT_TYPE,propval);
		}

		propval = pp.getPropertyFor(projIn, FOLDER_NAME);			
		if(propval == null) {
			props.setProperty(FOLDER_NAME, "");
		} else {
			props.setProperty(FOLDER_NAME,propval);
		}
		return props;

	}

	/**
	 * Get the Share Type for the project
	 * 
	 * @return NameSpace
	 */
	public static Share getShareState(IProject projIn) {
		OS2200CorePlugin.logger.debug(""); //$NON-NLS-1$
		
		ProjectProperties pp = new ProjectProperties();
		String propval = pp.getPropertyFor(projIn, ShareState);

		if (propval == null || propval.equals("")) { //$NON-NLS-1$
			return Share.stdShare;
		} else { 
			// Matches the stored text against the constant names exactly, for example "cstShare".
			// Any other non-empty value makes valueOf throw IllegalArgumentException.
			return Share.valueOf(Share.class, propval);
		}
	}
	
	/**
	 * Get the ShareState from property list
	 * @param props - Property List
	 * @return NameSpace
	 */
	public static Share getShareState(Properties props) {
		OS2200CorePlugin.logger.debug(""); //$NON-NLS-1$
		String propval = props.getProperty(ShareState);

		if (propval == null || propval.equals("")) { //$NON-NLS-1$
			return Share.stdShare;
		} else {
			// Same rule as the project overload: empty or missing means stdShare, and an unknown
			// name throws.
			return Share.valueOf(Share.class, propval);
		}
	}

	/**
	 * Get the share directory from the project
	 * 
	 * @return Share dir
	 */
	public static String getShareName(IProject projIn) {
		String shrName; 
		Share ss = getShareState(projIn);
		
		ProjectProperties pp = new ProjectProperties();

		switch (ss) {
		case stdShare:
			shrName = "os2200";
			break;
		case cstShare:
			shrName = pp.getPropertyFor(projIn, OS2200Share);
			break;
		case nShare:
			shrName = pp.getPropertyFor(projIn, ProjShare);
			break;
		default:
			// Reached only for Share.unknown. Here it yields null, while the Properties overload
			// yields "os2200".
			shrName = null;
		}
		return shrName;
	}

	/**
	 * Get the share directory from the project
	 * 
	 * @return Share dir
	 */
	public static String getShareName(Properties props) {
		String shrName; 
		Share ss = getShareState(props);

		switch (ss) {
		case stdShare:
			shrName = "os2200";
			break;
		case cstShare:
			shrName = props.getProperty(OS2200Share);
			break;
		case nShare:
			shrName = props.getProperty(ProjShare);
			break;
		default:
			// Unlike the project overload, unknown falls back to "os2200".
			shrName = "os2200";
		}
		return shrName;
	}

	/**
	 * get ESO list from project
	 * 
	 * @param projIn
	 *            Project in
	 * @return ESO List
	 */
	public static ArrayList getLinks(IProject projIn) {
		OS2200CorePlugin.logger.debug("Entering getLinks"); //$NON-NLS-1$
		// Builds one element object per linked file directly under the project, using its raw link
		// target, name and extension. Folders and non-linked files are skipped.
		ArrayList esolist = new ArrayList();
		ElementSelectionObject eso;
		IFile f;
		try {
			IResource[] reses = projIn.members();
			for (int i = 0; i < reses.length; i++) {
				Object o = reses[i];
				if (o instanceof IFile) {
					f = (IFile) o;
					if (f.isLinked()) {
						String extn = f.getFileExtension();
						if (extn == null) {
							extn = ""; //$NON-NLS-1$
						}
						eso = new ElementSelectionObject(f.getRawLocation()
								.toOSString(), f.getName(), extn);
						esolist.add(eso);
					}
				}
			}
		} catch (Exception e) {
			// On failure the partial list built so far is returned, not an empty one.
			OS2200CorePlugin.logger.debug("ESOLIST couldn't be created properly. ESOLIST-size: " + esolist.size()); //$NON-NLS-1$
		}
		return esolist;
	}

	/**
	 * 
	 * @param delFile
	 *            target file to delete
	 * @return Cc from cifs delete call
	 */
	public static long deleteFileFromOS2200Project(IFile delFile, boolean deleteVersions) {
		// 0 is returned without any action when the project is missing or closed, or lacks the
		// OS2200 nature.
		long stat = 0;
		OS2200CorePlugin.logger.debug("Entering deleteFileFromOS2200Project"); //$NON-NLS-1$
		try {
			delFile.getFullPath();
			IProject flProj = delFile.getProject();

			if (flProj == null || (flProj.isOpen() == false))
				return stat;
			if (flProj.getNature("com.fenrenix.tde.core.OS2200") == null) { //$NON-NLS-1$
				// not an OS2200 project, leave
				return stat;
			}
			Properties pops = getProperties(flProj);

			IPath rawPath = delFile.getRawLocation();
			// The host element is named from the link target's last segment, not from the
			// workspace file name.
			String lname = rawPath.lastSegment();

			stat = OS2200FileInterface.deleteOS2200Elt(pops, lname,deleteVersions);
			// The workspace file is deleted, with FORCE, only after the host delete returns 0. Any
			// other status leaves the local file in place.
			if (stat == 0) {
				// file successfully deleted OS2200 side, delete'm here
				delFile.delete(IResource.FORCE, new NullProgressMonitor());
			}
		} catch (CoreException CE) {
			OS2200CorePlugin.logger.error("Error possibly due to incorrect installation", CE);
		}
		return stat;
	}

	/**
	 * add OS2200 builder to project
	 * 
	 * @param projIn
	 *            project to be built
	 * @param projDesc
	 *            build description
	 * @throws CoreException
	 *             any exception
	 */
	public static void setBuilder(IProject projIn, IProjectDescription projDesc)
			throws CoreException {
		OS2200CorePlugin.logger.debug("Entering setBuilder 1"); //$NON-NLS-1$
		// add OS2200 builder
		ICommand[] CMs = projDesc.getBuildSpec();
		ICommand command = projDesc.newCommand();
		command.setBuilderName(OS2200ProjectUpdate.builderName);
		ICommand[] nc = new ICommand[CMs.length + 1];
		// Copies the existing commands starting at index 1, so the OS2200 builder is first in the
		// build order. This overload only edits the description; the caller must write it back.
		System.arraycopy(CMs, 0, nc, 1, CMs.length);
		nc[0] = command;
		projDesc.setBuildSpec(nc);
	}

	/**
	 * version that sets up and writes builder
	 * 
	 * @param projIn
	 *            project
	 * @throws CoreException
	 *             any problems
	 */
	public static void setBuilder(IProject projIn) throws CoreException {
		OS2200CorePlugin.logger.debug("Entering setBuilder 2"); //$NON-NLS-1$
		IProjectDescription projDesc = projIn.getDescription();
		setBuilder(projIn, projDesc);
		// FORCE writes the description even if the .project file is out of sync with the file
		// system.
		projIn.setDescription(projDesc, IResource.FORCE, null);
	}

	/**
	 * set project context and create project in workspace
	 * 
	 * @param projIn
	 *            pending project
	 * @param locationPath
	 *            project work path
	 * @param projDesc
	 *            project description
	 * @param monitor
	 *            progress monitor
	 * @throws CoreException
	 *             any exception
	 */
	public static void finishProject(IProject projIn, IPath locationPath,
			IProjectDescription projDesc, IProgressMonitor monitor)
			throws CoreException {
		OS2200CorePlugin.logger.debug("Entering finishProject"); //$NON-NLS-1$
		//Get Workspace for the Project.
		IWorkspace workspace = OS2200CorePlugin.getWorkspace();
		//set Auto Build to false.
		IWorkspaceDescription description = workspace.getDescription();
		// This switches off auto-building for the whole workspace, not only this project, before
		// the project is created.
		description.setAutoBuilding(false);
		workspace.setDescription(description);
		projDesc.setLocation(locationPath);
		projDesc.getLocationURI();
		//Obtain Project Nature and Add OS2200-, CDT-related Nature to the project.
		String[] natures = projDesc.getNatureIds();
		// Keeps the existing natures and appends the OS2200 nature and the CDT C nature. For
		// example, 1 existing nature gives an array of 3.
		String[] newNatures = new String[natures.length + 2];
		System.arraycopy(natures, 0, newNatures, 0, natures.length);
		newNatures[natures.length] = OS2200ProjectUpdate.natureName;
		newNatures[natures.length + 1] = OS2200ProjectUpdate.CnatureName;
		projDesc.setNatureIds(newNatures);
		projDesc.getLocationURI();
		projIn.create(projDesc, new NullProgressMonitor());
		projIn.open(new NullProgressMonitor());
		IProjectDescription pd = projIn.getDescription();
		pd.getLocationURI();
	}

	/**
	 * connect to the host
	 * 
	 * @param projIn
	 *            the incoming project
	 * @param show
	 *            show any popup dialogs
	 * @return connection confirmation code
	 * @throws CoreException
	 *             any eclipse exceptions
	 */
	public static long connectOS2200(IProject projIn, boolean show)
			throws CoreException {

		OS2200CorePlugin.logger.debug("Entering connectOS2200");		 //$NON-NLS-1$
		// get the API code for the host

		Properties projProps = getProperties(projIn);

		String osshare = projProps.getProperty(OS2200Share);
		// getProperties never returns null for these keys, so equals is safe here. An unset share
		// comes back as "".
		String nShare = projProps.getProperty(ProjShare);
		// a non-empty project share overrides osshare
		if (!nShare.equals("")) osshare = nShare;  //$NON-NLS-1$

		// retrieve host id properly.
		String loginName = projProps.getProperty(hostId);
		if ((loginName != null) && (loginName.length() == 0)) { //$NON-NLS-1$
			IPreferenceStore ips = PlatformUI.getPreferenceStore();
			String strhost = ips.getString(projIn.getName());
			// An empty host id falls back to the preference stored under the project name, taking
			// the text after the last "#". For example "HOSTA#conn1" gives "conn1". With no "#",
			// lastIndexOf returns -1, so the whole trimmed string is used.
			loginName = strhost.substring(strhost.lastIndexOf("#") + 1).trim();    //$NON-NLS-1$
		}
		LoginAccount account = LoginAccount.getLoginAccount(loginName);
		if (account != null) {		
			HostAccount hostAccount = account.getHostAccount();
			long stat = 0;
			stat = OS2200FileInterface.connectCifs(hostAccount, osshare, show);
			if (stat == 0) { 
				// Make sure you can actually resolve the share.
				String hostname = hostAccount.getCifsHostId();
				// Builds a UNC-style path, such as \\host\share on Windows, to check that the
				// share really resolves after a connect that reported success.
				java.io.File hostPath = new java.io.File(java.io.File.separator
						+ java.io.File.separator + hostname
						+ java.io.File.separator + osshare);
				if (!hostPath.exists()) {
					// A connect that reports 0 but whose share path does not exist is turned into
					// status -1009. The project-to-host map is updated only when the path exists.
					stat = -1009;
				} else {
					setHostProjMap(account.getName(), projIn.getName());
				}
			}
			// IS_CONNECTED is always rewritten, either "True" or "False", once a login account has
			// been found.
			if (stat == 0) //$NON-NLS-1$
				projIn.setPersistentProperty(
						OS2200ArchitectureConstant.IS_CONNECTED, "True");  //$NON-NLS-1$
			else
				projIn.setPersistentProperty(
						OS2200ArchitectureConstant.IS_CONNECTED, "False");  //$NON-NLS-1$

			return stat;
		}
		// Returned when no login account matches the host id. In that case IS_CONNECTED is left
		// unchanged.
		return ConnectionInvald;
	}

	/**
	 * display open error
	 * 
	 * @param stat
	 *            resource error code
	 * @param proj
	 *            project
	 */
	public static void displayOpenError(long stat, IProject proj) {

		// no error is shown for a status of 0 or -1
		if (stat == 0 || stat == -1) {
			return;
		}

		else {
			Properties props = null;
			LoginAccount l = null;
			String eMsg = "";     //$NON-NLS-1$			
			try {
				props = OS2200ProjectUpdate.getProperties(proj);
				String loginName = props.getProperty(OS2200ProjectUpdate.hostId);
				l = LoginAccount.getLoginAccount(loginName);
				
			} catch (CoreException c) {
				OS2200CorePlugin.logger.error(c);
				return;
			}
			
			eMsg = Messages.getString ("OS2200ProjectUpdate.25", proj.getName(), 		//$NON-NLS-1$
					props.getProperty(hostId), OS2200FileInterface.getConnectErrorMsg(stat, l)) ;

		    final String title = Messages.getString( "OS2200CorePlugin.8" );							//$NON-NLS-1$
		    final String msg = eMsg;
		    
		    Display.getDefault().syncExec(new Runnable()
		    {  
		    	public void run()
		    	{
		    		// A null parent shell is passed, so the dialog is not attached to a window.
		    		MessageDialog.openError( null, title , msg );
		    	}
		    });
			
			OS2200CorePlugin.logger.info(eMsg);
		}
	}

	/**
	 * Determine if input file has been converted
	 * 
	 * @param inFile
	 *            input file
	 * @return true if has been converted
	 */
	public static boolean isConverted(IFile inFile) {
		try {
			// Any value of TransWritten, even an empty one, counts as converted. ID has the same
			// text as SessID.
			String prop = inFile.getPersistentProperty(new QualifiedName(ID,
					TransWritten));
			if (prop == null) {
				return false;
			} else {
				return true;
			}
		} catch (CoreException e) {
			return false;
		}
	}

	/**
	 * determine if this file has any char set conversions
	 * 
	 * @param inFile
	 * @return conversion code
	 */
	public static boolean hasCharConversion(IFile inFile) {
		try {
			ProjectProperties pp = new ProjectProperties();
			String prop = pp.getPropertyFor(inFile, CharConv);
			// The "<NONE>" marker means no conversion, the same as an unset property. Any
			// exception also yields false.
			if (prop == null || prop.equals(NoCharConversion)) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * determine if the file uses the Japanese character conversion
	 * 
	 * @param inFile
	 * @return true if the conversion is Japanese
	 */
	public static boolean hasKanji(IFile inFile) {
		try {
			ProjectProperties pp = new ProjectProperties();
			String prop = pp.getPropertyFor(inFile, CharConv);
			// Only an exact match with the Japanese conversion name counts. The leading-space rule
			// in getCharConversion is not applied here.
			if (prop == null || !prop.equals(OS2200CharSetPlugin.JAPANESE)) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Detemine which char set conversion is used.
	 * 
	 * @param inFile
	 *            input file
	 * @return conversion type
	 */
	public static String getCharConversion(IFile inFile) {
		String prop = null;
		try {
			ProjectProperties pp = new ProjectProperties();
			prop = pp.getPropertyFor(inFile, CharConv);
			// A file with no stored conversion whose name begins with a space is treated as
			// Japanese.
			if (prop == null && inFile.getName().startsWith(" ")) { //$NON-NLS-1$
				prop = OS2200CharSetPlugin.JAPANESE;		
			}
		} catch (Exception ce) {
			OS2200CorePlugin.logger.error(ce.getMessage() + "");		 //$NON-NLS-1$
			// Any failure, and any unset property, yields NoCharConversion, so callers never get
			// null.
			return NoCharConversion;
		}
		return (prop != null) ? prop : NoCharConversion;
	}
	/**
	 * get an elements type
	 * @param iFile input file
	 * @return element type
	 */
	public static String getElementType(IFile iFile){
		ProjectProperties pp = new ProjectProperties();
		return pp.getPropertyFor(iFile, ELT_TYPE);
	}

	/**
	 * get original raw local path
	 * 
	 * @param inFile
	 *            file to check
	 * @return path
	 */
	public static String getRawLoc(IFile inFile) {
		try {
			String prop = inFile.getPersistentProperty(new QualifiedName(ID,
					OriginalRaw));
			if (prop == null) {
				// With no OriginalRaw recorded, the file's current raw location is used. null
				// comes back only on CoreException.
				prop = inFile.getRawLocation().toOSString();
			}
			return prop;
		} catch (CoreException e) {
			return null;
		}
	}

	/**
	 * Disconnect the given project from the host.
	 * 
	 * @param projIn
	 *            the project to disconnect
	 * @return the return status of the disconnect
	 * @throws CoreException
	 *             Core exceptions
	 */
	public static long disconnectOS2200(IProject projIn) throws CoreException {
		OS2200CorePlugin.logger.debug(""); //$NON-NLS-1$

		// get the API code for the host
		Properties projProps = getProperties(projIn);

		String loginName = projProps.getProperty(hostId);
	
		// Uses the Properties overload, so an unknown share state disconnects from "os2200".
		String shr = getShareName(projProps);
		// a non-empty project share overrides the share, as in connectOS2200
		if (!projProps.getProperty(ProjShare).equals("")) shr = projProps.getProperty(ProjShare); //$NON-NLS-1$

		LoginAccount account = LoginAccount.getLoginAccount(loginName);
		if (account != null) {
			account.getHostAccount().getCifsHostId();
			 // The share is chosen from the stored share state, unless the project-share override
			 // that connectOS2200 uses is set.
			 return OS2200FileInterface.disconnectCifs(account
						.getHostAccount(), shr);
		}

		return ConnectionInvald;
	}

	/**
	 * save the markers of a resource
	 * 
	 * @param resToSave
	 *            resources to save
	 * @return list of marker maps
	 */
	public static ArrayList<Map> saveMarkers(IResource resToSave) {
		try {
			ArrayList<Map> marksOut = new ArrayList<Map>();
			// A null type with depth infinite collects every marker type on the resource and on
			// all of its descendants.
			IMarker[] marksIn = resToSave.findMarkers(null, true,
					IResource.DEPTH_INFINITE);
			for (IMarker marker : marksIn) {
				marksOut.add(marker.getAttributes());
			}
			return marksOut;
		} catch (CoreException e) {
			OS2200CorePlugin.logger.info("Error saving markers", e);
			// A failure yields an empty list, so copyMarks can always be called with the result.
			return new ArrayList<Map>();
		}
	}

	/**
	 * restore markers
	 * 
	 * @param makeList
	 *            list of marker maps to restore
	 * @param resToChange
	 *            resource to change
	 */
	public static void copyMarks(ArrayList<Map> makeList, IResource resToChange) {
		try {
			// One try surrounds the loop, so the first failure stops the remaining markers.
			for (Map atts : makeList) {
				// Every restored marker is created as IMarker.PROBLEM, whatever its original type
				// was.
				MarkerUtilities.createMarker(resToChange, atts,
						IMarker.PROBLEM);
			}

		} catch (CoreException e) {
			OS2200CorePlugin.logger.info("Error saving markers", e);
		}

	}
	
	/**
	 * set host/proj map
	 * @param ConName conn name
	 * @param projName proj name
	 */
	public static void setHostProjMap(String ConName, String projName) {
		
		// Each connection name maps to a list of project names with no duplicates. Names are
		// compared case-sensitively here.
		if (fCifsConnMap.containsKey(ConName)) {
			List<String> projList = fCifsConnMap
			.get(ConName);
				if(!projList.contains(projName)){
					projList.add(projName);
				}
			    
		} else {
			List<String> projList = new LinkedList<String>();
			projList.add(projName);
			// The cast holds because the list was just created as a LinkedList.
			fCifsConnMap.put(ConName, (LinkedList<String>) projList);
		}
	}
	
	/**
	 * get project for this host
	 * @param host host
	 * @return project list
	 */
	public static List<String> getProjListOfHost(String host) {
		List<String> projList = null;
		if (fCifsConnMap != null) {
			if(fCifsConnMap.containsKey(host)) {
				// Returns the map's own list, so changes made through it change the map. It is
				// null for a host with no recorded projects.
				projList = fCifsConnMap.get(host);				
			}							
		}
		return projList;
	}
	
	/**
	 * remove a project from the host/proj map
	 * @param ConName connection name
	 * @param projName project name
	 */
	public static void updateHostProjMap(String ConName, String projName) {
		if (fCifsConnMap.containsKey(ConName)) {
			List<String> projList = fCifsConnMap
					.get(ConName);
			if (projList.contains(projName)){
				projList.remove(projName);
				if (projList.size()==0){
					// An emptied list is removed, so later lookups get null rather than an empty
					// list.
					fCifsConnMap.remove(ConName);
				}
			}				
		}
	}
	
	/**
	 * get's the list of projects in the workspace that are using the given host
	 * @param ha -{@link HostAccount} object.
	 * @return -{@link List} object representing the list projects.
	 */
	public static List<String> getProjListFromAssociatedHost (HostAccount ha) {
		
		OS2200CorePlugin.logger.info("");//$NON-NLS-1$

		// get a list of projects in the workspace using the CIFS host
		// being used by the project		
		IProject [] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		// null when the workspace has no projects. Otherwise a list, possibly empty, of
		// upper-cased project names.
		if(projects.length<=0){
			return null;
		}			

		List<String> list = new ArrayList<String>(10);
		String hostId = ha.getCifsHostId();
		IPreferenceStore ips = PlatformUI.getPreferenceStore();
		String strhost = null;
		String hostname = null;
		for (int i = 0; i < projects.length; i++) {
			try {
				strhost = ips.getString(projects[i].getName());
				if (strhost != null && strhost.trim().length() > 0) {
					// The preference value has the form host#connection, and the host is the text
					// before the first "#". A value with no "#" makes substring(0, -1) throw. The
					// catch below logs that project and moves on to the next one.
					hostname = strhost
							.substring(0, strhost.indexOf("#"));     //$NON-NLS-1$
					if (hostname != null
							&& hostId.equalsIgnoreCase(hostname)) {
						// The connection is the text after the last "#". For example "HOSTA#conn1"
						// gives host "HOSTA" and connection "conn1", and both are compared
						// case-insensitively.
						String conName = strhost.substring(strhost
								.lastIndexOf("#") + 1, strhost.length());     //$NON-NLS-1$
						if (conName.equalsIgnoreCase(ha.getConnectionName())){
							list.add(projects[i].getName().toUpperCase());
						}	
                    }	
				}
			} catch (Exception e) {
				OS2200CorePlugin.logger.info(
						"Error getting the project list for " + hostId + " : ", e);     //$NON-NLS-1$
			}
		}		
		return list;
	}
	
	
	 /**
	 * Returns the editors open on files of the given project.
	 * 
	 * @param project -The IProject whose editors are collected.
	 */
	public static IEditorPart[] getEditorsAssociatedToProj(IProject project){
		
		// Needs an active workbench window, which exists only on the UI thread.
		IWorkbenchPage activePage = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		IEditorReference[] ierefs = activePage.getEditorReferences();
		List editorList = new ArrayList<IEditorPart>();
		// Every editor on a workspace file of the project is collected,
		// dirty or not.
		for (int i = 0; i < ierefs.length; i++) {
			IFileEditorInput input = null;
			try {
				IEditorInput iei = ierefs[i].getEditorInput();

				// Editors on files outside the workspace have no IFile and are skipped.
				if (iei instanceof FileStoreEditorInput) {
					FileStoreEditorInput input1 = (FileStoreEditorInput) iei;
					// Do nothing here.
				} else {
					if (iei instanceof IFileEditorInput) {
						input = (IFileEditorInput) iei;
					}

					if (input != null) {
						IFile file = input.getFile();
						IProject proj = file.getProject();

						// Project names are compared case-insensitively.
						if(project.getName().equalsIgnoreCase(proj.getName())) {
							// Passing true restores the editor if it has not been created yet.
							editorList.add(ierefs[i].getEditor(true));
						}											
					}
				}
			} catch (PartInitException e) {				
				e.printStackTrace();
			}
		}
		
		//Now create the array of editors to be returned
		IEditorPart[] editors = new IEditorPart[editorList.size()];
		for(int i=0;i<editorList.size();i++){
			editors[i] =  (IEditorPart)editorList.get(i);
		}		
		return editors;
	}
	

	/**
	 * @return the uiPluginExecuted
	 */
	public static boolean isUiPluginExecuted() {
		return uiPluginExecuted;
	}

	/**
	 * @param uiPluginExecuted the uiPluginExecuted to set
	 */
	public static void setUiPluginExecuted(boolean uiPluginExecuted) {
		OS2200ProjectUpdate.uiPluginExecuted = uiPluginExecuted;
	}
	
	/**
	 * Get's the workfile present in the project properties.
	 * @param project
	 * @return
	 */
	public static String getWorkFileForProj(IProject project) {
		String workfile = null;
		try {			
			// An unset work file comes back as "". null is returned only when reading properties
			// fails.
			Properties props = OS2200ProjectUpdate.getProperties(project);			
			workfile = props.getProperty(OS2200ProjectUpdate.workFile);
		} catch (CoreException e) {
			OS2200CorePlugin.logger.error(e);
		}			
		return workfile;
	}
}
