/*
 * Models one state of a transition system: its obligation, an optional drawing position, and the
 * outgoing transitions keyed by action and target state. Transitions are stored twice, in a table
 * for lookup by (action, target) and in a list in creation order, and createTransition and
 * removeTransition update both and fire PROP_TRANSITIONS. Every obligation setter goes through one
 * private method that checks the obligation was built for this state and is of a kind the system
 * type allows. Removing a transition also removes it from the current obligation.
 */
package edu.evralin.xmts;

import com.google.common.base.Preconditions;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import edu.evralin.xmts.formula.Formula;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class State extends GenericRecord<TransitionSystem> {
	public static final String PROP_OBLIGATION = "obligation";
	public static final String PROP_POSITION = "position";
	public static final String PROP_TRANSITIONS = "transitions";
	/**
	 * Immutable coordinate pair. For example, X=3 and Y=4 prints as "(3,4)".
	 */
	public static class Position {
		public final int X;
		public final int Y;
		Position(int X, int Y) {
			this.X = X;
			this.Y = Y;
		}
		
		public String toString() {
			return "(" + X + "," + Y + ")";
		}
	}

	private Obligation obligation;
	private Position position;
	/**
	 * Keyed by action, then by target state, so there is at most one transition per (action,
	 * target) pair. A row holds all transitions for one action.
	 */
	private final Table<Action, State, Transition> transitions = HashBasedTable
			.create();
	/**
	 * Holds the same transitions as the table, but in creation order. The two collections are only
	 * kept in step by createTransition and removeTransition.
	 */
	private final List<Transition> transitionList = new ArrayList<>();

	protected State(TransitionSystem context, String id) {
		super(context, id);
		// A new state starts with an obligation that ObligationFactory builds from Formula.TRUE,
		// not with null.
		obligation = ObligationFactory.create(this, Formula.TRUE);
		position = null;
	}

	public void clearPosition() {
		Position oldPosition = position;
		position = null;
		propertyChangeSupport.firePropertyChange(PROP_POSITION, oldPosition,
				position);
	}

	public Transition createTransition(Action action, State state) {
		Preconditions.checkNotNull(action);
		Preconditions.checkNotNull(state);
		// Both the action and the target must belong to the same system as this state.
		Preconditions.checkArgument(action.context == this.context);
		Preconditions.checkArgument(state.context == this.context);
		// A second transition with the same action and target fails here; it does not replace the
		// first one.
		Preconditions.checkState(!transitions.contains(action, state));
		Transition transition = new Transition(this, action, state);
		transitions.put(action, state, transition);
		transitionList.add(transition);
		// The old value is null and the new transition is the new value. removeTransition fires
		// the reverse pair.
		propertyChangeSupport.firePropertyChange(PROP_TRANSITIONS, null,
				transition);
		return transition;
	}

	public Obligation getObligation() {
		return obligation;
	}

	public void setAllObligation() {
		setObligation(ObligationFactory.create(this));
	}

	public void setMustObligation(Collection<Transition> transitions) {
		setObligation(new Obligation.Must(this, transitions));
	}

	public void setDisjunctiveMustObligation(Set<List<Transition>> transitions) {
		setObligation(new Obligation.DisjunctiveMust(this, transitions));
	}
	public void setDisjunctiveMustObligation(Collection<Collection<Transition>> transitions) {
		setObligation(new Obligation.DisjunctiveMust(this, transitions));
	}

	public void setObligation(Set<Set<Transition>> tran) {
		setObligation(ObligationFactory.create(this, tran));
	}

	public void setObligation(Formula formula) {
		setObligation(ObligationFactory.create(this, formula));
	}

	/**
	 * Every public obligation setter ends up here. DMTS accepts only All, Must and
	 * DisjunctiveMust, and MTS accepts only All and Must. Other system types have no case in the
	 * switch, so any kind passes.
	 */
	private void setObligation(Obligation obligation) {
		Preconditions.checkArgument(obligation.context == this);

		switch (context.getType()) {
		case DMTS:
			Preconditions.checkArgument(obligation instanceof Obligation.All
					|| obligation instanceof Obligation.Must
					|| obligation instanceof Obligation.DisjunctiveMust);
			break;
		case MTS:
			Preconditions.checkArgument(obligation instanceof Obligation.All
					|| obligation instanceof Obligation.Must);
			break;
		}

		Obligation oldObligation = this.obligation;
		this.obligation = obligation;
		this.propertyChangeSupport.firePropertyChange(PROP_OBLIGATION,
				oldObligation, obligation);
	}

	public Position getPosition() {
		return position;
	}

	public Transition getTransition(Action action, State state) {
		Preconditions.checkNotNull(action);
		Preconditions.checkNotNull(state);
		Preconditions.checkArgument(action.context == this.context);
		Preconditions.checkArgument(state.context == this.context);
		return transitions.get(action, state);
	}

	public List<Transition> getTransitions() {
		// Returns the live internal list. Callers that remove transitions must first copy out the
		// ones to drop, as the pool removal helpers do, because removing while iterating would
		// break the iteration.
		return transitionList;
	}

	public void removeTransition(Transition transition) {
		Preconditions.checkNotNull(transition);
		Preconditions.checkArgument(transition.context == this);
		// The table entry is found again from the transition's action and target. The transition
		// is then dropped from the list and the obligation, so none of the three keeps a reference
		// to it.
		transitions.remove(transition.getAction(), transition.getState());
		transitionList.remove(transition);
		obligation.remove(transition);
		propertyChangeSupport.firePropertyChange(PROP_TRANSITIONS, transition,
				null);
	}

	public void setPosition(int X, int Y) {
		Position oldPosition = position;
		position = new Position(X, Y);
		propertyChangeSupport.firePropertyChange(PROP_POSITION, oldPosition,
				position);
	}

	public boolean isSupportedProperty(String propName) {
		if (super.isSupportedProperty(propName))
			return true;
		if (propName.equals(PROP_OBLIGATION) || propName.equals(PROP_POSITION)
				|| propName.equals(PROP_TRANSITIONS))
			return true;
		return false;
	}

	public Collection<Transition> getTransitions(Action action) {
		Preconditions.checkNotNull(action);
		Preconditions.checkArgument(action.context == this.context);
		// Read-only view of one table row. An action with no transitions from this state gives an
		// empty collection.
		return Collections.unmodifiableCollection(this.transitions.row(action)
				.values());
	}

	public Collection<Transition> getTransitions(String action) {
		// An unknown action name returns an empty set instead of the NoSuchElementException that
		// lookup would throw.
		if (!this.context.actions.contains(action))
			return Collections.emptySet();
		Action actionObj = this.context.actions.lookup(action);
		return getTransitions(actionObj);
	}

	public Set<Action> getActions() {
		// Lists only the actions that currently label at least one outgoing transition from this
		// state.
		return Collections.unmodifiableSet(this.transitions.rowKeySet());
	}
}
