/*
 * A Window-menu entry at position 300 that opens a window in the output mode. The window is closed
 * at startup and always persisted. All table handling is inherited from TableTopComponent; this
 * class only supplies the name, the hint and an ActionTableModel.
 */
package edu.evralin.motras.view.topcomponents;

import edu.evralin.motras.model.table.ActionTableModel;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.windows.TopComponent;

/**
 * Top component which shows and edits the action table of the current system
 */
@TopComponent.Description(preferredID = "ActionTableTopComponent", persistenceType = TopComponent.PERSISTENCE_ALWAYS)
@TopComponent.Registration(mode = "output", openAtStartup = false)
@ActionID(category = "Window", id = "edu.evralin.motras.view.topcomponents.ActionTableTopComponent")
@ActionReference(path = "Menu/Window", position = 300)
@TopComponent.OpenActionRegistration(displayName = "#CTL_ActionTableAction", preferredID = "ActionTableTopComponent")
public class ActionTableTopComponent extends TableTopComponent {

    private static final long serialVersionUID = 1L;

    public ActionTableTopComponent() {
        // Each component gets a new model, and the superclass hands it the data object that is
        // current at construction.
        super(Bundle.CTL_ActionTableTopComponent(), Bundle.HINT_ActionTableTopComponent(), new ActionTableModel());
    }
}
