/*
 * Presents the parameters of the current transition system as table rows, with an extra investment
 * cost column for the MTSD_DPS type. Like the action table, it listens to both the manager and the
 * loaded system. It reloads when the parameter list changes and redraws one row when a parameter
 * field changes. Systems that do not support parameters produce an empty table.
 */
package edu.evralin.motras.model.table;

import edu.evralin.xmts.GenericRecord;
import edu.evralin.xmts.Parameter;
import edu.evralin.xmts.State;
import edu.evralin.xmts.TransitionSystem;

import java.beans.PropertyChangeEvent;
import java.util.logging.Level;

public class ParameterTableModel extends GenericTableModel<Parameter> {
    private static final long serialVersionUID = 1L;
    private final String[] parameterColumnNames = new String[] {
        "Parameter", "Label" };
    private final String[] parameterColumnNamesExt = new String[] {
        "Parameter", "Label", "Investment Cost" };

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Parameter parameter = elements.get(rowIndex);

        // Column 2 exists only in the extended layout; any other index throws.
        switch (columnIndex) {
            case 0:
                return parameter.getId();
            case 1:
                return parameter.getLabel();
            case 2:
                return parameter.getInvestmentCost();
        }
        throw new IllegalArgumentException("Model out-of-bound access");
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        Parameter parameter = elements.get(rowIndex);

        switch (columnIndex) {
            case 0:
                // A non-String value here throws ClassCastException.
                parameter.setId((String) value);
                return;
            case 1:
                parameter.setLabel((String) value);
                return;
            case 2:
                // The number editor hands over an Integer and a text editor a String; both are
                // parsed as int, and non-numeric text throws NumberFormatException.
                parameter.setInvestmentCost(Integer.parseInt(String.valueOf(value)));
                return;
        }
        throw new IllegalArgumentException("Model out-of-bound access");
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        switch (evt.getPropertyName()) {
            case TransitionSystem.PROP_PARAMETERS:
                // A changed parameter list is copied again in full rather than patched.
                elements.clear();
                elements.addAll(transitionSystem.parameters.getElements());
                fireTableDataChanged();
                break;

            case GenericRecord.PROP_ID:
            case GenericRecord.PROP_LABEL:
            case Parameter.PROP_INVESTMENT_COST:
                // Only events whose source is a Parameter may touch rows, since other records
                // raise the same ID and label events.
                if (!(evt.getSource() instanceof Parameter)) {
                    break;
                }
                int index = elements.indexOf(evt.getSource());
                if (index < 0) {
                    logger.log(Level.WARNING, "No tracked action: {0}", evt.getSource());
                } else {
                    fireTableRowsUpdated(index, index);
                }
                break;

            // Events about parts this table does not show stop here instead of being logged as
            // unknown by the base class.
            case TransitionSystem.PROP_TYPE:
            case TransitionSystem.PROP_ACTIONS:
            case TransitionSystem.PROP_STATES:
            case State.PROP_OBLIGATION:
            case State.PROP_POSITION:
            case State.PROP_TRANSITIONS:
                break;

            default:
                super.propertyChange(evt);
        }
    }

    /* DataSource: TransitionSystem 
     *===========================================================================*/
    @Override
    protected void loadDataFromTransitionSystem(TransitionSystem t) {
        // Unsubscribing the old system first stops its events from reaching this model.
        if (transitionSystem != null) {
            transitionSystem.unsubscribe(this);
        }

        transitionSystem = t;
        elements.clear();

        // Without parameter support the model stays unsubscribed and empty but still stores t, so
        // a later switch to that same system does not reload; the columns also stay as they were.
        if (transitionSystem != null && transitionSystem.isSupportedProperty(TransitionSystem.PROP_PARAMETERS)) {
            transitionSystem.subscribe(this);

            elements.addAll(transitionSystem.parameters.getElements());
            
            if (transitionSystem.getType() == TransitionSystem.Type.MTSD_DPS) {
                columnNames = parameterColumnNamesExt;
            } else {
                columnNames = parameterColumnNames;
            }
            // The structure event is needed because the column count changes between two and three
            // with the system type.
            fireTableStructureChanged();
        }
        
        
        fireTableDataChanged();
    }

}
