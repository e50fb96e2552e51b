/*
 * Gives static accessors for the localized texts of the window and action registrations in this
 * package. Each method looks up the key of the same name through NbBundle, which resolves it in
 * this package's Bundle properties for the current locale.
 */
package edu.evralin.motras.view.topcomponents;

import org.openide.util.NbBundle;

/**
 * Accessors for the localized window and action texts
 */
class Bundle {
    static String CTL_ActionTableAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_ActionTableAction");
    }
    static String CTL_ActionTableTopComponent() {
        return NbBundle.getMessage(Bundle.class, "CTL_ActionTableTopComponent");
    }
    static String CTL_AlgorithmAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_AlgorithmAction");
    }
    /**
     * Used by AlgorithmTopComponent as its window name; its open action refers to the
     * CTL_AlgorithmAction key directly in an annotation.
     */
    static String CTL_AlgorithmTopComponent() {
        return NbBundle.getMessage(Bundle.class, "CTL_AlgorithmTopComponent");
    }
    static String CTL_ParameterTableAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_ParameterTableAction");
    }
    static String CTL_ParameterTableTopComponent() {
        return NbBundle.getMessage(Bundle.class, "CTL_ParameterTableTopComponent");
    }
    static String CTL_StructureAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_StructureAction");
    }
    static String CTL_StructureTopComponent() {
        return NbBundle.getMessage(Bundle.class, "CTL_StructureTopComponent");
    }
    static String HINT_ActionTableTopComponent() {
        return NbBundle.getMessage(Bundle.class, "HINT_ActionTableTopComponent");
    }
    static String HINT_ParameterTableTopComponent() {
        return NbBundle.getMessage(Bundle.class, "HINT_ParameterTableTopComponent");
    }
    static String HINT_StructureTopComponent() {
        return NbBundle.getMessage(Bundle.class, "HINT_StructureTopComponent");
    }
    private void Bundle() {
    }
}
