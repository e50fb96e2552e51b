package edu.evralin.motras.algorithms;

import com.google.common.collect.Sets;

import edu.evralin.motras.algorithms.util.StateMapper;
import edu.evralin.motras.algorithms.util.Util;
import edu.evralin.xmts.Parameter;
import edu.evralin.xmts.State;
import edu.evralin.xmts.TransitionSystem;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

public class ParameterFreeHull implements Algorithm<TransitionSystem> {
    @Override
    public TransitionSystem apply(State... states) throws IllegalArgumentException {
        Util.checkArguments(this, states);
        
        TransitionSystem result = new TransitionSystem("parameterFreeHull");
        State initialState = result.states.create("initialState");
        result.setInitialState(initialState);
        
        // The parameters are copied into a HashSet because Sets.powerSet takes a Set.
        Set<Parameter> parameters = new HashSet<>(result.parameters.getElements());
        // powerSet yields every subset, including the empty one: n parameters give 2^n calls, for
        // example 3 give 8. Guava rejects sets of more than 30 elements.
        for (Set<Parameter> partialAssigment : Sets.powerSet(parameters)) {
            copySystemWithAssignment(states[0], initialState, partialAssigment);
        }
        return null;
    }

    private void copySystemWithAssignment(State state, State initialState, Set<Parameter> partialAssigment) {
        new StateMapper<>(initialState.getContext());
    }

    @Override
    public int getArity() {
        return 1;
    }

    @Override
    public Set<TransitionSystem.Type> getSupportedTypes() {
        return EnumSet.of(TransitionSystem.Type.PMTS);
    }

    @Override
    public String toString() {
        return "Parameter-Free Hull";
    }
}
