/*
 * Each test copies a server home directory tree from ../stubs into a temporary folder and
 * configures an ApplicationServerAdmin for one server type with that home. It then deploys the
 * "orders" package built in setup from samples/ra.xml, checks the files the deploy scripts left in
 * the home, undeploys, and checks that those files are gone. The shared deploy helper always sets
 * JNDI name eis/orders and pool sizes 2 and 7, so each test looks for those values in its server's
 * own file format. All paths are relative, so the working directory must hold samples/ra.xml and
 * the install scripts.
 */
package com.fenrenix.dtp.adminscript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import javax.resource.ResourceException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Deploys and undeploys a package through ScriptDeployableRa and the scripts of the install
 * layout (the working directory) against the stand-in server homes of ../stubs.
 */
public class ScriptDeployableRaTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * A package directory rebuilt for every test, named orders, holding META-INF/ra.xml.
     */
    private File pkg;

    /** Collects the script output as AdminStudio's output window does. */
    private static class Output implements LinePrintable {
        /**
         * Script lines joined with newlines; deploy checks that this text ends with the final
         * status line.
         */
        final StringBuilder text = new StringBuilder();
        boolean completed;

        public void println(String line) {
            text.append(line).append('\n');
        }

        /**
         * Debug lines are dropped so they cannot affect the check on the last line of output.
         */
        public void debugln(String line) {
        }

        public void outputCompleted() {
            completed = true;
        }
    }

    @Before
    public void createPackage() throws Exception {
        pkg = new File(temp.getRoot(), "orders");
        Files.createDirectories(pkg.toPath().resolve("META-INF"));
        Files.copy(new File("samples/ra.xml").toPath(), pkg.toPath().resolve("META-INF/ra.xml"));
    }

    private File copyHome(String server) throws Exception {
        // Resolved against the working directory, so the server home trees must sit in a stubs
        // directory beside it.
        Path from = new File("../stubs/" + server).toPath();
        Path to = new File(temp.getRoot(), server).toPath();
        // Files.walk visits a directory before its contents, so each target directory exists
        // before files are copied into it.
        try (Stream<Path> paths = Files.walk(from)) {
            // Iterating over the stream, rather than calling forEach with a lambda, lets the
            // checked IOException from Files.copy propagate out of the loop.
            for (Path path : (Iterable<Path>) paths::iterator) {
                // Maps each source path to the same relative place under the copy. For example,
                // ../stubs/jboss/bin/run.sh becomes <temp>/jboss/bin/run.sh.
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target);
                    // Copies each file's execute flag from the source, so scripts in the copied
                    // home keep the same runnability as the originals.
                    target.toFile().setExecutable(path.toFile().canExecute());
                }
            }
        }
        return to.toFile();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Deploys with JNDI name eis/orders and pool sizes 2 to 7, then checks the output. */
    private void deploy(ApplicationServerAdmin admin) {
        admin.setAdminHostName("localhost");
        admin.setAdminUserName("admin");
        admin.setAdminPassword("secret");
        admin.setMinConnections(2);
        admin.setMaxConnections(7);
        // The package directory, the name orders and the JNDI name eis/orders are passed here, and
        // the admin object carries the host, credentials and pool sizes set above.
        ScriptDeployableRa ra = new ScriptDeployableRa(pkg, "orders", admin, true, "eis/orders", false, false);
        Output output = new Output();
        // Expects exit code 0 and uses the collected output as the failure message. The deploy
        // must also signal completion and end with the exit-code-0 line.
        assertEquals(output.text.toString(), 0, ra.deploy(output));
        assertTrue(output.completed);
        assertTrue(output.text.toString(), output.text.toString().endsWith("OPERATION FINISHED, exit code 0\n"));
    }

    private void undeploy(ApplicationServerAdmin admin) {
        // Undeploy needs no JNDI name, so null is passed.
        ScriptDeployableRa ra = new ScriptDeployableRa(pkg, "orders", admin, true, null, false, false);
        Output output = new Output();
        assertEquals(output.text.toString(), 0, ra.undeploy(output));
        // A second undeploy of the same package returns 1, which shows that the first one removed
        // it.
        assertEquals(1, ra.undeploy(new Output()));
    }

    @Test
    public void jbossDeployCopiesThePackageWithItsConnectionFactory() throws Exception {
        File home = copyHome("jboss");
        ApplicationServerAdmin admin = ApplicationServerAdmin.createForJboss(true);
        admin.setApplicationServerHomeDir(home);
        deploy(admin);
        // JBoss gets an exploded orders.rar directory with the descriptor and dtpra.jar, plus an
        // orders-ds.xml that carries the JNDI name, archive name and pool sizes 2 and 7.
        File deployDir = new File(home, "server/default/deploy");
        assertTrue(new File(deployDir, "orders.rar/META-INF/ra.xml").isFile());
        assertTrue(new File(deployDir, "orders.rar/dtpra.jar").isFile());
        String factory = read(new File(deployDir, "orders-ds.xml"));
        assertTrue(factory, factory.contains("<jndi-name>eis/orders</jndi-name>"));
        assertTrue(factory, factory.contains("<rar-name>orders.rar</rar-name>"));
        assertTrue(factory, factory.contains("<min-pool-size>2</min-pool-size>"));
        assertTrue(factory, factory.contains("<max-pool-size>7</max-pool-size>"));
        // Deploy also registers DtpXAResourceRecovery in the server's transaction properties file.
        assertTrue(read(new File(home, "server/default/conf/jbossts-properties.xml")).contains(
            "value=\"com.fenrenix.dtp.connector.DtpXAResourceRecovery\""));

        undeploy(admin);
        assertFalse(new File(deployDir, "orders.rar").exists());
        assertFalse(new File(deployDir, "orders-ds.xml").exists());
    }

    @Test
    public void weblogicDeployHandsTheArchiveToTheDeployer() throws Exception {
        File home = copyHome("weblogic");
        ApplicationServerAdmin admin = ApplicationServerAdmin.createForWebLogic(true);
        admin.setApplicationServerHomeDir(home);
        deploy(admin);
        // WebLogic deploy leaves a properties record with the name, JNDI name and capacities 2 and
        // 7, and places the archive under deployments/orders. Undeploy deletes the record.
        File record = new File(home, "deployments/orders.properties");
        String deployed = read(record);
        assertTrue(deployed, deployed.contains("name=orders"));
        assertTrue(deployed, deployed.contains("jndi-name=eis/orders"));
        assertTrue(deployed, deployed.contains("initial-capacity=2"));
        assertTrue(deployed, deployed.contains("max-capacity=7"));
        assertTrue(new File(home, "deployments/orders/orders.rar").isFile());

        undeploy(admin);
        assertFalse(record.exists());
    }

    @Test
    public void websphereDeployInstallsTheAdapterWithAConnectionFactory() throws Exception {
        File home = copyHome("websphere");
        ApplicationServerAdmin admin = ApplicationServerAdmin.createForWebSphere(true);
        admin.setApplicationServerHomeDir(home);
        // The profile name is AppSrv01 as soon as the home is set, before any deploy.
        assertEquals("AppSrv01", admin.getProfileName());
        deploy(admin);
        File profile = new File(home, "profiles/AppSrv01");
        // The WebSphere profile's JSON config must show a J2CResourceAdapter entry, the JNDI name
        // and connections 2 to 7. After undeploy, no text containing "orders" may remain in it.
        String config = read(new File(profile, "config/standin-config.json"));
        assertTrue(config, config.contains("\"type\": \"J2CResourceAdapter\""));
        assertTrue(config, config.contains("\"jndiName\": \"eis/orders\""));
        assertTrue(config, config.contains("\"minConnections\": \"2\""));
        assertTrue(config, config.contains("\"maxConnections\": \"7\""));
        assertTrue(new File(profile, "installedConnectors/orders.rar").isFile());

        undeploy(admin);
        config = read(new File(profile, "config/standin-config.json"));
        assertFalse(config, config.contains("orders"));
        assertFalse(new File(profile, "installedConnectors/orders.rar").exists());
    }

    @Test
    public void glassfishDeployCreatesThePoolAndTheResource() throws Exception {
        File home = copyHome("glassfish");
        ApplicationServerAdmin admin = ApplicationServerAdmin.createForSun(true);
        admin.setApplicationServerHomeDir(home);
        deploy(admin);
        File config = new File(home, "domains/domain1/config");
        // Each GlassFish file is compared whole, holding one line per entry. The pool name
        // orders-pool is derived from the package name, and its steady and max sizes are 2 and 7.
        assertEquals("orders target=server\n", read(new File(config, "applications")));
        assertEquals("orders-pool raname=orders connectiondefinition=javax.resource.cci.ConnectionFactory"
            + " steadypoolsize=2 maxpoolsize=7\n", read(new File(config, "connector-connection-pools")));
        assertEquals("eis/orders poolname=orders-pool target=server\n",
            read(new File(config, "connector-resources")));

        undeploy(admin);
        // Undeploy leaves the applications and connector-resources files empty and removes the
        // application directory.
        assertEquals("", read(new File(config, "applications")));
        assertEquals("", read(new File(config, "connector-resources")));
        assertFalse(new File(home, "domains/domain1/applications/orders").exists());
    }

    @Test
    public void jbossHomeWithoutRunScriptIsRefused() throws Exception {
        File home = copyHome("jboss");
        ApplicationServerAdmin admin = ApplicationServerAdmin.createForJboss(true);
        // The complete copied home passes validation. With bin/run.sh deleted, validation throws
        // ADM_BAD_JBOSS_HOME_DIR.
        admin.validateApplicationServerHomeDir(home);
        new File(home, "bin/run.sh").delete();
        try {
            admin.validateApplicationServerHomeDir(home);
            fail();
        } catch (ResourceException e) {
            assertEquals("ADM_BAD_JBOSS_HOME_DIR", e.getErrorCode());
        }
    }
}
