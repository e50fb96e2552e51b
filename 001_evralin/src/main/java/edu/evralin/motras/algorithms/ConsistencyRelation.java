/*
 * Computes which pairs of states from two modal systems are consistent by shrinking a candidate
 * set to a fixed point. apply seeds the candidate set from Util.getReachables on the two input
 * states and indexes every pair by its two states in lookup. It then hands the set to the
 * inherited run, which consults check against the inherited relation. check reads lookup, so it
 * works only during apply, and lookup is cleared afterwards. The set object passed to run is the
 * one returned, so whatever run leaves in it is the result.
 */
package edu.evralin.motras.algorithms;

import com.google.common.base.Preconditions;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Table;

import edu.evralin.motras.algorithms.util.StatePair;
import edu.evralin.motras.algorithms.util.Util;
import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.TransitionSystem.Type;

import java.util.Collection;
import java.util.Set;

public class ConsistencyRelation extends FixedPointAlgorithm<StatePair> implements Algorithm<Set<StatePair>> {

    /**
     * Maps (left state, right state) to the pair object in the candidate set, so check can find
     * the pair for two successor states; it is non-null only while apply runs.
     */
    private Table<State, State, StatePair> lookup;

    @Override
    public Set<StatePair> apply(State... input) throws IllegalArgumentException {
        Util.checkArguments(this, input);
        Set<StatePair> newRelation = Util.getReachables(input[0], input[1]);
        lookup = HashBasedTable.create();
        for (StatePair pair : newRelation) {
            lookup.put(pair.get(1), pair.get(2), pair);
        }
        run(newRelation);
        lookup = null;
        return newRelation;
    }

    @Override
    public int getArity() {
        return 2;
    }

    @Override
    public Set<Type> getSupportedTypes() {
        return ImmutableSet.of(
                TransitionSystem.Type.MTS,
                TransitionSystem.Type.DMTS);
    }

    @Override
    public String toString() {
        return "Consistency Relation";
    }

    /**
     * A pair holds when each non-empty disjunctive must set of the left state has one transition
     * that the right state matches by a transition with the same action id, where the target pair
     * is still in relation; the same must then hold with the sides swapped. Example: the left must
     * set is {a->p, b->q} and the right state has a->r; if (p, r) is in relation, the set is met
     * and b is not examined.
     */
    @Override
    protected boolean check(StatePair element) {
        State state1 = element.get(1);
        State state2 = element.get(2);

        for (Set<Transition> leftMustTransitions : Util.getDisjunctiveMustTransitions(state1)) {
            boolean matched = false;
            // An empty disjunctive set imposes nothing and counts as met.
            if (leftMustTransitions.isEmpty()) {
                continue;
            }
            for (Transition leftTransition : leftMustTransitions) {
                Collection<Transition> rightMayTransitions = state2.getTransitions(leftTransition.getAction().getId());
                for (Transition rightTransition : rightMayTransitions) {
                    StatePair pair = lookup.get(leftTransition.getState(), rightTransition.getState());
                    // Every successor pair must be among the candidates; a missing one fails here,
                    // with the two transition ids as the message.
                    Preconditions.checkNotNull(pair, leftTransition.getId() + " " + rightTransition.getId());
                    if (relation.contains(pair)) {
                        matched = true;
                        break;
                    }
                }
                if (matched) {
                    break;
                }
            }
            if (!matched) {
                return false;
            }
        }

        // Mirror check: the right state's must sets are matched by the left state's transitions,
        // while the looked-up pair stays ordered as (left target, right target).
        for (Set<Transition> rightMustTransitions : Util.getDisjunctiveMustTransitions(state2)) {
            boolean matched = false;
            if (rightMustTransitions.isEmpty()) {
                continue;
            }
            for (Transition rightTransition : rightMustTransitions) {
                Collection<Transition> leftMayTransitions = state1.getTransitions(rightTransition.getAction().getId());
                for (Transition leftTransition : leftMayTransitions) {
                    StatePair pair = lookup.get(leftTransition.getState(), rightTransition.getState());
                    Preconditions.checkNotNull(pair);
                    if (relation.contains(pair)) {
                        matched = true;
                        break;
                    }
                }
                if (matched) {
                    break;
                }
            }
            if (!matched) {
                return false;
            }
        }
        return true;
    }
}
