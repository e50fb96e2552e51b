/*
 * Menu action that creates a new xmts file. It asks the user for a save location, then has
 * XMTSStorage.create write the template text into that file and open it. The template defaults to
 * an untitled system with one state, s1, and setTemplate can replace it before the action runs.
 */
package edu.evralin.motras.controller.actions.application;

import edu.evralin.motras.model.XMTSObjectManager;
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

/**
 * Registers the action in the File menu at position 100, ahead of Open at 200. Its label comes
 * from the bundle key CTL_NewAction.
 */
@ActionID(category = "File", id = "edu.evralin.motras.controller.actions.application.NewAction")
@ActionRegistration(displayName = "#CTL_NewAction")
@ActionReference(path = "Menu/File", position = 100)
public class NewAction implements ActionListener {

    private String		template	= "mts untitled [state s1]";

    public NewAction() {
    }

    /**
     * The new text is used by every later run of this action instance.
     */
    public void setTemplate(String template) {
        this.template = template;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        XMTSObjectManager.getInstance();
        FileDialog fd = new FileDialog(WindowManager.getDefault().getMainWindow(), "New File", FileDialog.SAVE);
        fd.setFilenameFilter(new Utils.xmtsFileNameFilter());
        fd.setModal(true);
        fd.setAlwaysOnTop(true);
        // The dialog is modal, so this call blocks until the user confirms or cancels.
        fd.setVisible(true);
        String fileName = fd.getFile();
        String dir = fd.getDirectory();
        // Cancelling leaves the file name null, so nothing is created.
        if (dir == null || fileName == null)
            return;
        try {
            XMTSStorage.create(new File(dir + fileName), template);
        } catch (IOException ex) {
            // An I/O failure is only reported here, so the user sees no further prompt.
            Exceptions.printStackTrace(ex);
        }
    }
}
