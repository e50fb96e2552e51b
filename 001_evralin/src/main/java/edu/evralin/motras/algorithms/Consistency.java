/*
 * Decides whether two states are consistent by computing the ConsistencyRelation from them. It
 * returns true exactly when that relation contains the pair (input[0], input[1]).
 */
package edu.evralin.motras.algorithms;

import com.google.common.collect.ImmutableSet;

import edu.evralin.motras.algorithms.util.StatePair;
import edu.evralin.motras.algorithms.util.Util;
import edu.evralin.xmts.State;
import edu.evralin.xmts.TransitionSystem.Type;

import java.util.Set;

public class Consistency implements Algorithm<Boolean> {

    @Override
    public Boolean apply(State... input) throws IllegalArgumentException {
        Util.checkArguments(this, input);

        ConsistencyRelation relation = new ConsistencyRelation();
        return new Boolean(relation.apply(input).contains(new StatePair(input[0], input[1])));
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
        return "Consistency";
    }
}
