/*
 * Composes plain MTS inputs, making each composed state's must transitions the translations of
 * both components' must transitions.
 */
package edu.evralin.motras.algorithms;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.SetMultimap;

import edu.evralin.motras.algorithms.util.Util;
import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.TransitionSystem.Type;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class CompositionMTS extends AbstractComposition {

    public CompositionMTS(Set<String> synchronizingAlphabet) {
        super(synchronizingAlphabet);
    }

    public CompositionMTS(String synchronizingAlphabet) {
        super(synchronizingAlphabet);
    }

    @Override
    public Set<Type> getSupportedTypes() {
        return ImmutableSet.of(Type.MTS);
    }

    public String toString() {
        return "Composition (MTS)";
    }

    @Override
    protected void setup(TransitionSystem system) {
        system.setId("composition");
    }

    @Override
    protected void setObligation(State newState, State state1, State state2, SetMultimap<Transition, Transition> translationMap) {
        List<Transition> newMustTransitions = new LinkedList<Transition>();
        for (Transition transition : Util.getMustTransitions(state1)) {
            newMustTransitions.addAll(translationMap.get(transition));
        }
        for (Transition transition : Util.getMustTransitions(state2)) {
            newMustTransitions.addAll(translationMap.get(transition));
        }
        newState.setMustObligation(newMustTransitions);
    }
}
