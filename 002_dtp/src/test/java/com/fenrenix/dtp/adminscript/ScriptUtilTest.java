package com.fenrenix.dtp.adminscript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;

import javax.resource.ResourceException;

import org.junit.Test;

public class ScriptUtilTest {

    @Test
    public void openUrlWithoutItsScriptReportsScriptNotFound() {
        // The working directory of this test is the module, which has no scripts/ folder.
        assertFalse(new File("scripts/openurl.sh").exists());
        try {
            ScriptUtil.openUrl("documentation/admin/index.htm");
            fail();
        } catch (ResourceException e) {
            assertEquals("ADM_SCRIPT_NOT_FOUND", e.getErrorCode());
        }
    }
}
