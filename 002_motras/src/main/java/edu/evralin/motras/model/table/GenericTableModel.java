/*
 * Base for tables listing one kind of record from the current transition system. Every instance
 * registers with the shared manager on construction. When the current data object changes to one
 * with a different transition system, it asks the subclass to reload its rows and columns.
 * Subclasses fill elements and columnNames and handle the events they understand before delegating
 * the rest here.
 */
package edu.evralin.motras.model.table;

import edu.evralin.motras.model.XMTSObject;
import edu.evralin.motras.model.XMTSObjectManager;
import edu.evralin.xmts.TransitionSystem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

public abstract class GenericTableModel<T> extends AbstractTableModel implements PropertyChangeListener {
    public static final String[] genericColumnNames = new String[] {"ID", "Label"};

	protected static final Logger logger = Logger.getLogger(GenericTableModel.class.getName());
    
	protected String[] columnNames;
    /**
     * Row list owned by this model and refilled by subclasses; outside callers get only a
     * read-only view through getElements.
     */
    protected List<T> elements = new ArrayList<>(1);
	protected TransitionSystem transitionSystem;

	public GenericTableModel() {
        columnNames = genericColumnNames;
        XMTSObjectManager.getInstance().addPropertyChangeListener(this);
	}

    public List<T> getElements() {
        return Collections.unmodifiableList(elements);
    }
    
    @Override
    public Class<?> getColumnClass(int col) {
        // The column type is derived from the first row, so an empty table has no row to inspect
        if (elements.isEmpty()) {
            return Object.class;
        }
		// Deriving the type from row 0 lets a table pick type-specific renderers and editors, for
		// example Integer for a cost column.
		Object obj = getValueAt(0,col);
		if (obj == null) {
			return Object.class;
		} 
        return obj.getClass();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int col) {
        return columnNames[col];
    }
    
    @Override
    public int getRowCount() {
        return elements.size();
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return true;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        switch (event.getPropertyName()) {
            case XMTSObjectManager.PROP_CURRENT_DATAOBJECT:
                XMTSObject dObj = (XMTSObject)event.getNewValue();    
                // A null new value, meaning no current object, leaves the table showing the last
                // system.
                if (dObj != null && dObj.getTransitionSystem() != transitionSystem) {
                    loadDataFromTransitionSystem(dObj.getTransitionSystem());
                }
                break;

            default:
				logger.log(Level.WARNING, "Unknown property: {0}", event.getPropertyName());
        }
    }
    
    protected abstract void loadDataFromTransitionSystem(TransitionSystem t);
}
