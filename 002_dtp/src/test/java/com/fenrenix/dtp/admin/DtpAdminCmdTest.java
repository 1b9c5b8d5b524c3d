/*
 * Each test creates a JDK RMI registry on a free port, points the JNDI system properties at it and
 * starts an adapter configured under the admin name "admtest", which binds its admin object into
 * that registry. The tests then either run DtpAdminCmd in a child JVM and check its exit code and
 * printed text, or look up the DtpAdmin object here and call it directly. The properties must be
 * set before the adapter starts so that it binds into this registry. Teardown reverses setup, so
 * the next test gets a new registry on a new port.
 */
package com.fenrenix.dtp.admin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fenrenix.dtp.connector.DtpResourceAdapter;
import com.fenrenix.dtp.connector.DtpResourceAdapterTest;
import com.fenrenix.dtp.connector.RaRunState;
import com.fenrenix.dtp.connector.StringUtil;

/**
 * An adapter started with the JDK's RMI registry as its naming provider, administered from
 * another process through DtpAdminCmd, and through DtpAdmin for the calls the command lacks.
 */
public class DtpAdminCmdTest {

    /**
     * The JDK's RMI-registry JNDI provider, set in this JVM and passed to each child JVM with -D.
     */
    private static final String FACTORY = "com.sun.jndi.rmi.registry.RegistryContextFactory";

    /**
     * Used only as a helper: it supplies the temporary folder and configuredAdapter, which writes
     * the adapter's files into that folder.
     */
    private final DtpResourceAdapterTest adapters = new DtpResourceAdapterTest();

    /**
     * Exposes the helper's folder as a rule so JUnit creates it before each test and deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder tmp = adapters.tmp;

    private Registry registry;
    private String url;
    private DtpResourceAdapter ra;

    @Before
    public void startAdapter() throws Exception {
        int port = DtpResourceAdapterTest.freePort();
        registry = LocateRegistry.createRegistry(port);
        url = "rmi://localhost:" + port;
        // Must precede ra.start, because the adapter binds its admin object through these
        // settings.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, FACTORY);
        System.setProperty(Context.PROVIDER_URL, url);
        ra = adapters.configuredAdapter("admtest");
        ra.start(DtpResourceAdapterTest.bootstrapContext());
    }

    @After
    public void stopAdapter() throws Exception {
        ra.stop();
        System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
        System.clearProperty(Context.PROVIDER_URL);
        // The true argument forces the unexport even if calls are pending, so the registry's port
        // is released after each test.
        UnicastRemoteObject.unexportObject(registry, true);
    }

    /** Runs DtpAdminCmd in a JVM of its own; returns its exit code, then what it printed. */
    private String[] adminCmd(String... args) throws Exception {
        // The child uses the same java binary and classpath. Properties set with
        // System.setProperty do not reach a child process, so the factory is passed with -D and
        // the provider URL is given as the command's first argument.
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
            "-D" + Context.INITIAL_CONTEXT_FACTORY + "=" + FACTORY, "-cp", System.getProperty("java.class.path"),
            DtpAdminCmd.class.getName(), url));
        cmd.addAll(Arrays.asList(args));
        // Merging stderr into stdout lets error messages be matched like normal output.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // All output is read before waitFor so the child cannot block on a full pipe.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new String[] { Integer.toString(p.waitFor()), out };
    }

    private static void assertOutput(String rc, String expected, String[] result) {
        // The output is the failure message, so a wrong exit code shows what the command printed.
        assertEquals(result[1], rc, result[0]);
        assertTrue(result[1], result[1].contains(expected));
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void traceLevelAndBufferTrace() throws Exception {
        assertOutput("0", "INFO", adminCmd("admtest", "getTraceLevel"));
        assertOutput("0", "Trace level set to FINE.", adminCmd("admtest", "setTraceLevel", "FINE"));
        assertEquals("FINE", ra.getTraceLevel());
        // An unknown level exits with 99 and the resource message, and the level set just before
        // stays FINE.
        assertOutput("99", StringUtil.getMessage("MCF_BAD_TRACE_LEVEL", "LOUD"), adminCmd("admtest", "setTraceLevel", "LOUD"));
        assertEquals("FINE", ra.getTraceLevel());

        assertOutput("0", "Buffer Trace set to true.", adminCmd("admtest", "setBufferTrace", "true"));
        assertTrue(ra.getBufferTrace_boolean());
        assertOutput("0", "true", adminCmd("admtest", "getBufferTrace"));
    }

    @Test
    public void dumpAndLogFileCycle() throws Exception {
        String dump = new File(tmp.getRoot(), "dump.txt").getPath();
        assertOutput("0", "Dump written to file " + dump + ".", adminCmd("admtest", "performDump", dump));
        assertTrue(read(dump).contains("admtest: DTP Connector Version"));

        assertOutput("0", "New log file cycle created", adminCmd("admtest", "cycleLogFile"));
        // After cycling, the start-up lines written before the cycle are expected in the log file
        // with suffix .1.
        assertTrue(read(ra.getQualifiedLogFilePath() + ".1").contains("START UP COMPLETE."));
    }

    @Test
    public void wrongAdminNameAndUnknownCommand() throws Exception {
        // The first message argument is a line separator plus four spaces, which matches how the
        // command indents its error text.
        String tab = StringUtil.lineSeparator + "    ";
        assertOutput("99", StringUtil.getMessage("ADM_CMD_ERROR_JNDI_NAME", tab, "nosuch"), adminCmd("nosuch", "getTraceLevel"));
        assertOutput("99", StringUtil.getMessage("ADM_CMD_UNKNOWN_CMD", tab, "frobnicate"), adminCmd("admtest", "frobnicate"));
    }

    @Test
    public void remoteCallsThroughDtpAdmin() throws Exception {
        String bindName = DtpAdminImpl.getAdminBindName("admtest");
        DtpAdmin admin = (DtpAdmin) new InitialContext().lookup(bindName);

        int peerPort = Integer.parseInt(ra.getPortNumber());
        DtpRdomInfo[] rdoms = admin.getRdomInfo();
        assertEquals(1, rdoms.length);
        assertEquals("1.2.2", rdoms[0].aeTitleString);
        assertArrayEquals(new String[] { "127.0.0.1" }, rdoms[0].serverNames);
        assertArrayEquals(new int[] { peerPort }, rdoms[0].portNumbers);

        // Listening on the peer port gives testConnect a target. The accept has a 10-second
        // timeout, so if no connection arrives it throws and the test fails.
        try (ServerSocket peer = new ServerSocket(peerPort)) {
            peer.setSoTimeout(10000);
            admin.testConnect("1.2.2");
            peer.accept().close();
        }
        try {
            // An AE title that is not configured comes back as a RemoteException whose message
            // embeds ADM_TEST_CONNECT_FAILED wrapping ADM_AE_TITLE_NOT_FOUND.
            admin.testConnect("1.2.9");
            fail("test connect to an AE title not configured");
        } catch (RemoteException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains(
                StringUtil.getMessage("ADM_TEST_CONNECT_FAILED", "1.2.9", StringUtil.getMessage("ADM_AE_TITLE_NOT_FOUND"))));
        }

        DtpLogFileCycleInfo[] cycles = admin.getLogFileCycleInfo();
        assertEquals(3, cycles.length);
        // Cycle 0 is the file with suffix .0. Its bytes are read first so the remote length and
        // tail can be compared with them.
        String logPath = ra.getQualifiedLogFilePath() + ".0";
        byte[] log = Files.readAllBytes(new File(logPath).toPath());
        // The returned id is a handle for the seek, read and length calls that follow, and is
        // released by closeDebugFile.
        int id = admin.openLogFileCycle(0);
        assertEquals(new File(logPath).getAbsolutePath(), admin.getDebugFilePath(id));
        assertEquals(log.length, admin.getDebugFileLength(id));
        // Seeking 20 bytes before the end and asking for 100 bytes returns only the 20 that
        // remain.
        admin.seekDebugFile(id, log.length - 20);
        assertArrayEquals(Arrays.copyOfRange(log, log.length - 20, log.length), admin.readDebugFile(id, 100));
        admin.closeDebugFile(id);

        // After a remote shutdown the adapter is TERMINATED and its admin name is no longer bound
        // in the registry.
        admin.shutdownRa();
        assertEquals(RaRunState.TERMINATED, ra.getRunState());
        try {
            new InitialContext().lookup(bindName);
            fail("admin object still bound after shutdown");
        } catch (NameNotFoundException expected) {
        }
    }
}
