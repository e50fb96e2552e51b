/*
 * Loads an mtsd+dps system into the action table of a freshly built window. It then edits a cost
 * cell the way a user would and checks that the new value lands on the model's action.
 */
package edu.evralin.motras.model.table;

import edu.evralin.motras.view.topcomponents.ActionTableTopComponent;
import edu.evralin.xmts.Action;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.utils.XMTSReader;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Assert;
import org.junit.Test;

/**
 * The action table window on an mtsd+dps system: a cost typed into the table reaches the model.
 */
public class ActionTableTest {

    @Test
    public void testEditCost() throws Exception {
        TransitionSystem ts = new XMTSReader().read("mtsd+dps X [action a [running_cost 2] state s0]");
        // Assumes the window's first child is a scroll pane whose viewport holds the table. The
        // model is then filled straight from the parsed system.
        JTable table = (JTable) ((JScrollPane) new ActionTableTopComponent().getComponent(0)).getViewport().getView();
        ((ActionTableModel) table.getModel()).loadDataFromTransitionSystem(ts);
        Assert.assertEquals(4, table.getColumnCount());
        // Row 0 is action a, and column 2 shows its running cost of 2 from the text.
        Assert.assertEquals(2, table.getValueAt(0, 2));

        table.editCellAt(0, 2);
        ((JTextField) table.getEditorComponent()).setText("7");
        // Stopping the edit commits the typed text to the table model; without it, the text would
        // stay in the editor.
        table.getCellEditor().stopCellEditing();
        Action a = ts.actions.lookup("a");
        // Comparing with Integer 7 checks that the text "7" arrived as a number.
        Assert.assertEquals(Integer.valueOf(7), a.getRunningCost());
    }
}
