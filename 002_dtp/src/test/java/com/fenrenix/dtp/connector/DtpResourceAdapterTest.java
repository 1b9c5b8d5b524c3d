/*
 * Shared fixtures for the adapter tests, plus checks of the adapter's start-and-stop lifecycle and
 * of how it refuses a bad property. bootstrapContext builds a stub container out of dynamic
 * proxies, freePort finds unused ports, and configuredAdapter lays out an install directory in the
 * temporary folder and sets the adapter's bean properties. The lifecycle test starts an adapter,
 * checks its listener and log, rotates the log and stops it, while the other test sets a port out
 * of range and expects start to refuse. DtpInboundWorkDirectTest reuses these helpers without
 * running as this class.
 */
package com.fenrenix.dtp.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.resource.ResourceException;
import javax.resource.spi.BootstrapContext;
import javax.resource.spi.ResourceAdapterInternalException;
import javax.resource.spi.work.Work;
import javax.resource.spi.work.WorkManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DtpResourceAdapterTest {

    /**
     * JUnit creates and removes this folder around each test of this class only; other users of
     * configuredAdapter must call create and delete themselves.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A BootstrapContext whose WorkManager runs each Work on a thread of its own; no XATerminator. */
    public static BootstrapContext bootstrapContext() {
        ClassLoader loader = DtpResourceAdapterTest.class.getClassLoader();
        // doWork runs the Work synchronously on the calling thread, while every other WorkManager
        // method starts the Work on a new thread of its own and returns at once.
        WorkManager wm = (WorkManager) Proxy.newProxyInstance(loader, new Class[] { WorkManager.class }, (p, m, a) -> {
            if (m.getName().equals("doWork")) {
                ((Work) a[0]).run();
            } else {
                new Thread((Work) a[0]).start();
            }
            // startWork has a long return type, so a null there would make the proxy throw
            // NullPointerException; 0L is returned for it and null for the void methods.
            return m.getReturnType() == long.class ? 0L : null;
        });
        // Only getWorkManager gives an object; every other BootstrapContext method returns null.
        return (BootstrapContext) Proxy.newProxyInstance(loader, new Class[] { BootstrapContext.class },
            (p, m, a) -> m.getName().equals("getWorkManager") ? wm : null);
    }

    public static int freePort() throws Exception {
        // Port 0 lets the operating system pick an unused port, and the socket is closed on
        // leaving the try so the adapter can bind that port itself.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** An adapter configured through its bean properties, as ra.xml gives them. */
    public DtpResourceAdapter configuredAdapter(String name) throws Exception {
        // newFolder throws if a folder of that name already exists, so each name can be used once
        // per folder.
        File installDir = tmp.newFolder(name);
        // An empty ebc2u.fld mapping file and a license file are put in place, and the lifecycle
        // test expects the log to report on the license key and a limit of 10 branches.
        new File(installDir, "mappings").mkdir();
        new File(installDir, "mappings/ebc2u.fld").createNewFile();
        Files.write(new File(installDir, "dtpra.lic").toPath(), "KEY=0123456789\n".getBytes(StandardCharsets.UTF_8));
        DtpResourceAdapter ra = new DtpResourceAdapter();
        ra.setLocalAdminName(name);
        ra.setLocalServerName("127.0.0.1");
        // The local listener and the remote server are each given a separately chosen free port.
        ra.setLocalPortNumber(Integer.toString(freePort()));
        ra.setLocalAeTitle("1.2.1");
        ra.setServerName("127.0.0.1");
        ra.setPortNumber(Integer.toString(freePort()));
        ra.setAeTitle("1.2.2");
        ra.setInstallDir(installDir.getPath());
        // The adapter writes numbered cycles of this path; the tests read the current one with the
        // suffix ".0".
        ra.setLogFilePath(new File(installDir, name + ".log").getPath());
        ra.setLogFileCycles("3");
        ra.setTransLogFilePath(new File(installDir, name + "-trans.log").getPath());
        ra.setTransLogFileSize("100");
        return ra;
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void startsListensLogsRotatesAndStops() throws Exception {
        DtpResourceAdapter ra = configuredAdapter("ratest");
        ra.start(bootstrapContext());
        try {
            assertEquals(RaRunState.RUNNING, ra.getRunState());
            assertTrue(ra.getRealRaReference() == ra);
            // The connection succeeds only while the adapter is listening on its first local port.
            new Socket("127.0.0.1", ra.getLocalPortNumber_array()[0]).close();

            String log = read(ra.getQualifiedLogFilePath() + ".0");
            assertTrue(log, log.contains("ratest: DTP Connector Version " + DtpRaBuildLevel.getVersion()));
            assertTrue(log, log.contains("START UP COMPLETE."));
            assertTrue(log, log.contains("The Key value in the license file"));
            assertTrue(log, log.contains("The maximum number of branches licensed is 10."));

            // After rotation the start-up lines sit in cycle ".1" and cycle ".0" begins without
            // them.
            ra.rotateLogFileCycles();
            assertTrue(read(ra.getQualifiedLogFilePath() + ".1").contains("START UP COMPLETE."));
            assertTrue(!read(ra.getQualifiedLogFilePath() + ".0").contains("START UP COMPLETE."));
        } finally {
            ra.stop();
        }
        assertEquals(RaRunState.TERMINATED, ra.getRunState());
        // Stopping clears the reference that getRealRaReference returned as the adapter itself
        // while it was running.
        assertTrue(ra.getRealRaReference() == null);
        assertTrue(read(ra.getQualifiedLogFilePath() + ".0").contains("TERMINATION COMPLETE."));
        try {
            // After stop the same port must refuse connections, so ConnectException is the
            // expected outcome.
            new Socket("127.0.0.1", ra.getLocalPortNumber_array()[0]).close();
            fail("still listening after stop");
        } catch (java.net.ConnectException expected) {
        }
    }

    @Test
    public void badPropertyValueIsRefused() throws Exception {
        DtpResourceAdapter ra = configuredAdapter("rabad");
        try {
            // The setter checks the value straight away; 99999 is above the allowed 65535, so it
            // throws with the message asserted below.
            ra.setLocalPortNumber("99999");
            fail("port 99999 accepted");
        } catch (ResourceException re) {
            assertTrue(re.getMessage(), re.getMessage().startsWith("The value \"99999\" was configured for property"
                + " localPortNumber in ra.xml; value must be an integer in the range 1 to 65535 inclusive."));
        }
        try {
            // Although the setter threw, start still refuses with GEN_BAD_PROPERTY_FOUND, leaves
            // the adapter TERMINATED and logs a line about LocalPortNumber.
            ra.start(bootstrapContext());
            fail("started with a refused property");
        } catch (ResourceAdapterInternalException raie) {
            assertTrue(raie.getMessage(), raie.getMessage().startsWith(StringUtil.getMessage("GEN_BAD_PROPERTY_FOUND")));
        }
        assertEquals(RaRunState.TERMINATED, ra.getRunState());
        assertTrue(read(ra.getQualifiedLogFilePath() + ".0").contains("The optional property LocalPortNumber"));
    }
}
