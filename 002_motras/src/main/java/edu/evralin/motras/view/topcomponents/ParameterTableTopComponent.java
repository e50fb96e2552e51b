package edu.evralin.motras.view.topcomponents;

import edu.evralin.motras.model.XMTSObjectManager;
import edu.evralin.motras.model.table.ParameterTableModel;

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
@TopComponent.Description(preferredID = "ParameterTableTopComponent", persistenceType = TopComponent.PERSISTENCE_ALWAYS)
@TopComponent.Registration(mode = "output", openAtStartup = false)
@ActionID(category = "Window", id = "edu.evralin.motras.view.topcomponents.ParameterTableTopComponent")
@ActionReference(path = "Menu/Window", position = 400)
@TopComponent.OpenActionRegistration(displayName = "#CTL_ParameterTableAction", preferredID = "ParameterTableTopComponent")
public class ParameterTableTopComponent extends TopComponent {

    private static final long serialVersionUID = 1L;

    public ParameterTableTopComponent() {
        setName(Bundle.CTL_ParameterTableTopComponent());
        setToolTipText(Bundle.HINT_ParameterTableTopComponent());
        setLayout(new BorderLayout());
        XMTSObjectManager manager = XMTSObjectManager.getInstance();
        ParameterTableModel model = new ParameterTableModel();
        // The model follows later selections itself; the object already current is handed over here.
        model.propertyChange(new PropertyChangeEvent(manager, XMTSObjectManager.PROP_CURRENT_DATAOBJECT, null,
                manager.getCurrentDataObject()));
        JTable table = new JTable(model);
        // The model parses edited costs from text, so numbers are edited as plain text too.
        table.setDefaultEditor(Number.class, new DefaultCellEditor(new JTextField()));
        add(new JScrollPane(table), BorderLayout.CENTER);
    }
}
