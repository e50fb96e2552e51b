/*
 * Supplies the localized display name of the visual editor tab, read from the package message
 * bundle through NbBundle.
 */
package edu.evralin.motras.view.editor;

import org.openide.util.NbBundle;

class Bundle {

    private void Bundle() {
    }

    static String LBL_xMTS_VISUAL() {
        return NbBundle.getMessage(Bundle.class, "LBL_xMTS_VISUAL");
    }
}
