/*
 * Registers a File menu entry at position 300 whose presenter is a JMenu. Each time that menu is
 * selected, its items are rebuilt from RecentFiles, and each item opens its own file through
 * XMTSStorage.open. Selecting the entry itself does nothing.
 */
package edu.evralin.motras.controller.actions.application;

import edu.evralin.motras.model.RecentFiles;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
import org.openide.util.actions.Presenter;

/**
 * File menu entry whose submenu lists the recent files, refilled each time it opens.
 */
@ActionID(category = "File", id = "edu.evralin.motras.controller.actions.application.OpenRecentFileAction")
@ActionRegistration(displayName = "#CTL_OpenRecentFileAction", lazy = false)
@ActionReference(path = "Menu/File", position = 300)
public class OpenRecentFileAction extends AbstractAction implements Presenter.Menu {

    private static final long serialVersionUID = 1L;

    public OpenRecentFileAction() {
        super(Bundle.CTL_OpenRecentFileAction());
    }

    /**
     * The entry only opens its submenu; the items do the opening.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
    }

    @Override
    public JMenuItem getMenuPresenter() {
        // Presenter.Menu lets this JMenu stand in place of a plain menu item, and lazy = false in
        // the registration makes the platform create the action so this presenter is used.
        final JMenu menu = new JMenu(Bundle.CTL_OpenRecentFileAction());
        menu.addMenuListener(new MenuListener() {
            @Override
            public void menuSelected(MenuEvent e) {
                // Clearing first keeps items from earlier openings from piling up; an empty recent
                // list leaves an empty submenu.
                menu.removeAll();
                for (final File file : RecentFiles.getRecentFiles()) {
                    // Each item is labelled with the file's full path.
                    menu.add(new AbstractAction(file.getPath()) {
                        private static final long serialVersionUID = 1L;

                        @Override
                        public void actionPerformed(ActionEvent ae) {
                            // Each item captures its own file in the final loop variable, so it
                            // opens that file even after the menu has been rebuilt.
                            XMTSStorage.open(file);
                        }
                    });
                }
            }

            @Override
            public void menuDeselected(MenuEvent e) {
            }

            @Override
            public void menuCanceled(MenuEvent e) {
            }
        });
        return menu;
    }
}
