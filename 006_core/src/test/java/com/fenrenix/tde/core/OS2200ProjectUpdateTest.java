/*
 * Tests OS2200ProjectUpdate and OS2200FileInterface on a real workspace project. Each test gets a
 * fresh project os2200test with the OS 2200 nature, bound to login account TESTER and work file
 * QUAL*FILE. Its host is a new temporary folder, so the work file's elements sit in that folder's
 * os2200/QUAL/FILE. setUp creates the account preference, project and properties in that order,
 * since setProperties needs the open project. tearDown undoes them and removes the folder tree.
 * The tests cover property defaults, project set-up, links that follow the share's elements,
 * element deletes, connect and disconnect codes, and copied markers.
 */
package com.fenrenix.tde.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenrenix.os2200.util.OS2200ArchitectureConstant;
import com.fenrenix.os2200.util.TDECoreUtilities;
import com.fenrenix.tde.core.characterset.OS2200CharSetPlugin;
import com.fenrenix.telnet.lib.hostaccount.LoginAccount;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * OS 2200 projects: properties, set-up, links to the elements of the host's share, the connection
 * to the share (the host stand-in: a local folder) and markers.
 */
public class OS2200ProjectUpdateTest {
	/**
	 * One monitor for every workspace call; a NullProgressMonitor reports nothing and is never
	 * cancelled.
	 */
	private static final NullProgressMonitor MONITOR = new NullProgressMonitor();
	private final IWorkspace workspace = ResourcesPlugin.getWorkspace();
	/**
	 * The folder whose absolute path is TESTER's cifsHostId; workDir is the work file's folder
	 * inside it, and project is recreated for each test.
	 */
	private File host;
	private File workDir;
	private IProject project;

	@Before
	public void setUp() throws Exception {
		// A new folder name per run, so files left by an earlier failed run cannot clash.
		host = Files.createTempDirectory("os2200host").toFile(); //$NON-NLS-1$
		// Matches getCIFSDir: the share name defaults to os2200 (asserted below), and getWorkDir
		// turns QUAL*FILE. into QUAL/FILE by dropping the trailing dot and replacing * with the
		// separator.
		workDir = new File(host, "os2200/QUAL/FILE"); //$NON-NLS-1$
		workDir.mkdirs();
		// LoginAccount.getLoginAccounts reads one node per account under hostAccounts in these
		// preferences, so this node alone defines TESTER.
		InstanceScope.INSTANCE.getNode("com.fenrenix.tde.core").node("hostAccounts/TESTER") //$NON-NLS-1$ //$NON-NLS-2$
				.put("cifsHostId", host.getAbsolutePath()); //$NON-NLS-1$
		project = workspace.getRoot().getProject("os2200test"); //$NON-NLS-1$
		IProjectDescription desc = workspace.newProjectDescription(project.getName());
		desc.setNatureIds(new String[] { OS2200ProjectUpdate.natureName });
		project.create(desc, MONITOR);
		project.open(MONITOR);
		Properties props = new Properties();
		props.setProperty(OS2200ProjectUpdate.hostId, "TESTER"); //$NON-NLS-1$
		props.setProperty(OS2200ProjectUpdate.workFile, "QUAL*FILE."); //$NON-NLS-1$
		// Only hostId and workFile are given; the first test shows what the other properties read
		// back as.
		OS2200ProjectUpdate.setProperties(project, props);
	}

	@After
	public void tearDown() throws Exception {
		// Runs while the project still exists, because disconnecting reads its properties; the
		// result is not checked, since most tests never connect.
		OS2200ProjectUpdate.disconnectOS2200(project);
		project.delete(true, true, MONITOR);
		InstanceScope.INSTANCE.getNode("com.fenrenix.tde.core").node("hostAccounts/TESTER").removeNode(); //$NON-NLS-1$ //$NON-NLS-2$
		try (Stream<java.nio.file.Path> files = Files.walk(host.toPath())) {
			// Reverse order visits the deepest paths first, so each folder is already empty when
			// its own delete runs.
			files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		}
	}

	@Test
	public void propertiesAreReadBackWithTheirDefaults() throws Exception {
		Properties props = OS2200ProjectUpdate.getProperties(project);
		assertEquals("TESTER", props.getProperty(OS2200ProjectUpdate.hostId)); //$NON-NLS-1$
		assertEquals("QUAL*FILE.", OS2200ProjectUpdate.getWorkFileForProj(project)); //$NON-NLS-1$
		assertEquals("os2200", props.getProperty(OS2200ProjectUpdate.OS2200Share)); //$NON-NLS-1$
		assertEquals("false", props.getProperty(OS2200ProjectUpdate.ShareBreakpoints)); //$NON-NLS-1$
		assertEquals("Main", props.getProperty(OS2200ProjectUpdate.BuildType)); //$NON-NLS-1$
		assertEquals("No", props.getProperty(OS2200ProjectUpdate.DEBUG_AUTO_BUILD)); //$NON-NLS-1$
		assertEquals("", props.getProperty(OS2200ProjectUpdate.DebugID)); //$NON-NLS-1$
		assertEquals(OS2200ProjectUpdate.Share.stdShare, OS2200ProjectUpdate.getShareState(project));
		assertEquals("os2200", OS2200ProjectUpdate.getShareName(project)); //$NON-NLS-1$

		// The second setProperties gives only these two keys; the asserts show they switch the
		// project to a custom share named custom.
		props = new Properties();
		props.setProperty(OS2200ProjectUpdate.ShareState, OS2200ProjectUpdate.Share.cstShare.name());
		props.setProperty(OS2200ProjectUpdate.OS2200Share, "custom"); //$NON-NLS-1$
		OS2200ProjectUpdate.setProperties(project, props);
		assertEquals(OS2200ProjectUpdate.Share.cstShare, OS2200ProjectUpdate.getShareState(project));
		assertEquals("custom", OS2200ProjectUpdate.getShareName(project)); //$NON-NLS-1$
		// The properties are stored in the project's settings file, as ProjectProperties keeps
		// them.
		assertTrue(project.getFile(".settings/com.fenrenix.tde.core.prefs").exists()); //$NON-NLS-1$
	}

	@Test
	public void finishProjectAddsTheNaturesAndTurnsAutoBuildOff() throws Exception {
		// Auto-build is a workspace-wide setting, so the old value is saved here and restored in
		// finally for the other tests.
		IWorkspaceDescription wsDesc = workspace.getDescription();
		boolean autoBuilding = wsDesc.isAutoBuilding();
		IProject created = workspace.getRoot().getProject("os2200setup"); //$NON-NLS-1$
		try {
			wsDesc.setAutoBuilding(true);
			workspace.setDescription(wsDesc);
			IProjectDescription desc = workspace.newProjectDescription(created.getName());
			// A builder of another plug-in, used to check that setBuilder puts the OS 2200 builder
			// first and keeps this one second.
			ICommand other = desc.newCommand();
			other.setBuilderName("org.example.builder"); //$NON-NLS-1$
			desc.setBuildSpec(new ICommand[] { other });
			OS2200ProjectUpdate.finishProject(created, null, desc, MONITOR);
			OS2200ProjectUpdate.setBuilder(created);

			// Auto-build was switched on above, so only finishProject can have turned it off.
			assertFalse(workspace.isAutoBuilding());
			IProjectDescription result = created.getDescription();
			assertArrayEquals(new String[] { OS2200ProjectUpdate.natureName, OS2200ProjectUpdate.CnatureName },
					result.getNatureIds());
			assertNotNull(created.getNature(OS2200ProjectUpdate.natureName));
			assertEquals(OS2200ProjectUpdate.builderName, result.getBuildSpec()[0].getBuilderName());
			assertEquals("org.example.builder", result.getBuildSpec()[1].getBuilderName()); //$NON-NLS-1$
		} finally {
			created.delete(true, true, MONITOR);
			wsDesc.setAutoBuilding(autoBuilding);
			workspace.setDescription(wsDesc);
		}
	}

	@Test
	public void linksFollowTheElementsOfTheShare() throws Exception {
		// Two elements on the share; NEW.C below gets a link with no file behind it.
		Files.write(new File(workDir, "PROG.COB").toPath(), "       IDENTIFICATION DIVISION.\n".getBytes()); //$NON-NLS-1$ //$NON-NLS-2$
		Files.write(new File(workDir, "INC.H").toPath(), "int i;\n".getBytes()); //$NON-NLS-1$ //$NON-NLS-2$
		String cifsDir = OS2200FileInterface.getCIFSDir(project);
		// The element name comes from the path's last segment, and the extension cob matches the
		// type COB, case ignored.
		ElementSelectionObject prog = new ElementSelectionObject(cifsDir + "/PROG.COB", "PROG.COB", "cob"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The conversion makes hasKanji true for PROG.COB; INC.H has none, so hasCharConversion is
		// false for it.
		prog.ConvName = OS2200CharSetPlugin.JAPANESE;
		ElementSelectionObject inc = new ElementSelectionObject(cifsDir + "/INC.H", "INC.H", "h"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		OS2200ProjectUpdate.setLinks(project, new ArrayList<Object>(Arrays.asList(prog, inc)), MONITOR);

		IFile progFile = project.getFile("PROG.COB"); //$NON-NLS-1$
		assertTrue(progFile.isLinked());
		assertEquals(TDECoreUtilities.getFullProjectpath(new Path(cifsDir)).append("PROG.COB"), progFile.getRawLocation()); //$NON-NLS-1$
		// A new link is uninitialized until its element is downloaded, as done further down.
		assertTrue(TDECoreUtilities.isUnInitializedFile(progFile));
		assertEquals("COB", OS2200ProjectUpdate.getElementType(progFile)); //$NON-NLS-1$
		assertTrue(OS2200ProjectUpdate.hasKanji(progFile));
		assertFalse(OS2200ProjectUpdate.hasCharConversion(project.getFile("INC.H"))); //$NON-NLS-1$

		// addLinks adds to the existing links, so the count becomes 3.
		OS2200ProjectUpdate.addLinks(project, Arrays.asList(new ElementSelectionObject(cifsDir + "/NEW.C", "NEW.C", "c")), MONITOR); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(TDECoreUtilities.isUnInitializedFile(project.getFile("NEW.C"))); //$NON-NLS-1$
		assertEquals(3, OS2200ProjectUpdate.getLinks(project).size());

		// Passing setLinks the current links keeps all three; passing only prog removes the other
		// links.
		OS2200ProjectUpdate.setLinks(project, OS2200ProjectUpdate.getLinks(project), MONITOR);
		assertEquals(3, OS2200ProjectUpdate.getLinks(project).size());
		OS2200ProjectUpdate.setLinks(project, new ArrayList<Object>(Arrays.asList(prog)), MONITOR);
		assertEquals(1, OS2200ProjectUpdate.getLinks(project).size());
		// Only the link goes: INC.H is still on the share, as the final workDir listing shows.
		assertFalse(project.getFile("INC.H").exists()); //$NON-NLS-1$

		TDECoreUtilities.getInstance().downloadingUnInitializedElement(progFile, false);
		assertFalse(TDECoreUtilities.isUnInitializedFile(progFile));
		assertEquals("       IDENTIFICATION DIVISION.\n", new String(Files.readAllBytes(progFile.getLocation().toFile().toPath()))); //$NON-NLS-1$

		// With deleteVersions, every share file whose name starts with PROG. (case ignored) is
		// deleted after PROG.COB. That includes PROG.LST, so only INC.H remains.
		Files.write(new File(workDir, "PROG.LST").toPath(), new byte[1]); //$NON-NLS-1$
		assertEquals(0, OS2200ProjectUpdate.deleteFileFromOS2200Project(progFile, true));
		assertFalse(progFile.exists());
		assertArrayEquals(new String[] { "INC.H" }, workDir.list()); //$NON-NLS-1$
	}

	@Test
	public void deleteOfAnElementMissingOnTheShareKeepsTheFile() throws Exception {
		String cifsDir = OS2200FileInterface.getCIFSDir(project);
		OS2200ProjectUpdate.addLinks(project, Arrays.asList(new ElementSelectionObject(cifsDir + "/GONE.COB", "GONE.COB", "cob")), MONITOR); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		IFile gone = project.getFile("GONE.COB"); //$NON-NLS-1$
		// The element was never written to the share, so the delete fails with a nonzero code and
		// the project file is kept.
		assertEquals(2, OS2200ProjectUpdate.deleteFileFromOS2200Project(gone, false));
		assertTrue(gone.exists());
	}

	@Test
	public void connectsToTheShareOfTheHostAccount() throws Exception {
		// A connect sets IS_CONNECTED to True and lists the project under host TESTER.
		assertEquals(0, OS2200ProjectUpdate.connectOS2200(project, false));
		assertEquals("True", project.getPersistentProperty(OS2200ArchitectureConstant.IS_CONNECTED)); //$NON-NLS-1$
		assertTrue(OS2200ProjectUpdate.getProjListOfHost("TESTER").contains(project.getName())); //$NON-NLS-1$
		assertEquals(0, OS2200ProjectUpdate.disconnectOS2200(project));
		// A second disconnect fails with a code of its own, because the share is no longer
		// connected.
		assertEquals(2250, OS2200ProjectUpdate.disconnectOS2200(project));

		// the account named by the workbench preference host#connection when the project has none
		PlatformUI.getPreferenceStore().setValue(project.getName(), host.getAbsolutePath() + "#TESTER"); //$NON-NLS-1$
		Properties props = new Properties();
		props.setProperty(OS2200ProjectUpdate.hostId, ""); //$NON-NLS-1$
		OS2200ProjectUpdate.setProperties(project, props);
		assertEquals(0, OS2200ProjectUpdate.connectOS2200(project, false));
		// The account lookup ignores case, so tester finds TESTER.
		LoginAccount account = LoginAccount.getLoginAccount("tester"); //$NON-NLS-1$
		// The project list of the host holds the project name upper-cased.
		assertEquals(Arrays.asList("OS2200TEST"), OS2200ProjectUpdate.getProjListFromAssociatedHost(account.getHostAccount())); //$NON-NLS-1$
		// Resets the workbench preference, which tearDown does not touch.
		PlatformUI.getPreferenceStore().setToDefault(project.getName());
	}

	@Test
	public void disconnectClosesTheShareOfTheProject() throws Exception {
		// The project's own share proj exists as a folder, so the connect succeeds.
		new File(host, "proj").mkdirs(); //$NON-NLS-1$
		Properties props = new Properties();
		props.setProperty(OS2200ProjectUpdate.ProjShare, "proj"); //$NON-NLS-1$
		OS2200ProjectUpdate.setProperties(project, props);
		assertEquals(0, OS2200ProjectUpdate.connectOS2200(project, false));
		assertEquals(0, OS2200ProjectUpdate.disconnectOS2200(project));
		// After a successful disconnect, a repeat fails the same way as for the standard share.
		assertEquals(2250, OS2200ProjectUpdate.disconnectOS2200(project));
	}

	@Test
	public void aMissingShareOrAccountFailsWithItsCode() throws Exception {
		Properties props = new Properties();
		// The share folder missing does not exist, so the connect fails with the code checked
		// below and IS_CONNECTED becomes False.
		props.setProperty(OS2200ProjectUpdate.ProjShare, "missing"); //$NON-NLS-1$
		OS2200ProjectUpdate.setProperties(project, props);
		long stat = OS2200ProjectUpdate.connectOS2200(project, false);
		assertEquals(67, stat);
		assertEquals("False", project.getPersistentProperty(OS2200ArchitectureConstant.IS_CONNECTED)); //$NON-NLS-1$
		// getConnectErrorMsg puts the system text, the code and the account's CIFS host into one
		// message.
		assertEquals("The network name cannot be found. (error 67 on host " + host.getAbsolutePath() + ")", //$NON-NLS-1$ //$NON-NLS-2$
				OS2200FileInterface.getConnectErrorMsg(stat, LoginAccount.getLoginAccount("TESTER"))); //$NON-NLS-1$

		// An unknown account gives ConnectionInvald from connectOS2200.
		props.setProperty(OS2200ProjectUpdate.hostId, "NOSUCH"); //$NON-NLS-1$
		OS2200ProjectUpdate.setProperties(project, props);
		assertEquals(OS2200ProjectUpdate.ConnectionInvald, OS2200ProjectUpdate.connectOS2200(project, false));
	}

	@Test
	public void markersAreCarriedOverAsProblems() throws Exception {
		IFile from = project.getFile("from.txt"); //$NON-NLS-1$
		from.create(new byte[0], IResource.FORCE, MONITOR);
		// A task marker is saved and then copied; the copy is a problem marker that keeps the
		// message and line number.
		IMarker marker = from.createMarker(IMarker.TASK);
		marker.setAttribute(IMarker.MESSAGE, "check this"); //$NON-NLS-1$
		marker.setAttribute(IMarker.LINE_NUMBER, 3);
		ArrayList<Map> saved = OS2200ProjectUpdate.saveMarkers(from);
		IFile to = project.getFile("to.txt"); //$NON-NLS-1$
		to.create(new byte[0], IResource.FORCE, MONITOR);
		OS2200ProjectUpdate.copyMarks(saved, to);

		IMarker[] copied = to.findMarkers(IMarker.PROBLEM, false, 0);
		assertEquals(1, copied.length);
		assertEquals("check this", copied[0].getAttribute(IMarker.MESSAGE)); //$NON-NLS-1$
		assertEquals(3, copied[0].getAttribute(IMarker.LINE_NUMBER, 0));
	}
}
