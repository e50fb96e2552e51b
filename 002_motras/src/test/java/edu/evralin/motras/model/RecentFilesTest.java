package edu.evralin.motras.model;

import java.io.File;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;
import org.openide.util.NbPreferences;

/**
 * Newest first, a reopened file moves to the front, and at most ten are kept.
 */
public class RecentFilesTest {

    @Test
    public void testOrderAndLimit() throws Exception {
        NbPreferences.forModule(RecentFiles.class).node("RecentFiles").clear();
        for (int i = 0; i < 12; i++) {
            RecentFiles.insert(new File("/f" + i));
        }
        RecentFiles.insert(new File("/f5"));
        List<File> files = RecentFiles.getRecentFiles();
        Assert.assertEquals(10, files.size());
        Assert.assertEquals("[/f5, /f11, /f10, /f9, /f8, /f7, /f6, /f4, /f3, /f2]", files.toString());
    }
}
