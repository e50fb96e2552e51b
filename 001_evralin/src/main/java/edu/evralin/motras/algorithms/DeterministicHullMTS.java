/*
 * Builds the deterministic hull of a modal transition system by a subset construction. Each queued
 * StateSet becomes one new state. process adds one transition per action to the state of the set
 * of all successors under that action, and queues that set for its own turn. Whether each new
 * transition is must is decided from the grouped original states, and the result is stored as the
 * state's must obligation. apply starts from the singleton set of the input state and returns the
 * new system's initial state.
 */
package edu.evralin.motras.algorithms;

import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableSet;

import edu.evralin.motras.algorithms.util.StateSet;
import edu.evralin.motras.algorithms.util.Util;
import edu.evralin.xmts.Action;
import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.TransitionSystem.Type;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DeterministicHullMTS extends WaitingQueueAlgorithm<StateSet> implements Algorithm<State> {

    @Override
    public State apply(State... input) {
        Util.checkArguments(this, input);
        run(new StateSet(Collections.singleton(input[0])));
        return transitionSystem.getInitialState();
    }

    @Override
    public int getArity() {
        return 1;
    }

    @Override
    public Set<Type> getSupportedTypes() {
        return ImmutableSet.of(TransitionSystem.Type.MTS);
    }

    @Override
    public String toString() {
        return "Deterministic Hull (MTS)";
    }

    /**
     * Queues the set and returns its mapped state right away, so the transition can target a state
     * whose own transitions are added later.
     */
    private State getState(Set<State> states) {
        StateSet set = new StateSet(states);
        queue(set);
        return stateMapper.map(set);
    }

    @Override
    protected void process(StateSet element) {
        State state = stateMapper.map(element);
        Set<Transition> mustTransitions = new HashSet<>();
        for (Action action : element.getActions()) {
            Set<State> successors = element.getSuccessors(action);
            if (successors.isEmpty()) {
                continue;
            }
            State nextState = getState(successors);
            Transition transition = state.createTransition(actionMapper.map(action), nextState);
            // Starts true and is cleared by the first grouped state that lacks a matching must
            // transition. Example: for the set {s1, s2} and action a, s1 has a must a-transition
            // into the successors but s2 has only a may one; the filter on s2 comes back empty, so
            // the new a-transition stays may.
            boolean mustTransition = true;

            // The new transition is a must transition only if every original state has a matching must transition
            for (State orginalState : element.getStates()) {
                // Filters transitions based on source, action and target criteria.
                Util.TransitionFilter transitionFilter = new Util.TransitionFilter(Collections.singleton(orginalState), Collections.singleton(action), successors);
                Collection<Transition> filteredTransitions = Collections2.filter(Util.getMustTransitions(orginalState), transitionFilter);
                if (filteredTransitions.isEmpty()) {
                    mustTransition = false;
                    break;
                }
            }
            if (mustTransition) {
                mustTransitions.add(transition);
            }

        }
        // All must transitions of the new state are set at once; if there are none, the must
        // obligation is empty.
        state.setMustObligation(mustTransitions);
    }

    @Override
    protected void setup(TransitionSystem system) {
        system.setId("deterministicHull");
    }
}
