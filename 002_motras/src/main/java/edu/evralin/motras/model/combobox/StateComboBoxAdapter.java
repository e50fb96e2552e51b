/*
 * Fills a combo box with the states of one transition system, rebuilding the list on each
 * updateModel call.
 */
package edu.evralin.motras.model.combobox;

import edu.evralin.xmts.State;
import edu.evralin.xmts.TransitionSystem;

import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class StateComboBoxAdapter extends AbstractComboBoxAdapter<State> {
    private TransitionSystem transitionSystem;

    public StateComboBoxAdapter(JComboBox<State> comboBox, TransitionSystem transitionSystem) {
        super(comboBox);
        this.transitionSystem = transitionSystem;
        updateModel();
    }

    @Override
    public void updateModel() {
        // Without a system the box gets an empty model rather than keeping stale states.
        if (transitionSystem == null) {
            comboBox.setModel(new DefaultComboBoxModel<>(new State[] {}));
            return;
        }
                
        List<State> allStates = transitionSystem.states.getElements();
        
        State[] allStatesArray = new State[allStates.size()];
        allStates.toArray(allStatesArray);
        // A new model built from a non-empty array selects its first state, so the previous
        // selection is not kept.
        comboBox.setModel(new DefaultComboBoxModel<>(allStatesArray));
    }
}
