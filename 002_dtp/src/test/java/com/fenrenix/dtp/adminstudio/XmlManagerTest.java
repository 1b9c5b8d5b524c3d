/*
 * Before each test, the template descriptor is copied into a temporary package and read into the
 * XmlManager singleton. Tests change the DtpLocalConfig and DtpRemoteConfig objects held by that
 * instance, then either save and reopen from disk or write export files through ExportManager.
 * ExportManager takes no config argument yet reflects these edits, so it works from the same
 * shared state. Because the instance is shared across tests, resetValues runs before every read so
 * values left by an earlier test do not carry over.
 */
package com.fenrenix.dtp.adminstudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenrenix.dtp.connector.DtpLocalConfig;
import com.fenrenix.dtp.connector.DtpRemoteConfig;
import com.fenrenix.dtp.connector.TextEncrypter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.resource.ResourceException;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Open, Save and Export of a package (a directory with META-INF/ra.xml), run from the working
 * directory that holds samples/ra.xml. Without a display any dialog would throw, so a read that
 * asked to convert the file or warned of an unknown property fails these tests.
 */
public class XmlManagerTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The singleton instance, shared by every test in this JVM.
     */
    private XmlManager xmlMgr;
    private File raXml;

    @Before
    public void openPackageMadeFromTheTemplate() throws Exception {
        raXml = new File(temp.getRoot(), "orders/META-INF/ra.xml");
        Files.createDirectories(raXml.getParentFile().toPath());
        Files.copy(new File(XmlManager.SAMPLE_RA_XML_PATH).toPath(), raXml.toPath());
        xmlMgr = XmlManager.getInstance();
        xmlMgr.resetValues();
        xmlMgr.setRaXmlFilePath(raXml.getPath());
        assertTrue(xmlMgr.readRaXmlFile(null));
    }

    private void reopen() {
        xmlMgr.resetValues();
        xmlMgr.setRaXmlFilePath(raXml.getPath());
        assertTrue(xmlMgr.readRaXmlFile(null));
    }

    @Test
    public void templateHoldsEveryConfigPropertyOfTheConnector() throws Exception {
        Element root = new SAXBuilder().build(new File(XmlManager.SAMPLE_RA_XML_PATH)).getRootElement();
        // Descriptor elements are in the JCA 1.5 namespace, so every child lookup here passes that
        // namespace.
        Element adapter = root.getChild("resourceadapter", XmlManager.JCA_15_NAMESPACE);
        assertEquals("com.fenrenix.dtp.connector.DtpResourceAdapter",
            adapter.getChildText("resourceadapter-class", XmlManager.JCA_15_NAMESPACE));
        Set<String> names = new HashSet<>();
        for (Object property : adapter.getChildren("config-property", XmlManager.JCA_15_NAMESPACE)) {
            names.add(((Element) property).getChildText("config-property-name", XmlManager.JCA_15_NAMESPACE));
        }
        // The template must list exactly the union of both config classes' property names, minus
        // the three optional ones; a set comparison fails on an extra name as well as a missing
        // one.
        Set<String> expected = new HashSet<>();
        expected.addAll(new DtpLocalConfig().getConfigProperties().keySet());
        expected.addAll(new DtpRemoteConfig().getConfigProperties().keySet());
        // the optional ones, which Save adds when they are set
        expected.remove("LocalLinkPwEncrypted");
        expected.remove("ServerLinkPwEncrypted");
        expected.remove("UserName");
        assertEquals(expected, names);
    }

    @Test
    public void saveRewritesTheDescriptorWithTheEditedValues() throws Exception {
        DtpLocalConfig local = xmlMgr.getLocalConfig();
        DtpRemoteConfig remote = xmlMgr.getRemoteConfig();
        try {
            // "0" is rejected with GEN_BAD_INT_PROPERTY, while "120" is accepted below.
            local.setKeepAliveCheck("0");
            fail();
        } catch (ResourceException e) {
            assertEquals("GEN_BAD_INT_PROPERTY", e.getErrorCode());
        }
        local.setKeepAliveCheck("120");
        local.setLocalAdminName("orders");
        remote.setTraceLevel("FINE");
        remote.setUserName("clerk");
        remote.setServerLinkPwEncrypted(PasswordUpdater.encryptPassword("secret"));
        // Edits mark the configuration as changed, and a successful save clears that mark.
        assertTrue(xmlMgr.configChanged());
        assertTrue(xmlMgr.writeRaXmlFile());
        assertFalse(xmlMgr.configChanged());

        // Rereads the file, so the values checked below are the ones written to disk.
        reopen();
        assertEquals("120", xmlMgr.getLocalConfig().getKeepAliveCheck());
        assertEquals("FINE", xmlMgr.getRemoteConfig().getTraceLevel());
        assertEquals("clerk", xmlMgr.getRemoteConfig().getUserName());
        String encrypted = xmlMgr.getRemoteConfig().getServerLinkPwEncrypted();
        assertFalse("secret".equals(encrypted));
        assertEquals("secret", new String(new TextEncrypter(new byte[24]).decrypt(encrypted)));
        String text = new String(Files.readAllBytes(raXml.toPath()), StandardCharsets.UTF_8);
        // The local admin name is saved as the descriptor's display-name.
        assertTrue(text, text.contains("<display-name>orders</display-name>"));
        // The saved password property is placed before the outbound-resourceadapter section of the
        // file.
        assertTrue(text, text.indexOf("ServerLinkPwEncrypted") < text.indexOf("outbound-resourceadapter"));

        // Setting the encrypted password to null and saving removes it, so it reads back as null.
        xmlMgr.getRemoteConfig().setServerLinkPwEncrypted(null);
        assertTrue(xmlMgr.writeRaXmlFile());
        reopen();
        assertNull(xmlMgr.getRemoteConfig().getServerLinkPwEncrypted());
    }

    @Test
    public void exportWritesTheHostConfigurationFiles() throws Exception {
        DtpLocalConfig local = xmlMgr.getLocalConfig();
        local.setLocalServerName("dtphost");
        local.setLocalAeTitle("1.3.10.0.0.5.2476");
        xmlMgr.getRemoteConfig().setServerName("mcphost");
        xmlMgr.getRemoteConfig().setPortNumber("3000");
        File out = temp.newFolder("export");
        assertTrue(ExportManager.writeExportFiles(out));
        List<String> config = Files.readAllLines(new File(out, "configin.txt").toPath());
        // The remote server and port appear under CP-HOST. The local entry is JAVAEE-HOST with
        // host dtphost and 2476, which is the last component of the AE title set above.
        assertTrue(config.toString(), config.contains("CP-HOST \\"));
        assertTrue(config.toString(), config.contains("  IP mcphost:3000 \\"));
        assertTrue(config.toString(), config.contains("JAVAEE-HOST \\"));
        assertTrue(config.toString(), config.contains("  IP dtphost:2476 \\"));
        assertTrue(Files.readAllLines(new File(out, "tailorin.txt").toPath()).contains("MLocal = CP-HOST"));

        // With cluster deployment set to Y, a second export to the same folder replaces the
        // JAVAEE-HOST entry with CLUSTER-2, listing the AE title with suffix .2.
        local.setClusterDeployment("Y");
        assertTrue(ExportManager.writeExportFiles(out));
        config = Files.readAllLines(new File(out, "configin.txt").toPath());
        assertFalse(config.toString(), config.contains("JAVAEE-HOST \\"));
        assertTrue(config.toString(), config.contains("CLUSTER-2 \\"));
        assertTrue(config.toString(), config.contains("  1.3.10.0.0.5.2476.2 \\"));
    }
}
