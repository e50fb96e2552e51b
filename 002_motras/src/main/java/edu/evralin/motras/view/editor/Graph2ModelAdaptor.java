/*
 * Applies edits made on the graph to the xmts model: a new edge becomes a transition with an
 * action chosen in a dialog, a label edit renames a state or moves a transition to another action,
 * and a vertex move stores a position. Each method writes only on a real change, which stops the
 * echo when the model's own events are replayed into the graph.
 */
package edu.evralin.motras.view.editor;

import edu.evralin.motras.controller.actions.xmts.CommonDialogs;
import edu.evralin.xmts.Action;
import edu.evralin.xmts.Parameter;
import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.formula.TranslationVisitor;

import java.util.HashMap;
import java.util.Map;

public class Graph2ModelAdaptor implements IGraph2ModelAdaptor {

    private final TransitionSystem transitionSystem;

    public Graph2ModelAdaptor(TransitionSystem transitionSystem) {
        this.transitionSystem = transitionSystem;
    }

    @Override
    public void updateDataModel(State source, State target) {
        // If the dialog yields no action, or source already has a transition with that action to
        // target, nothing is created.
        Action action = CommonDialogs.getAction(transitionSystem);
        if (action != null && source.getTransition(action, target) == null) {
            source.createTransition(action, target);
        }
    }

    @Override
    public void updateDataModel(final State state, final String id) {
        // An unchanged id is not written, so relabelling a cell with the id it already has fires
        // no further event.
        if (!state.getId().equals(id)) {
            state.setId(id);
        }
    }

    @Override
    public void updateDataModel(State state, int X, int Y) {
        State.Position position = state.getPosition();
        if (position == null || position.X != X || position.Y != Y) {
            state.setPosition(X, Y);
        }
    }

    @Override
    public void updateDataModel(Transition transition, String actionId) {
        State source = transition.getContext();
        State target = transition.getState();
        // An unknown action id creates a new action in the system, so typing a fresh name on an
        // edge defines that action.
        Action action = transitionSystem.actions.contains(actionId) ? transitionSystem.actions.lookup(actionId) : transitionSystem.actions.create(actionId);
        // cancel if the transition already exists
        // TODO: add the new action to already existing transitions?
        if (source.getTransition(action, target) != null) {
            return;
        }
        // re-create obligation
        Map<Object, Object> translationMap = new HashMap<Object, Object>();
        // do not modify existing transitions
        for (Transition t : source.getTransitions()) {
            translationMap.put(t, t);
        }        
        // do not modify existing parameters
        for (Parameter p : transitionSystem.parameters.getElements()) {
            translationMap.put(p, p);
        }
        // Put after the loop, this entry overrides the identity mapping the loop gave the edited
        // transition, so the rewritten obligation names its replacement; the old transition is
        // removed only after that rewrite.
        translationMap.put(transition, source.createTransition(action, target));
        TranslationVisitor<Object> visitor = new TranslationVisitor<Object>(translationMap);
        source.setObligation(source.getObligation().getFormula().accept(visitor));
        source.removeTransition(transition);
    }

}
