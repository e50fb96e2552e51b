package edu.evralin.motras.view.topcomponents;

import edu.evralin.motras.model.XMTSObjectManager;
import edu.evralin.motras.model.table.ActionTableModel;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.windows.TopComponent;

/**
 * Top component which shows and edits the table of the current system
 */
@TopComponent.Description(preferredID = "ActionTableTopComponent", persistenceType = TopComponent.PERSISTENCE_ALWAYS)
@TopComponent.Registration(mode = "output", openAtStartup = false)
@ActionID(category = "Window", id = "edu.evralin.motras.view.topcomponents.ActionTableTopComponent")
@ActionReference(path = "Menu/Window", position = 300)
@TopComponent.OpenActionRegistration(displayName = "#CTL_ActionTableAction", preferredID = "ActionTableTopComponent")
public class ActionTableTopComponent extends TopComponent {

    private static final long serialVersionUID = 1L;

    public ActionTableTopComponent() {
        setName(Bundle.CTL_ActionTableTopComponent());
        setToolTipText(Bundle.HINT_ActionTableTopComponent());
        setLayout(new BorderLayout());
        XMTSObjectManager manager = XMTSObjectManager.getInstance();
        ActionTableModel model = new ActionTableModel();
        // The model follows later selections itself; the object already current is handed over here.
        model.propertyChange(new PropertyChangeEvent(manager, XMTSObjectManager.PROP_CURRENT_DATAOBJECT, null,
                manager.getCurrentDataObject()));
        JTable table = new JTable(model);
        // The model parses edited costs from text, so numbers are edited as plain text too.
        table.setDefaultEditor(Number.class, new DefaultCellEditor(new JTextField()));
        add(new JScrollPane(table), BorderLayout.CENTER);
    }
}
