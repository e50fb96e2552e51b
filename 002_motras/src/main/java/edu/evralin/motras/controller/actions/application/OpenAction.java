/*
 * Menu action that opens an existing xmts file. It shows a load dialog filtered to xmts names and
 * passes the first chosen file to XMTSStorage.open. That method opens the file through its
 * Openable and adds it to the recent files list.
 */
package edu.evralin.motras.controller.actions.application;

import edu.evralin.xmts.utils.Utils;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
import org.openide.util.Exceptions;
import org.openide.windows.WindowManager;

@ActionID(category = "File", id = "edu.evralin.motras.controller.actions.application.OpenAction")
@ActionRegistration(displayName = "#CTL_OpenAction")
@ActionReference(path = "Menu/File", position = 200)
public class OpenAction implements ActionListener {

    public OpenAction() {
    }


    /**
     * Returns the first selected file in canonical form, or null when none was chosen. Canonical
     * form resolves relative parts and links, so one file always reaches open and the recent list
     * under the same path.
     */
    private static File selectFile() throws IOException {
        FileDialog fd = new FileDialog(WindowManager.getDefault().getMainWindow(), "Open File", FileDialog.LOAD);
        fd.setFilenameFilter(new Utils.xmtsFileNameFilter());
        fd.setModal(true);
        fd.setAlwaysOnTop(true);
        fd.setVisible(true);
        File[] files = fd.getFiles();
        // Cancelling the dialog gives an empty array, which this check turns into null.
        if (files.length < 1)
            return null;
        return files[0].getCanonicalFile();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        File file;
        try {
            file = selectFile();
            // A null result means the user cancelled, so the action ends quietly.
            if (file == null)
                return;
            XMTSStorage.open(file);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
}
