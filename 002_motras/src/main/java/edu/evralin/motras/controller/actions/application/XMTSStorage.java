package edu.evralin.motras.controller.actions.application;

import edu.evralin.motras.model.RecentFiles;
import edu.evralin.motras.model.XMTSObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.netbeans.api.actions.Openable;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.Exceptions;

/**
 * This helper class offers methods to create and open xmts files.
 */
public class XMTSStorage {


    /**
     * Creates a new file with the given template and opens the created file
     *
     * @throws IOException An error occoured writing the file
     */
    public static void create(File file, String template) throws IOException {
        // the path to a file has to be absolute
        file = file.getAbsoluteFile();

        // create the file itself
        file.createNewFile();

        // write the template to the new file
        FileObject fo = FileUtil.toFileObject(file);
        // Try-with-resources closes the stream even when write fails, and the text is always
        // written as UTF-8.
        try (BufferedWriter bw
                = new BufferedWriter(new OutputStreamWriter(fo.getOutputStream(), "UTF8"))) {
            bw.write(template);
            bw.flush();
        }


        open(XMTSObject.find(fo));
    }

    /**
     * Opens the respective xmts file and records it as a recent file
     *
     * @param obj the data object to open
     */
    public static void open(DataObject obj) {

        Openable openHelper = obj.getLookup().lookup(Openable.class);
        // Files without an Openable are neither opened nor recorded as recent.
        if (openHelper != null) {
            openHelper.open();

            // Recording happens only after open() has been called, so recent entries are files
            // that were actually opened.
            RecentFiles.insert(FileUtil.toFile(obj.getPrimaryFile()));
        }

    }

    /**
     * Opens a file from disk; quietly does nothing when no FileObject exists for it, and only logs
     * when no DataObject can be found.
     */
    public static void open(File f) {
        FileObject fo = FileUtil.toFileObject(f);
        if (fo == null)
            return;

        DataObject obj;
        try {
            obj = DataObject.find(fo);
        } catch (DataObjectNotFoundException ex) {
            Exceptions.printStackTrace(ex);
            return;
        }

        open(obj);
    }
}
