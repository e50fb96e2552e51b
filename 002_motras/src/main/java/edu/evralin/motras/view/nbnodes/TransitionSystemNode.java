package edu.evralin.motras.view.nbnodes;

import edu.evralin.motras.controller.actions.xmts.AddPoolAction;
import edu.evralin.motras.controller.actions.xmts.AddTransitionAction;
import edu.evralin.motras.controller.actions.xmts.RemoveAction;
import edu.evralin.motras.controller.actions.xmts.RenameAction;
import edu.evralin.xmts.GenericRecord;
import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;
import edu.evralin.xmts.TransitionSystem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.Action;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.WeakListeners;

/**
 * Node tree of one transition system: a node each for its parameters (only for types that have
 * them), actions and states, every state with its transitions. Names show ids and, like the
 * children, follow the model's change events.
 */
public class TransitionSystemNode extends AbstractNode implements PropertyChangeListener {

    public static TransitionSystemNode create(TransitionSystem transitionSystem) {
        return new TransitionSystemNode(transitionSystem);
    }

    private TransitionSystemNode(TransitionSystem ts) {
        super(new Children.Array());
        setDisplayName(ts.getId());
        ts.addPropertyChangeListener(this);
        if (ts.isSupportedProperty(TransitionSystem.PROP_PARAMETERS)) {
            getChildren().add(new Node[] {new PoolNode("Parameters", AddPoolAction.createP(ts.parameters),
                    new RecordChildren(ts, TransitionSystem.PROP_PARAMETERS, ts.parameters::getElements))});
        }
        getChildren().add(new Node[] {
            new PoolNode("Actions", AddPoolAction.createA(ts.actions),
                    new RecordChildren(ts, TransitionSystem.PROP_ACTIONS, ts.actions::getElements)),
            new PoolNode("States", AddPoolAction.createS(ts.states),
                    new RecordChildren(ts, TransitionSystem.PROP_STATES, ts.states::getElements))});
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (GenericRecord.PROP_ID.equals(evt.getPropertyName())) {
            setDisplayName((String) evt.getNewValue());
        }
    }

    private static class PoolNode extends AbstractNode {
        private final Action addAction;

        PoolNode(String name, Action addAction, Children children) {
            super(children);
            this.addAction = addAction;
            setDisplayName(name);
        }

        @Override
        public Action[] getActions(boolean context) {
            return new Action[] {addAction};
        }
    }

    /**
     * The records a source lists under one property (a pool of the system, the transitions of a
     * state), reread whenever the source fires that property.
     */
    private static class RecordChildren extends Children.Keys<GenericRecord<?>> implements PropertyChangeListener {
        private final GenericRecord<?> source;
        private final String property;
        private final Supplier<List<? extends GenericRecord<?>>> records;

        RecordChildren(GenericRecord<?> source, String property, Supplier<List<? extends GenericRecord<?>>> records) {
            this.source = source;
            this.property = property;
            this.records = records;
        }

        @Override
        protected void addNotify() {
            source.addPropertyChangeListener(this);
            setKeys(records.get());
        }

        @Override
        protected void removeNotify() {
            source.removePropertyChangeListener(this);
            setKeys(Collections.<GenericRecord<?>>emptyList());
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (property.equals(evt.getPropertyName())) {
                setKeys(records.get());
            }
        }

        @Override
        protected Node[] createNodes(GenericRecord<?> key) {
            return new Node[] {new RecordNode(key)};
        }
    }

    private static class RecordNode extends AbstractNode implements PropertyChangeListener {
        private final GenericRecord<?> record;

        RecordNode(GenericRecord<?> record) {
            super(record instanceof State
                    ? new RecordChildren(record, State.PROP_TRANSITIONS, ((State) record)::getTransitions)
                    : Children.LEAF);
            this.record = record;
            setDisplayName(record.getId());
            // Weak, so a record outliving its node (folded away, then shown anew) does not keep it.
            record.addPropertyChangeListener(WeakListeners.propertyChange(this, record));
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (GenericRecord.PROP_ID.equals(evt.getPropertyName())) {
                setDisplayName((String) evt.getNewValue());
            }
        }

        /**
         * Made anew for every menu, as a remove action acts only once. A transition's id is made
         * from its source, action and target, so it is only removed, not renamed.
         */
        @Override
        public Action[] getActions(boolean context) {
            if (record instanceof Transition) {
                return new Action[] {RemoveAction.create(record)};
            }
            if (record instanceof State) {
                return new Action[] {AddTransitionAction.create((State) record), RenameAction.create(record),
                    RemoveAction.create(record)};
            }
            return new Action[] {RenameAction.create(record), RemoveAction.create(record)};
        }
    }
}
