/*
 * Decides modal refinement between two states by computing the whole relation with
 * ModalRefinementRelationFixedPoint and testing whether the pair (first input, second input)
 * belongs to it.
 */
package edu.evralin.motras.algorithms;

import com.google.common.collect.ImmutableSet;

import edu.evralin.motras.algorithms.util.StatePair;
import edu.evralin.motras.algorithms.util.Util;
import edu.evralin.xmts.State;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.TransitionSystem.Type;

import java.util.Set;

public class ModalRefinementFixedPoint implements Algorithm<Boolean> {

    @Override
    public Boolean apply(State... input) throws IllegalArgumentException {
        Util.checkArguments(this, input);
        ModalRefinementRelationFixedPoint relation = new ModalRefinementRelationFixedPoint();
        // Membership is tested with a newly built StatePair, so the result depends on StatePair
        // equality matching pairs by their two states.
        return new Boolean(relation.apply(input).contains(new StatePair(input[0], input[1])));
    }

    @Override
    public int getArity() {
        return 2;
    }

    @Override
    public Set<Type> getSupportedTypes() {
        return ImmutableSet.of(TransitionSystem.Type.MTS);
    }

    @Override
    public String toString() {
        return "Modal Refinement (Fixed Point)";
    }
}
