/*
 * Copies a modal system state by state, starting from the input state and following transitions
 * through the queue. Each reached state is mapped to a new state, and its outgoing transitions are
 * recreated with mapped actions and mapped targets. Every recreated transition is then made part
 * of the state's obligation. apply returns the new system's initial state.
 */
package edu.evralin.motras.algorithms;

import com.google.common.collect.ImmutableSet;

import edu.evralin.motras.algorithms.util.Util;
import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.TransitionSystem.Type;

import java.util.Set;

/**
 * The maximum implementation algorithm. All possible transitions between states are preserved.
 *
 */
public class MaxImplementation extends WaitingQueueAlgorithm<State> implements Algorithm<State> {

    @Override
    public State apply(State... input) throws IllegalArgumentException {
        Util.checkArguments(this, input);
        run(input[0]);
        return transitionSystem.getInitialState();
    }

    @Override
    public int getArity() {
        return 1;
    }

    @Override
    public Set<Type> getSupportedTypes() {
        return ImmutableSet.of(
                TransitionSystem.Type.MTS,
                TransitionSystem.Type.DMTS);
    }

    @Override
    public String toString() {
        return "Max Implementation";
    }

    /**
     * Maps the target before queueing it, so the transition can be created now, while the target's
     * own outgoing transitions are added when the queue reaches it.
     */
    private State getState(State state) {
        State newState = stateMapper.map(state);
        queue(state);
        return newState;
    }

    @Override
    protected void process(State element) {
        State state = stateMapper.map(element);
        for (Transition transition : element.getTransitions()) {
            State nextState = getState(transition.getState());
            state.createTransition(actionMapper.map(transition.getAction()), nextState);
        }

        // Put all transitions leaving the state into its obligation
        state.setAllObligation();
    }

    @Override
    protected void setup(TransitionSystem newSystem) {
        newSystem.setId("MaxImplementation");
    }

}
