/*
 * Presents the actions of the current transition system as table rows, with two columns or, for
 * the MTSD_DPS type, four including cost and requirement. Edits go straight to the Action objects.
 * This model listens both to the manager, through its base class, and to the loaded transition
 * system, so one propertyChange method sees data-object switches, action list changes and
 * single-action field changes.
 */
package edu.evralin.motras.model.table;

import edu.evralin.xmts.Action;
import edu.evralin.xmts.GenericRecord;
import edu.evralin.xmts.State;
import edu.evralin.xmts.TransitionSystem;

import java.beans.PropertyChangeEvent;
import java.util.logging.Level;

public class ActionTableModel extends GenericTableModel<Action> {
    private static final long serialVersionUID = 1L; 
    private final String[] actionColumnNames = new String[] {
        "Action", "Label" };
    private final String[] actionColumnNamesExt = new String[] {
        "Action", "Label", "Cost", "Requirement" };

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Action action = elements.get(rowIndex);

        // Columns 2 and 3 exist only in the extended layout; any other index throws.
        switch (columnIndex) {
            case 0:
                return action.getId();
            case 1:
                return action.getLabel();
            case 2:
                return action.getRunningCost();
            case 3:
                return action.getRequirement();
        } 
        throw new IllegalArgumentException("Model out-of-bound access");        
    }
    
    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        Action action = elements.get(rowIndex);

        switch (columnIndex) {
            case 0:
                // A non-String value here throws ClassCastException.
                action.setId((String)value);
                return;
            case 1:
                action.setLabel((String)value);
                return;
            case 2:
                // The number editor hands over an Integer and a text editor a String; both are
                // parsed as int, and non-numeric text throws NumberFormatException.
                action.setRunningCost(Integer.parseInt(String.valueOf(value)));
                return;
            case 3:
                throw new UnsupportedOperationException("Not supported yet."); 
        } 
        throw new IllegalArgumentException("Model out-of-bound access");
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        switch (evt.getPropertyName()) {
            // A changed action list is copied again in full rather than patched.
            case TransitionSystem.PROP_ACTIONS:
                elements.clear();
                elements.addAll(transitionSystem.actions.getElements());
                fireTableDataChanged();
                break;

            case GenericRecord.PROP_ID:
            case GenericRecord.PROP_LABEL:
            case Action.PROP_REQUIREMENT:
            case Action.PROP_RUNNING_COST:
                // Other records raise the same ID and label event names, so only events from an
                // Action may touch rows here.
                if (!(evt.getSource() instanceof Action)) {
                    break;
                }
                // indexOf matches by equals, and an action missing from the copied list is only
                // logged.
                int index = elements.indexOf(evt.getSource());
                if (index < 0) {
                    logger.log(Level.WARNING, "No tracked action: {0}", evt.getSource());
                } else {
                    fireTableRowsUpdated(index, index);
                }
                break;

            // Events this table does not display stop here so they never reach the base class,
            // which logs unknown names as warnings.
            case TransitionSystem.PROP_TYPE:
            case TransitionSystem.PROP_PARAMETERS:
            case TransitionSystem.PROP_STATES:
            case State.PROP_OBLIGATION:
            case State.PROP_POSITION:
            case State.PROP_TRANSITIONS:
                break;
                
            default:
                super.propertyChange(evt);
        }
    }

    @Override
    protected void loadDataFromTransitionSystem(TransitionSystem t) {
        if (transitionSystem != null) {
            // Unsubscribing first stops events from the previously shown system from reaching this
            // model.
            transitionSystem.unsubscribe(this);
        }

        transitionSystem = t;
        elements.clear();

        if (transitionSystem != null) {
            transitionSystem.subscribe(this);

            elements.addAll(transitionSystem.actions.getElements());
            
            if (transitionSystem.getType() == TransitionSystem.Type.MTSD_DPS) {
                columnNames = actionColumnNamesExt;
            } else {
                columnNames = actionColumnNames;
            }
            // The structure event is needed because the column count can change, for example from
            // four to two when switching from an MTSD_DPS system to another type; with a null
            // system the table is only emptied and keeps its old columns.
            fireTableStructureChanged();
        }
        
        fireTableDataChanged();
    }
}
