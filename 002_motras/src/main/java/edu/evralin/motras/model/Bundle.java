/*
 * Returns the localized editor and loader labels by looking up fixed keys in this package's
 * message bundle.
 */
package edu.evralin.motras.model;

import org.openide.util.NbBundle;

class Bundle {
    static String LBL_xMTS_EDITOR() {
        return NbBundle.getMessage(Bundle.class, "LBL_xMTS_EDITOR");
    }

    static String LBL_xMTS_LOADER() {
        return NbBundle.getMessage(Bundle.class, "LBL_xMTS_LOADER");
    }

    private void Bundle() {
    }
}
