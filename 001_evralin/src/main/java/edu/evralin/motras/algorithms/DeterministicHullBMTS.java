/*
 * Builds the deterministic hull of a modal system with Boolean obligations by a subset
 * construction. Each queued StateSet becomes one state of the new system. process gives that state
 * one transition per action, leading to the state for the set of all successors under that action,
 * and queues that set. It then rewrites the obligations of the grouped states onto these new
 * transitions. apply starts from the set holding only the input state and returns the new system's
 * initial state.
 */
package edu.evralin.motras.algorithms;

import com.google.common.collect.ImmutableSet;

import edu.evralin.motras.algorithms.util.StateSet;
import edu.evralin.motras.algorithms.util.Util;
import edu.evralin.xmts.Action;
import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.TransitionSystem.Type;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DeterministicHullBMTS extends WaitingQueueAlgorithm<StateSet> implements Algorithm<State> {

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
        return ImmutableSet.of(
                TransitionSystem.Type.MTS,
                TransitionSystem.Type.DMTS,
                TransitionSystem.Type.BMTS);
    }

    @Override
    public String toString() {
        return "Deterministic Hull (BMTS)";
    }

    /**
     * Queues the set for later processing and returns its mapped state at once, so a transition
     * can point at it before it has been processed.
     */
    private State getState(Set<State> states) {
        StateSet set = new StateSet(states);
        queue(set);
        return stateMapper.map(set);
    }

    @Override
    protected void process(StateSet element) {
        State state = stateMapper.map(element);

        for (Action action : element.getActions()) {
            Set<State> successors = element.getSuccessors(action);
            // An action that none of the grouped states can take gets no transition.
            if (successors.isEmpty()) {
                continue;
            }
            State nextState = getState(successors);
            state.createTransition(actionMapper.map(action), nextState);
        }

        // Collects the obligations of every grouped state; because this is a set of sets,
        // identical rewritten clauses collapse into one.
        Set<Set<Transition>> tran = new HashSet<>();
        // For all states of the input StateSet element
        for (State orginalState : element.getStates()) {
            Set<Set<Transition>> originalObligation = orginalState.getObligation().getTran();
            // For all sets of transitions in the Obligation
            for (Set<Transition> originalSetOfTransitions : originalObligation) {
                Set<Transition> newTransitions = new HashSet<>();
                // For each transition in the set
                for (Transition t : originalSetOfTransitions) {
                    // At most one transition per action was created above, so the first one found
                    // is the one for this action; an obligation transition whose action got no
                    // transition would make next() throw.
                    Transition newTransition = state.getTransitions(actionMapper.map(t.getAction())).iterator().next();
                    newTransitions.add(newTransition);
                }
                tran.add(newTransitions);
            }
        }
        state.setObligation(tran);
    }

    @Override
    protected void setup(TransitionSystem newSystem) {
        newSystem.setId("deterministicHull");
        // The output is marked BMTS for every supported input type.
        newSystem.setType(Type.BMTS);
    }

}
