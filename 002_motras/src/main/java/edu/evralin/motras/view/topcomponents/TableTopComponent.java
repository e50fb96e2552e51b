package edu.evralin.motras.view.topcomponents;

import edu.evralin.motras.model.XMTSObjectManager;
import edu.evralin.motras.model.table.GenericTableModel;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.openide.windows.TopComponent;

/**
 * Top component which shows and edits one table of the current system
 */
abstract class TableTopComponent extends TopComponent {

    private static final long serialVersionUID = 1L;

    protected TableTopComponent(String name, String hint, GenericTableModel<?> model) {
        setName(name);
        setToolTipText(hint);
        setLayout(new BorderLayout());
        XMTSObjectManager manager = XMTSObjectManager.getInstance();
        // The model follows later selections itself; the object already current is handed over here.
        model.propertyChange(new PropertyChangeEvent(manager, XMTSObjectManager.PROP_CURRENT_DATAOBJECT, null,
                manager.getCurrentDataObject()));
        add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
    }
}
