/*
 * A Window-menu entry at position 400 that opens a window in the output mode. The window is closed
 * at startup and always persisted. All table handling is inherited from TableTopComponent; this
 * class only supplies the name, the hint and a ParameterTableModel.
 */
package edu.evralin.motras.view.topcomponents;

import edu.evralin.motras.model.table.ParameterTableModel;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.windows.TopComponent;

/**
 * Top component which shows and edits the parameter table of the current system
 */
@TopComponent.Description(preferredID = "ParameterTableTopComponent", persistenceType = TopComponent.PERSISTENCE_ALWAYS)
@TopComponent.Registration(mode = "output", openAtStartup = false)
@ActionID(category = "Window", id = "edu.evralin.motras.view.topcomponents.ParameterTableTopComponent")
@ActionReference(path = "Menu/Window", position = 400)
@TopComponent.OpenActionRegistration(displayName = "#CTL_ParameterTableAction", preferredID = "ParameterTableTopComponent")
public class ParameterTableTopComponent extends TableTopComponent {

    private static final long serialVersionUID = 1L;

    public ParameterTableTopComponent() {
        // Each component gets a new model, and the superclass hands it the data object that is
        // current at construction.
        super(Bundle.CTL_ParameterTableTopComponent(), Bundle.HINT_ParameterTableTopComponent(), new ParameterTableModel());
    }
}
