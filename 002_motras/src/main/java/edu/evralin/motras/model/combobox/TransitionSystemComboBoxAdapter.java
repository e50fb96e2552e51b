/*
 * Fills a combo box with every transition system the shared manager currently holds, once on
 * construction and again on each updateModel call.
 */
package edu.evralin.motras.model.combobox;

import edu.evralin.motras.model.XMTSObjectManager;
import edu.evralin.xmts.TransitionSystem;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class TransitionSystemComboBoxAdapter extends AbstractComboBoxAdapter<TransitionSystem> {

    public TransitionSystemComboBoxAdapter(JComboBox<TransitionSystem> comboBox) {
        super(comboBox);
        updateModel();
    }

    @Override
    public void updateModel() {
        // The order follows the manager's hash-based map, not the order in which files were
        // opened.
        List<TransitionSystem> allSystems = new ArrayList<>(
                XMTSObjectManager.getInstance().getAllTransitionSystems());

        TransitionSystem[] allSystemsArray = new TransitionSystem[allSystems.size()];
        allSystems.toArray(allSystemsArray);
        DefaultComboBoxModel<TransitionSystem> model = new DefaultComboBoxModel<>(allSystemsArray);
        // The chosen system stays chosen while it is still open.
        if (allSystems.contains(comboBox.getSelectedItem())) {
            model.setSelectedItem(comboBox.getSelectedItem());
        }
        // If the chosen system is gone, the new model keeps its default first item: with A and B
        // open, B chosen and B closed, the box shows A.
        comboBox.setModel(model);
    }    
}
