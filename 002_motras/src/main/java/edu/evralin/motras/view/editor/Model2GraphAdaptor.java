/*
 * Keeps the graph in step with the xmts model by listening to its property changes. Each event is
 * dispatched by its source: the transition system adds or removes state vertices, a state updates
 * its label, position, edges or edge styles, and an action relabels every edge that uses it. All
 * changes from one event run inside a single graph model update followed by a refresh. getType
 * decides from the obligation of the source state whether an edge is drawn as must, may or
 * generic.
 */
package edu.evralin.motras.view.editor;

import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxGeometry;

import edu.evralin.motras.algorithms.util.Util;
import edu.evralin.xmts.Action;
import edu.evralin.xmts.GenericRecord;
import edu.evralin.xmts.Obligation;
import edu.evralin.xmts.Parameter;
import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;
import edu.evralin.xmts.TransitionSystem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Model2GraphAdaptor implements PropertyChangeListener {

    private static final Logger logger = Logger.getLogger(Model2GraphAdaptor.class.getName());
    /**
     * The graph whose maps are used to find the cell for each model object.
     */
    private final transient Graph graph;

    public Model2GraphAdaptor(Graph graph) {
        this.graph = graph;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        Object source = event.getSource();
        // Begin and end bracket every branch, ignored ones included, so each event yields at most
        // one batched graph change.
        graph.getModel().beginUpdate();
        if (source instanceof TransitionSystem) {
            handleTransitionSystemEvent(event);
        } else if (source instanceof State) {
            handleStateEvent((State) source, event);
        } else if (source instanceof Transition) {
            // do not update transitions directly. States handle this.
        } else if (source instanceof Action) {
            handleActionEvent((Action) source, event);
        } else if (source instanceof Parameter) {
            // ignore for now
        } else {
            logger.log(Level.WARNING, "Malformed event: {0}", event);
        }
        graph.getModel().endUpdate();
        graph.refresh();
    }

    private void handleTransitionSystemEvent(PropertyChangeEvent event) {
        if (!event.getPropertyName().equals(TransitionSystem.PROP_STATES)) {
            return;
        }
        // A non-null new value means a state was added, a non-null old value that one was removed.
        if (event.getNewValue() != null) {
            graph.insert((State) event.getNewValue());
        } else if (event.getOldValue() != null) {
            graph.remove((State) event.getOldValue());
        } else {
            logger.log(Level.WARNING, "Malformed event: {0}", event);
        }
    }

    private void handleStateEvent(State state, PropertyChangeEvent event) {
        mxCell stateCell = graph.getStateMap().get(state);
        // A state with no cell is logged and skipped; no cell is created here.
        if (stateCell == null) {
            logger.log(Level.WARNING, "Missing mxCell for {0}", state.getId());
            return;
        }
        switch (event.getPropertyName()) {
            case GenericRecord.PROP_ID:
                // The label is compared first, so when the id change came from editing the cell
                // nothing is redone. Otherwise cellLabelChanged calls the adaptor with the same
                // id, which it ignores as unchanged.
                if (!graph.getLabel(stateCell).equals(state.getId())) {
                    graph.cellLabelChanged(stateCell, state.getId(), true);
                }
                break;
            case GenericRecord.PROP_LABEL:
                break;
            case State.PROP_OBLIGATION:
                // Edge kind depends on the source state's obligation, so every outgoing transition
                // is restyled.
                for (Transition transition : state.getTransitions()) {
                    graph.updateStyle(transition, getType(transition));
                }
                break;
            case State.PROP_POSITION:
                State.Position position = state.getPosition();
                // The geometry is replaced on the cell itself, keeping its size; this does not
                // pass through cellsMoved, so no position is written back.
                stateCell.setGeometry(new mxGeometry(position.X, position.Y, stateCell.getGeometry().getWidth(), stateCell.getGeometry().getHeight()));
                break;
            case State.PROP_TRANSITIONS:
                if (event.getNewValue() != null) {
                    graph.insert((Transition) event.getNewValue(), getType((Transition) event.getNewValue()));
                } else if (event.getOldValue() != null) {
                    graph.remove((Transition) event.getOldValue());
                } else {
                    logger.log(Level.WARNING, "Malformed event: {0}", event);
                }
                break;
            default:
                logger.log(Level.WARNING, "Unknown property: {0}", event.getPropertyName());
                break;
        }
    }

    private void handleActionEvent(Action action, PropertyChangeEvent event) {
        switch (event.getPropertyName()) {
            case GenericRecord.PROP_ID:
                for (State state : action.getContext().states.getElements()) {
                    for (Transition transition : state.getTransitions(action)) {
                        // Every state's transitions on this action are relabelled; when the new id
                        // resolves to this same action, the adaptor call this triggers finds the
                        // transition already present and returns.
                        graph.cellLabelChanged(graph.getTransitionMap().get(transition), action.getId(), true);
                    }
                }
                break;
            case GenericRecord.PROP_LABEL:
                break;
            case Action.PROP_REQUIREMENT:
                break;
            case Action.PROP_RUNNING_COST:
                break;
            default:
                logger.log(Level.WARNING, "Unknown property: {0}", event.getPropertyName());
                break;
        }
    }

    public Graph.TransitionType getType(Transition transition) {
        State context = transition.getContext();
        // With an All obligation every transition is must; with Must only those returned by
        // Util.getMustTransitions are must and the rest may; any other obligation gives generic.
        if (context.getObligation() instanceof Obligation.All) {
            return Graph.TransitionType.MUST;
        } else if (context.getObligation() instanceof Obligation.Must) {
            if (Util.getMustTransitions(context).contains(transition)) {
                return Graph.TransitionType.MUST;
            } else {
                return Graph.TransitionType.MAY;
            }
        } else {
            return Graph.TransitionType.GENERIC;
        }
    }
}
