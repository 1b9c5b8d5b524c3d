/*
 * Covers the resource adapter XML wizard's Finish step. XmlManager reads the sample ra.xml as a
 * template, RaXmlModel takes the values entered, and writeXmlFile writes the result under the
 * output path. The first test then reads the written file back through XmlManager and checks each
 * value, including the derived AE titles and encoding type. Both classes are obtained through
 * getInstance, so each test starts with resetValues and reloads the template. The second test
 * checks that setting a port with an empty local server name leaves the local AE title unchanged.
 */
package com.fenrenix.dtp.xmlwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenrenix.dtp.adminstudio.XmlManager;
import com.fenrenix.dtp.connector.DtpLocalConfig;
import com.fenrenix.dtp.connector.DtpRemoteConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The wizard's Finish, as MainWindow runs it from the working directory: the template
 * samples/ra.xml filled with the values entered and written to <out>/<name>/META-INF/ra.xml.
 */
public class RaXmlModelTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void finishWritesTheTemplateWithTheValuesEntered() throws Exception {
        XmlManager xmlMgr = XmlManager.getInstance();
        xmlMgr.resetValues();
        xmlMgr.setRaXmlFilePath(XmlManager.SAMPLE_RA_XML_PATH);
        // readRaXmlFile returns true when the template was read.
        assertTrue(xmlMgr.readRaXmlFile(null));

        RaXmlModel model = RaXmlModel.getInstance();
        model.setLocalAdminName("billing");
        model.setLocalServerName("localhost");
        model.setLocalPortNumber("2480");
        model.setRemoteServerName("localhost");
        model.setRemotePortNumber("3000");
        // This EIS type is expected to come back as encoding type TM2200.
        model.setRemoteEisType(RaXmlModel.EIS_OS2200_TYPE);
        model.setOutputFilePath(temp.getRoot().getPath());
        assertTrue(model.writeXmlFile());

        // The file lands under the admin name: <out>/billing/META-INF/ra.xml.
        File written = new File(temp.getRoot(), "billing/META-INF/ra.xml");
        String text = new String(Files.readAllBytes(written.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("<display-name>billing</display-name>"));

        // Reset before reading back, so every value checked comes from the written file and not
        // from what the model set.
        xmlMgr.resetValues();
        xmlMgr.setRaXmlFilePath(written.getPath());
        assertTrue(xmlMgr.readRaXmlFile(null));
        DtpLocalConfig local = xmlMgr.getLocalConfig();
        DtpRemoteConfig remote = xmlMgr.getRemoteConfig();
        assertEquals("billing", local.getLocalAdminName());
        assertEquals("localhost", local.getLocalServerName());
        assertEquals("2480", local.getLocalPortNumber());
        assertEquals("1.3.127.0.0.1.2480", local.getLocalAeTitle());
        assertEquals("localhost", remote.getServerName());
        assertEquals("3000", remote.getPortNumber());
        assertEquals("1.3.127.0.0.1.3000", remote.getAeTitle());
        assertEquals("TM2200", remote.getEncodingType());
    }

    @Test
    public void withoutALocalServerNameThePortKeepsTheAeTitleFromTheAdminName() throws Exception {
        XmlManager xmlMgr = XmlManager.getInstance();
        xmlMgr.resetValues();
        xmlMgr.setRaXmlFilePath(XmlManager.SAMPLE_RA_XML_PATH);
        assertTrue(xmlMgr.readRaXmlFile(null));

        RaXmlModel model = RaXmlModel.getInstance();
        model.setLocalAdminName("billing");
        model.setLocalServerName("");
        // Taken before the port is set, so it can be compared with the title after.
        String ae = xmlMgr.getLocalConfig().getLocalAeTitle();
        assertNotNull(ae);
        model.setLocalPortNumber("2480");
        assertEquals(ae, xmlMgr.getLocalConfig().getLocalAeTitle());
    }
}
