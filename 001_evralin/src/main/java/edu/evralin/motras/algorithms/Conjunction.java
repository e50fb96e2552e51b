/*
 * Builds the conjunction by first computing the ConsistencyRelation of the two inputs and then
 * exploring only the state pairs that lie in that relation. apply returns null at once when the
 * input pair itself is inconsistent. For each pair, process creates a transition for every two
 * transitions with equal action ids that lead to a consistent pair. It then rebuilds each side's
 * disjunctive must sets over those transitions, and the result is labelled DMTS.
 */
package edu.evralin.motras.algorithms;

import com.google.common.collect.ImmutableSet;

import edu.evralin.motras.algorithms.util.StatePair;
import edu.evralin.motras.algorithms.util.Util;
import edu.evralin.xmts.Action;
import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.TransitionSystem.Type;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Determines the conjunction of two transition systems.
 * Note that conjunction is defined only if the systems are consistent, otherwise the resulting system is null.
 *
 */
public class Conjunction extends WaitingQueueAlgorithm<StatePair> implements Algorithm<State> {

    /**
     * Holds the consistency relation only while apply runs; it is reset to null afterwards.
     */
    private Set<StatePair> relation;

    @Override
    public State apply(State... input) {
        Util.checkArguments(this, input);

        ConsistencyRelation consistencyRelation = new ConsistencyRelation();
        relation = consistencyRelation.apply(input[0], input[1]);

        StatePair pair = new StatePair(input[0], input[1]);
        if (!relation.contains(pair)) {
            return null;
        }

        run(pair, relation);
        relation = null;
        return transitionSystem.states.getElements().get(0);
    }

    @Override
    public int getArity() {
        return 2;
    }

    @Override
    public Set<Type> getSupportedTypes() {
        return ImmutableSet.of(Type.MTS, Type.DMTS);
    }

    public String toString() {
        return "Conjunction";
    }

    /**
     * Returns null for pairs outside the relation, so inconsistent successors never become
     * composed states.
     */
    private State getState(State state1, State state2) {
        StatePair pair = new StatePair(state1, state2);
        if (!relation.contains(pair)) {
            return null;
        }
        return stateMapper.map(pair);
    }

    @Override
    protected void process(StatePair statePair) {
        State newState = stateMapper.map(statePair);
        State state1 = statePair.get(1);
        State state2 = statePair.get(2);

        for (Transition transition1 : state1.getTransitions()) {
            Action action = transition1.getAction();
            // Only state2 transitions with the same action id are considered as partners.
            for (Transition transition2 : state2.getTransitions(action.getId())) {
                State nextState = getState(transition1.getState(), transition2.getState());
                if (nextState != null) {
                    newState.createTransition(actionMapper.map(action), nextState);
                }
            }
        }

        // Each disjunctive must set on one side becomes one disjunct of all transitions matching
        // any of its members on the other side that lead to consistent pairs. getTransition finds
        // them because the loop above created them. A member with no matching action adds nothing.
        Set<Collection<Transition>> disjMust = new HashSet<>();
        for (Set<Transition> mustTransitions : Util.getDisjunctiveMustTransitions(state1)) {
            // Can stay empty when no member has a consistent match, and it is added to disjMust as
            // it stands.
            Set<Transition> dTransitions = new HashSet<>();
            for (Transition transition1 : mustTransitions) {
                Action action = transition1.getAction();
                Collection<Transition> mayTransitions = state2.getTransitions(action.getId());
                if (mayTransitions.isEmpty()) {
                	continue;
                }
                for (Transition transition2 : mayTransitions) {
                    State nextState = getState(transition1.getState(), transition2.getState());
                    if (nextState != null) {
                    	// getTransition finds this transition because the first loop already
                    	// created it for the same action and consistent target.
                    	dTransitions.add(newState.getTransition(actionMapper.map(action), nextState));
                    }
                }
            }
            disjMust.add(dTransitions);
        }

        // Mirrors the loop above with the roles swapped: state2's must sets are matched against
        // state1's transitions.
        for (Set<Transition> mustTransitions : Util.getDisjunctiveMustTransitions(state2)) {
            Set<Transition> dTransitions = new HashSet<>();
			for (Transition transition2 : mustTransitions) {
                Action action = transition2.getAction();
                Collection<Transition> mayTransitions = state1.getTransitions(action.getId());
                if (mayTransitions.isEmpty()) {
                	continue;
                }
                for (Transition transition1 : mayTransitions) {
                    State nextState = getState(transition1.getState(), transition2.getState());
                    if (nextState != null) {
                    	dTransitions.add(newState.getTransition(actionMapper.map(action), nextState));
                    }
                }
            }
            disjMust.add(dTransitions);
        }

        newState.setDisjunctiveMustObligation(disjMust);
    }

    @Override
    protected void setup(TransitionSystem system) {
        system.setId("conjunction");
        system.setType(Type.DMTS);
    }
}
