package edu.evralin.motras.algorithms;

import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableSet;

import edu.evralin.motras.algorithms.util.StatePair;
import edu.evralin.motras.algorithms.util.Util;
import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;
import edu.evralin.xmts.TransitionSystem;

import java.util.Collection;
import java.util.Set;

/**
 * This fixed point algorithm computes all modal refinement pairs.
 * A state pair <s, t> stays in the relation if every may transition of s has a
 * counterpart in the may set of t and every must transition of t has a counterpart
 * in the must set of s, with the target pairs again in the relation.
 */
public class ModalRefinementRelationFixedPoint extends FixedPointAlgorithm<StatePair> implements Algorithm<Set<StatePair>> {
	/**
	 * Chooses how apply builds the starting set of pairs that run then works on.
	 */
	private final Util.RelationConstruction strategy;
	
	public ModalRefinementRelationFixedPoint() {
		// Without an explicit strategy, the start is the set of pairs Util.getReachables builds
		// from the two input states.
		strategy = Util.RelationConstruction.REACHABLE;
	}
	
	public ModalRefinementRelationFixedPoint(Util.RelationConstruction strategy) {
		this.strategy = strategy;
	}
	
	public ModalRefinementRelationFixedPoint(String strategy) {
		// Enum.valueOf throws IllegalArgumentException for a name that is not a
		// RelationConstruction constant, and NullPointerException for null.
		this.strategy = Util.RelationConstruction.valueOf(strategy);
	}
	
    /** 
     * Construction of the initial relation of state pairs (depending on the selected strategy), 
     * application of the fixed point iterator and return of the final relation.
     */
	@Override
	public Set<StatePair> apply(State... input) {
		Util.checkArguments(this, input);
		
		Set<StatePair> relation = null;
		switch (strategy) {
			case CARTESIAN:
				relation = Util.getCartesianProduct(input[0], input[1]);
				break;
			case REACHABLE:
				relation = Util.getReachables(input[0], input[1]);
				break;
			default:
				break;
		}

		
		// The set passed to run is the one returned, so the result is whatever run leaves in it.
		run(relation);
		
		return relation;
	}

	@Override
	public int getArity() {
		return 2;
	}

	@Override
	public Set<TransitionSystem.Type> getSupportedTypes() {
		return ImmutableSet.of(TransitionSystem.Type.MTS);
	}
	
	@Override
	public String toString() {
		return "Modal Refinement Relation (Fixed Point)";
	}

	@Override
    /* Tests whether the given pair of states, which is stored in the set "relation" during the fixed point iteration, is still in the modal relation
     * by checking whether every may transition of the left partner has a counterpart transition in the may set of the right partner state and whether
     * every must transition of the right partner has a counterpart transition in the must set of the left partner state.
     */
	protected boolean check(StatePair pair) {
		// Indices are 1-based. The left state is the refining side and the right state the refined
		// side, as the two loops below test.
		State leftState = pair.get(1);	// first partner
		State rightState = pair.get(2);	// second partner
		
		// First, we check for every transition of the first state whether a corresponding transition in the second state exists.
		for (Transition leftTransition : leftState.getTransitions()) {
			// If the right state has no transition with this action, matched stays false and the
			// pair fails.
			boolean matched = false;
			// Get all transitions of the second partner with specific action
			for (Transition rightTransition : rightState.getTransitions(leftTransition.getAction().getId())) {
				
				// .. if one found, create a new state pair from both targets
				// and check whether this pair is included in our set (means it is not eliminated yet).
				StatePair nextPair = new StatePair(leftTransition.getState(), rightTransition.getState());
				// Matching needs only one right transition whose target pair is still in the
				// relation. Later candidates are not examined.
				if (relation.contains(nextPair)) {
					// Because we found a matching transition, everything is ok so far -> jump to next transition of this state.
					matched = true;
					break;
				}
			}
			// No matching transition found, so this pair is no longer in the relation.
			if (!matched) {
				return false;
			}
		}
		
		// Second, we check for every must transition of the second state whether a corresponding must transition in the first state exists...
		for (Transition rightTransition : Util.getMustTransitions(rightState)) {
			// Only left must transitions with the same action id can answer a right must
			// transition. May-only transitions of the left state do not count here.
			Collection<Transition> leftMustTransitions = Collections2.filter(Util.getMustTransitions(leftState), new Util.ActionFilter(rightTransition.getAction().getId()));
			boolean matched = false;
			
			for (Transition leftTransition : leftMustTransitions) {
				// ... if one found, create a new state pair from both targets
				// and check whether this pair is still included in the relation.
				StatePair nextPair = new StatePair(leftTransition.getState(), rightTransition.getState());
				if (relation.contains(nextPair)) {
					// Because we found a must transition in the refining state, everything is ok so far -> jump to next must transition of this state.
					matched = true;
					break;
				}
			}
			// No transition found that could refine the other one, so we have not complete refinement for this pair of states.
			if (!matched) {
				return false;
			}
		}
		
		// Because we found matching pairs for every transition of the first state and for every must transition of the second state,
		// "check" can return true.
		return true;
	}
}
