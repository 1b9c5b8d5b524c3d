/*
 * Starts the studio as a separate JVM in script mode and checks the files it leaves in a temporary
 * working directory. The directory gets a lib folder with dtpra.jar and connector.jar and a
 * Studio.ini that turns script mode on. AppMain receives the output file, error file and script as
 * arguments. The script imports, generates, compiles, exports and exits, and it also holds an
 * unknown command and a selection of a missing record. Skipped where no display exists.
 */
package com.fenrenix.dtp.studio;

import static com.fenrenix.dtp.studio.StudioImportTest.SAMPLES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javax.resource.ResourceException;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The studio started as the README starts it in script mode, in a working directory laid out like
 * install/ (lib/dtpra.jar, lib/connector.jar). Needs a display; skipped without one.
 */
public class StudioScriptTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static String read(File file) throws Exception {
        // Uses the platform charset. Both sides of each comparison are read the same way.
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void scriptImportsGeneratesCompilesExportsAndExits() throws Exception {
        Assume.assumeFalse("the studio needs a display", GraphicsEnvironment.isHeadless());
        File dir = tmp.getRoot();
        Path lib = Files.createDirectory(dir.toPath().resolve("lib"));
        // javac takes a class directory where the build has a jar.
        Files.createSymbolicLink(lib.resolve("dtpra.jar"),
            new File(AppMain.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath());
        // The jar that holds ResourceException, the connector API on the test classpath, is copied
        // in as lib/connector.jar.
        Files.copy(new File(ResourceException.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath(),
            lib.resolve("connector.jar"));
        Files.write(dir.toPath().resolve("Studio.ini"), "ScriptMode=true\n".getBytes());
        Files.write(dir.toPath().resolve("script.txt"), String.join("\n",
            "# the options that would open dialogs are switched off",
            "SetOption UserImportSelection false",
            "SetOption ViewGenerateFile false",
            "SetOption ViewExportFile false",
            "ImportCobol " + new File(SAMPLES, "customer.cpy").getAbsolutePath(),
            "SelectRecord CustomerRecord",
            "GenerateJava",
            "ExportView",
            "Frobnicate",
            "# generating with no record selected does nothing",
            "SelectRecord NoSuchRecord",
            "GenerateJava",
            "Exit").getBytes());

        // Runs the same java binary with the same classpath as the test. The working directory is
        // the temporary folder, so lib/ and Studio.ini resolve there.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "-cp", System.getProperty("java.class.path"), AppMain.class.getName(),
            "out.txt", "err.txt", "script.txt").directory(dir).inheritIO().start();
        // A hung studio is killed after 60 seconds, and the assertion then fails.
        boolean exited = p.waitFor(60, TimeUnit.SECONDS);
        if (!exited)
            p.destroyForcibly();
        assertTrue("studio exits", exited);
        assertEquals(0, p.exitValue());

        String err = read(new File(dir, "err.txt"));
        assertTrue(err, err.contains("Unknown script command ignored: Frobnicate"));
        assertFalse(err, err.contains("Exception"));
        // The compile step wrote the classes beside the generated sources.
        for (String name : new String[] { "CustomerRecord", "CustomerRecordTransferObject" })
            assertTrue(err, new File(dir, name + ".class").isFile());
        // The exported view must match the sample byte for byte.
        assertEquals(read(new File(SAMPLES, "customer.v")), read(new File(dir, "CustomerRecord.v")));
        // The studio writes Studio.ini back: it must keep ScriptMode and record the option set by
        // the script.
        String ini = read(new File(dir, "Studio.ini"));
        assertTrue(ini, ini.contains("UserImportSelection=false"));
        assertTrue(ini, ini.contains("ScriptMode=true"));
    }
}
