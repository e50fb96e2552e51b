/*
 * Checks that editing the model of a loaded file flags its data object as modified and that saving
 * writes the change back. The helper builds a file in memory, the test loads it as a data object,
 * adds a state, saves, then reparses the file.
 */
package edu.evralin.motras.model;

import edu.evralin.xmts.utils.XMTSReader;

import java.io.OutputStream;

import org.junit.Assert;
import org.junit.Test;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;

/**
 * A model change marks the data object modified; saving through the savable writes the model to
 * the file.
 */
public class XMTSObjectTest {

    /**
     * Each call makes a fresh in-memory file system, so names never clash between calls. The text
     * is written as UTF-8, and the stream is closed before the file is returned. Other tests reuse
     * this helper.
     */
    public static FileObject file(String name, String text) throws Exception {
        FileObject fo = FileUtil.createMemoryFileSystem().getRoot().createData(name);
        try (OutputStream os = fo.getOutputStream()) {
            os.write(text.getBytes("UTF-8"));
        }
        return fo;
    }

    @Test
    public void testSave() throws Exception {
        FileObject fo = file("a.xmts", "dmts A [initial_state s0 action a state s0]");
        XMTSObject obj = (XMTSObject) DataObject.find(fo);
        obj.getTransitionSystem().states.create("s1");
        Assert.assertTrue(obj.isModified());

        new XMTSSavable(obj).save();
        Assert.assertFalse(obj.isModified());
        // Rereads the saved bytes rather than the live model, so this proves that s1 reached the
        // file.
        Assert.assertNotNull(new XMTSReader().read(fo.getInputStream()).states.lookup("s1"));
    }
}
