/*
 * Builds the parallel composition of two states by exploring reachable state pairs through the
 * waiting queue inherited from WaitingQueueAlgorithm. apply seeds the run with the input pair, and
 * process handles one pair at a time. In process, an unsynchronized action moves one side alone,
 * while a synchronized action moves both sides together for every partner transition with the same
 * action id. Each source transition is recorded against the composed transitions it produced, and
 * subclasses turn that map into the new state's obligation through setObligation.
 */
package edu.evralin.motras.algorithms;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.SetMultimap;

import edu.evralin.motras.algorithms.util.StatePair;
import edu.evralin.motras.algorithms.util.Util;
import edu.evralin.xmts.Action;
import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;

import java.util.Set;

public abstract class AbstractComposition extends WaitingQueueAlgorithm<StatePair> implements Algorithm<State> {

    /**
     * Action ids on which both components must move together; every other id interleaves.
     */
    protected final ImmutableSet<String> synchronizingAlphabet;

    public AbstractComposition(Set<String> synchronizingAlphabet) {
        this.synchronizingAlphabet = ImmutableSet.copyOf(synchronizingAlphabet);
    }

    public AbstractComposition(String synchronizingAlphabet) {
        // Parses a comma-separated list after removing spaces, so "a, b" becomes {a, b}.
        this.synchronizingAlphabet = ImmutableSet.copyOf(synchronizingAlphabet.replaceAll(" ", "").split(","));
    }

    /**
     * Actions from the two input systems are matched by id rather than by object.
     */
    private static boolean isEqual(Action action1, Action action2) {
        return action1.getId().equals(action2.getId());
    }

    @Override
    public State apply(State... input) {
        Util.checkArguments(this, input);
        run(new StatePair(input[0], input[1]));
        State initialState = transitionSystem.getInitialState();
        // Drops the built system reference once the initial state has been taken, so the algorithm
        // object does not keep the last result.
        transitionSystem = null;
        return initialState;
    }

    @Override
    public int getArity() {
        return 2;
    }

    public Set<String> getSynchronizingAlphabet() {
        return synchronizingAlphabet;
    }

    /**
     * Queues every successor pair it is asked for and returns the composed state that stateMapper
     * gives for that pair.
     */
    private State getState(State state1, State state2) {
        StatePair pair = new StatePair(state1, state2);
        queue(pair);
        return stateMapper.map(pair);
    }

    /**
     * Reuses an existing transition with the same action and target, so two source transitions
     * that lead to the same composed target share one composed transition.
     */
    protected Transition getTransition(State context, Action action, State state) {
        Transition transition = context.getTransition(actionMapper.map(action), state);
        if (transition == null) {
            transition = context.createTransition(actionMapper.map(action), state);
        }
        return transition;
    }

    protected boolean isSynchronized(Action action) {
        return synchronizingAlphabet.contains(action.getId());
    }

    protected abstract void setObligation(State newState, State state1, State state2, SetMultimap<Transition, Transition> translationMap);

    @Override
    protected void process(StatePair statePair) {
        State state = stateMapper.map(statePair);

        // Maps each source transition to the composed transitions it produced. A synchronized pair
        // maps both sides to the same transition, and a synchronized transition with several
        // partners maps to one transition per partner. A synchronized transition without a partner
        // gets no entry, and subclasses skip such transitions when building obligations.
        SetMultimap<Transition, Transition> translationMap = HashMultimap.create();

        // Handles state1's transitions. Synchronized ones are matched against every state2
        // transition with the same id, so a transition with no partner produces nothing.
        for (Transition transition1: statePair.get(1).getTransitions()) {
            boolean isSynchronized = isSynchronized(transition1.getAction());
            if (!isSynchronized) {
                State nextState = getState(transition1.getState(), statePair.get(2));
                Transition newTransition = getTransition(state, transition1.getAction(), nextState);
                translationMap.put(transition1, newTransition);
                continue;
            }
            for (Transition transition2: statePair.get(2).getTransitions()) {
                if (isEqual(transition1.getAction(), transition2.getAction())) {
                    State nextState = getState(transition1.getState(), transition2.getState());
                    Transition newTransition = getTransition(state, transition1.getAction(), nextState);
                    translationMap.put(transition1, newTransition);
                    translationMap.put(transition2, newTransition);
                }
            }
        }

        // Only unsynchronized transitions of state2 are added here, because synchronized ones were
        // already paired in the first loop.
        for (Transition transition2: statePair.get(2).getTransitions()) {
            boolean isSynchronized = isSynchronized(transition2.getAction());
            if (!isSynchronized) {
                State nextState = getState(statePair.get(1), transition2.getState());
                Transition newTransition = getTransition(state, transition2.getAction(), nextState);
                translationMap.put(transition2, newTransition);
                continue;
            }
        }

        setObligation(state, statePair.get(1), statePair.get(2), translationMap);
    }
}
