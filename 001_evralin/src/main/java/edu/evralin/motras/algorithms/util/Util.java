package edu.evralin.motras.algorithms.util;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableSet;

import edu.evralin.motras.algorithms.Algorithm;
import edu.evralin.xmts.Action;
import edu.evralin.xmts.Obligation;
import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;
import edu.evralin.xmts.TransitionSystem;

import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Helper class to provide some generic methods to handle {@link TransitionSystem}s.
 */
public class Util {
	
	/**
	 * This enum determines how the relation R is constructed.
	 */
	public enum RelationConstruction {
		/**
		 * The relation {@code R} is constructed over all cartesian state sets.
		 */
		CARTESIAN,
		/**
		 * The relation {@code R} is constructed only over reachable context state pairs.
		 */
		REACHABLE
	}
	
	/**
	 * Matches a transition only if its context, action and target state are each in the
	 * corresponding set. The sets are immutable snapshots.
	 */
	public static class TransitionFilter implements Predicate<Transition> {
		private final Set<State> contexts;
		private final Set<Action> actions;
		private final Set<State> states;

		public TransitionFilter(Set<State> contexts, Set<Action> actions, Set<State> states) {
			this.contexts = ImmutableSet.copyOf(contexts);
			this.actions = ImmutableSet.copyOf(actions);
			this.states = ImmutableSet.copyOf(states);
		}

		public TransitionFilter(State context, Action action, State state) {
			this.contexts = ImmutableSet.of(context);
			this.actions = ImmutableSet.of(action);
			this.states = ImmutableSet.of(state);
		}

		@Override
		public boolean apply(Transition input) {
			if (this.contexts.contains(input.getContext()) && this.actions.contains(input.getAction())
					&& this.states.contains(input.getState()))
				return true;
			return false;
		}
	}

	public static class ActionFilter implements Predicate<Transition> {
		private final String action;

		public ActionFilter(String action) {
			this.action = action;
		}

		@Override
		public boolean apply(Transition input) {
			// Matches by exact, case-sensitive equality of the action id string.
			if (!input.getAction().getId().equals(this.action))
				return false;
			return true;
		}
	}

	/**
	 * Checks, if all the states within the given parameters can be handled by the given algorithm.
	 * Also, the method checks, if the parameter array matches the expected algorithm's arity.
	 * 
	 * @param algorithm
	 *            The algorithm that should handle the given states.
	 * @param states
	 *            The states to be tested.
	 * @throws IllegalArgumentException
	 *             If at least one state is not handable by the given algorithm or if
	 *             the parameter array does not match the expected algorithm's arity.
	 */
	public static void checkArguments(Algorithm<?> algorithm, State... states)
			throws IllegalArgumentException {
		// The number of states must equal the arity exactly. Then every state's system type must
		// be among the supported types.
		Preconditions.checkArgument(states.length == algorithm.getArity());

		for (State state : states) {
			Preconditions.checkArgument(algorithm.getSupportedTypes().contains(state.getContext().getType()));
		}
	}

	/**
	 * Creates all possible combinations of the states of two {@link TransitionSystem}s.
	 * 
	 * @param left
	 *            {@link State} of {@link TransitionSystem} to be used.
	 * @param right
	 *            {@link State} of {@link TransitionSystem} to be used.
	 * @return All possible combinations of states of the two transition systems.
	 */
	public static Set<StatePair> getCartesianProduct(State left, State right) {
		Set<StatePair> relation = new HashSet<>();
		// Only the systems of left and right matter, not which states they are. For 3 and 4 states
		// the result holds 3 × 4 = 12 pairs.
		for (State p : left.getContext().states.getElements()) {
			for (State q : right.getContext().states.getElements()) {
				relation.add(new StatePair(p, q));
			}
		}
		return relation;
	}

	/**
	 * Transforms a state's {@link Obligation} into a set of sets of mandatory transitions. Works for
	 * {@link Obligation.All}, {@link Obligation.Must} and {@link Obligation.DisjunctiveMust} obligations.
	 * 
	 * @param state
	 *            {@link State} to extract obligated transactions from.
	 * @return A set of sets of mandatory transitions.
	 */
	public static Set<Set<Transition>> getDisjunctiveMustTransitions(State state) {
		Obligation obligation = state.getObligation();
		// All and Must become one singleton set per transition, so each transition alone is
		// required. DisjunctiveMust groups are returned as they are. Any other obligation type
		// throws.
		if (obligation instanceof Obligation.All) {
			return wrap(((Obligation.All) obligation).getMustTransitions());
		} else if (obligation instanceof Obligation.Must) {
			return wrap(((Obligation.Must) obligation).getMustTransitions());
		} else if (obligation instanceof Obligation.DisjunctiveMust) {
			return ((Obligation.DisjunctiveMust) obligation).getDisjunctiveMustTransitions();
		} else {
			throw new IllegalArgumentException(state.getId() + "'s obligation (" + obligation.getClass().getSimpleName()
					+ ") is not convertabile to disjunctive must transitions.");
		}
	}

	/**
	 * Transforms a state's {@link Obligation} into a set of mandatory transitions. Works for
	 * {@link Obligation.All} and {@link Obligation.Must} obligations.
	 * 
	 * @param state
	 *            {@link State} to extract obligated transactions from.
	 * @return A set of mandatory transitions.
	 */
	public static Collection<Transition> getMustTransitions(State state) {
		Obligation obligation = state.getObligation();
		if (obligation instanceof Obligation.All) {
			return ((Obligation.All) obligation).getMustTransitions();
		} else if (obligation instanceof Obligation.Must) {
			return ((Obligation.Must) obligation).getMustTransitions();
		} else {
			throw new IllegalArgumentException(state.getId() + "'s obligation (" + obligation.getClass().getSimpleName()
					+ ") is not convertabile to must transitions.");
		}
	}

	/**
	 * Transforms a state's {@link Obligation} into a set of mandatory transitions. Works for
	 * {@link Obligation.All} and {@link Obligation.Must} obligations.
	 * The result is filtered by the specified action.
	 * 
	 * @param state
	 *            {@link State} to extract obligated transitions from.
	 * @param action
	 *            Transitions with the given action should be returned.
	 * @return A set of mandatory transitions with the given action.
	 */
	public static Collection<Transition> getMustTransitions(State state, String action) {
		// Collections2.filter returns a live view, so later changes to the obligation's must
		// transitions show through.
		return Collections2.filter(getMustTransitions(state), new ActionFilter(action));
	}

	/**
	 * Calculates all pairs of states reachable from the given pair of states.
	 * 
	 * @param left
	 *            Start {@link State} of the left transition system.
	 * @param right
	 *            Start {@link State} of the right transition system.
	 * @return Relation of all reachable {@link StatePair}s.
	 */
	public static Set<StatePair> getReachables(State left, State right) {
		// Insertion order keeps the breadth-first discovery order, with the start pair first.
		Set<StatePair> relation = new LinkedHashSet<>();
		Deque<StatePair> agenda = new LinkedList<>();
		agenda.add(new StatePair(left, right));
		while (!agenda.isEmpty()) {
			StatePair pair = agenda.removeFirst();

			// A pair can be queued several times before it is processed. Repeats are skipped here.
			if (!relation.add(pair)) {
				continue;
			}

			State p = pair.get(1);
			State q = pair.get(2);

			for (Transition t1 : p.getTransitions()) {
				// Successor pairs come only from transitions with the same action id on both
				// sides. Left actions without a match on the right add nothing.
				for (Transition t2 : q.getTransitions(t1.getAction().getId())) {
					StatePair kid = new StatePair(t1.getState(), t2.getState());

					if (!relation.contains(kid)) {
						agenda.addLast(kid);
					}
				}
			}
		}
		return relation;
	}

	/**
	 * Wraps each object in its own singleton set, so equal objects collapse into one entry.
	 */
	private static <K> Set<Set<K>> wrap(Collection<K> objects) {
		Set<Set<K>> wrappedObjects = new HashSet<>();
		for (K object : objects) {
			wrappedObjects.add(Collections.singleton(object));
		}
		return wrappedObjects;
	}
	
	/**
	 * Removes and returns the earliest inserted element. An empty set throws
	 * NoSuchElementException.
	 */
	public static <T> T removeFirst(LinkedHashSet<T> set) {
		Iterator<T> iter = set.iterator();
		T first = iter.next();
		iter.remove();
		return first;
	}
	
	public static void removeUnreachableStates (TransitionSystem slice, State initial) {
		// Every state starts as unreachable and is struck off when visited. Each state is
		// therefore processed at most once, and the initial state counts as reachable.
		LinkedHashSet<State> unreachableStates = new LinkedHashSet<>(slice.states.getElements());
		LinkedHashSet<State> unprocessed = new LinkedHashSet<>();
		unprocessed.add(initial);
		while(!unprocessed.isEmpty()) {
			State current = removeFirst(unprocessed);
			unreachableStates.remove(current);
			for (Transition tran : current.getTransitions()) {
				State follow = tran.getState();
				if (unreachableStates.contains(follow)) {
					if (!unprocessed.contains(follow)) {
						unprocessed.add(follow);
					}
				}
			}
		}
		// Removal happens after the traversal, so the states collection is not modified while
		// transitions are still being followed.
		for (State uReach : unreachableStates) {
			slice.states.remove(uReach);
		}
	}
}
