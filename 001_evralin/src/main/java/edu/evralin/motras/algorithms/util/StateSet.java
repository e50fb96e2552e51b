/*
 * Wraps a fixed collection of states so it can serve as a value key: equality and hash code depend
 * only on the contained states, and helper methods collect actions and action successors across
 * all members.
 */
package edu.evralin.motras.algorithms.util;

import com.google.common.collect.ImmutableSet;

import edu.evralin.xmts.Action;
import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * An immutable set of states.
 */
public class StateSet {
	private final Set<State> states;

	public StateSet(Collection<State> states) {
		// ImmutableSet.copyOf drops duplicates, rejects null elements and detaches the set from
		// later changes to the argument.
		this.states = ImmutableSet.copyOf(states);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		StateSet other = (StateSet) obj;
		// Set equality ignores order, so StateSets built from [s1, s2] and [s2, s1] are equal and
		// hash alike.
		return states.equals(other.states);
	}

	public Set<Action> getActions() {
		Set<Action> result = new HashSet<>();
		for (State state : states) {
			for (Action action : state.getActions()) {
				result.add(action);
			}
		}
		return result;
	}

	/**
	 * The result is the union over all member states, so s1 -a-> s2 and s3 -a-> s2 give just {s2}.
	 */
	public Set<State> getSuccessors(Action action) {
		Set<State> result = new HashSet<>();
		for (State state : states) {
			for (Transition transition : state.getTransitions(action)) {
				result.add(transition.getState());
			}
		}
		return result;
	}

	public Set<State> getStates() {
		return states;
	}

	@Override
	public int hashCode() {
		return states.hashCode();
	}

	public boolean isEqual(Collection<State> other) {
		// Wrapping the argument first applies the same duplicate removal, so a list [s1, s1]
		// matches a set holding only s1.
		StateSet otherSet = new StateSet(other);
		return equals(otherSet);
	}

	@Override
	public String toString() {
		return "StateSet [states=" + states + "]";
	}
}
