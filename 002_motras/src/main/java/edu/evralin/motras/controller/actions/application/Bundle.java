/*
 * Supplies localized labels for three file menu actions. Each method passes its own key and this
 * class to NbBundle.getMessage, which resolves the key in this package's resource bundle.
 */
package edu.evralin.motras.controller.actions.application;

import org.openide.util.NbBundle;

class Bundle {

    static String CTL_NewAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_NewAction");
    }

    static String CTL_OpenAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_OpenAction");
    }

    static String CTL_OpenRecentFileAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_OpenRecentFileAction");
    }

    private void Bundle() {
    }
}
