/*
 * Root of the model. It holds the system type, the initial state and three pools of parameters,
 * actions and states. Each pool keeps a list and an id map, and listens to its elements so the map
 * follows id changes. Pools also attach every listener registered through subscribe to each
 * element they add. Ids are unique across all three pools. Removing an element cascades:
 * parameters are stripped from requirement formulas and obligations, and removing an action or a
 * state deletes every transition that uses it. clone copies the system by writing it out and
 * reading it back.
 */
package edu.evralin.xmts;

import com.google.common.base.Preconditions;

import edu.evralin.xmts.formula.Formula;
import edu.evralin.xmts.formula.RemoveVisitor;
import edu.evralin.xmts.utils.XMTSReader;
import edu.evralin.xmts.utils.XMTSWriter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class TransitionSystem extends GenericRecord<Void> implements Cloneable
		{

	/**
	 * Each constant prints as its lowercase name; for example, MTSD_DPS prints as "mtsd+dps".
	 */
	public enum Type {
		BMTS("bmts"), DMTS("dmts"), MTS("mts"), MTSD("mtsd"), MTSD_DPS("mtsd+dps"), PMTS("pmts");

		private final String name;

		private Type(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return this.name;
		}
	}

	public static final String PROP_TYPE = "type";
	public static final String PROP_INITIAL_STATE = "initial_state";
	public static final String PROP_PARAMETERS = "parameters";
	public static final String PROP_ACTIONS = "actions";
	public static final String PROP_STATES = "states";
	/**
	 * A new system starts as MTS, so parameters are refused until the type is changed to MTSD_DPS
	 * or PMTS.
	 */
	private Type type = Type.MTS;
	private State initialState;
	/**
	 * Shared storage for one kind of element, kept both in insertion order and by id. Only the
	 * create methods of the subclasses call add.
	 */
	public abstract class Pool<T extends GenericRecord<?>> implements
			PropertyChangeListener, Iterable<T> {
		private List<T> elements = new ArrayList<>();
		private Map<String, T> lookup = new HashMap<>();

		public boolean contains(String id) {
			return lookup.containsKey(id);
		}

		public abstract T create();

		public abstract T create(String id);

		public List<T> getElements() {
			return Collections.unmodifiableList(elements);
		}

		@Override
		public Iterator<T> iterator() {
			return Collections.unmodifiableList(elements).iterator();
		}

		public T lookup(String id) {
			T object = lookup.get(id);
			if (object == null)
				throw new NoSuchElementException(
						"Non existing object referenced (" + id + ")");
			return object;
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// keep the id lookup in sync when an element gets renamed
			if (evt.getPropertyName().equals(PROP_ID)) {
				// The pool registers itself as a listener in add, so when an element fires PROP_ID
				// with its old and new id, the map entry moves to the new key.
				T element = this.lookup.remove(evt.getOldValue());
				this.lookup.put((String) evt.getNewValue(), element);
			}
		}

		public void remove(T element) {
			elements.remove(element);
			lookup.remove(element.getId());
			// removeHelper runs before the listeners are detached, so changes it causes are still
			// reported to subscribers.
			this.removeHelper(element);
			element.removePropertyChangeListener(this);
			// Detaching the subscribed listeners stops them from getting events from an element
			// that is no longer in the system.
			for (PropertyChangeListener listener : subscribedListener) {
				element.removePropertyChangeListener(listener);
			}
		}

		protected abstract void removeHelper(T element);

		protected void add(T element) {
			elements.add(element);
			lookup.put(element.getId(), element);
			element.addPropertyChangeListener(this);
			// Elements added after subscribe also get every listener that was subscribed earlier.
			for (PropertyChangeListener listener : subscribedListener) {
				element.addPropertyChangeListener(listener);
			}
		}

	}

	public final ParameterPool parameters = new ParameterPool();
	public final ActionPool actions = new ActionPool();
	public final StatePool states = new StatePool();
	/**
	 * Listeners registered through subscribe. The pools read this collection when adding or
	 * removing elements.
	 */
	final Collection<PropertyChangeListener> subscribedListener = new LinkedList<>();

	public TransitionSystem(String id) {
		// A system has no enclosing context, hence the Void type parameter and the null context.
		super(null, id);
	}

	public void clearInitialState() {
		setInitialState(null);
	}

	@Override
	public TransitionSystem clone() {
		XMTSReader reader = new XMTSReader();
		XMTSWriter writer = new XMTSWriter();
		try {
			// Deep copy by serialising with XMTSWriter and parsing the result with XMTSReader. A
			// parse failure is turned into an unchecked RuntimeException.
			return reader.read(writer.write(this));
		} catch (XMTSReader.MalformedInputException e) {
			e.printStackTrace();
			throw new RuntimeException("XMTS-Library Internal Error");
		}
	}

	public State getInitialState() {
		return initialState;
	}

	public Type getType() {
		return type;
	}

	@Override
	public boolean isSupportedProperty(String propName) {
		if (super.isSupportedProperty(propName))
			return true;

		switch (propName) {
		case PROP_TYPE:
		case PROP_INITIAL_STATE:
		case PROP_ACTIONS:
		case PROP_STATES:
			return true;
		case PROP_PARAMETERS:
			// Only MTSD_DPS and PMTS systems may hold parameters, and ParameterPool.create checks
			// this before creating one.
			if (this.type == Type.MTSD_DPS || this.type == Type.PMTS)
				return true;
			return false;
		}

		return false;
	}

	public void setInitialState(State initialState) {
		// Null clears the initial state. Otherwise the state must have this system as its context.
		Preconditions.checkArgument(initialState == null
				|| initialState.context == this);
		State oldInitialState = this.initialState;
		this.initialState = initialState;
		this.propertyChangeSupport.firePropertyChange(PROP_INITIAL_STATE,
				oldInitialState, initialState);
	}

	/**
	 * Only later checks such as setObligation and isSupportedProperty use the new type; existing
	 * elements are left as they are.
	 */
	public void setType(Type type) {
		Type oldType = this.type;
		this.type = type;
		this.propertyChangeSupport.firePropertyChange(PROP_TYPE, oldType, type);
	}

	public void subscribe(PropertyChangeListener listener) {
		// The listener is attached to the system itself, then to every existing parameter, action,
		// state and outgoing transition. unsubscribe walks the same elements to detach it.
		subscribedListener.add(listener);
		this.addPropertyChangeListener(listener);
		for (Parameter parameter : this.parameters)
			parameter.addPropertyChangeListener(listener);
		for (Action action : this.actions)
			action.addPropertyChangeListener(listener);
		for (State state : this.states) {
			state.addPropertyChangeListener(listener);
			for (Transition transition : state.getTransitions())
				transition.addPropertyChangeListener(listener);
		}
	}

	public void unsubscribe(PropertyChangeListener listener) {
		subscribedListener.remove(listener);
		this.removePropertyChangeListener(listener);
		for (Parameter parameter : this.parameters)
			parameter.removePropertyChangeListener(listener);
		for (Action action : this.actions)
			action.removePropertyChangeListener(listener);
		for (State state : this.states) {
			state.removePropertyChangeListener(listener);
			for (Transition transition : state.getTransitions())
				transition.removePropertyChangeListener(listener);
		}
	}

	/**
	 * Counts up from 0 until the id is free in all three pools. For example, with s0 and s1 taken,
	 * prefix "s" gives "s2", and an action named "s0" would also block "s0".
	 */
	protected String generateId(String prefix) {
		int i = 0;
		while (!this.isUniqueId(prefix + i))
			i++;
		return prefix + i;
	}

	boolean isUniqueId(String id) {
		return !(this.parameters.contains(id) || this.actions.contains(id) || this.states
				.contains(id));
	}

	public final class ParameterPool extends Pool<Parameter> {

		@Override
		public Parameter create() {
			return create(generateId("p"));
		}

		@Override
		public Parameter create(String id) {
			// Refused unless the current type supports parameters, even when an explicit id is
			// given.
			Preconditions.checkState(isSupportedProperty(PROP_PARAMETERS));
			Preconditions.checkArgument(isUniqueId(id));
			Parameter p = new Parameter(TransitionSystem.this, id);
			parameters.add(p);
			propertyChangeSupport.firePropertyChange(PROP_PARAMETERS, null, p);
			return p;
		}

		protected void removeHelper(Parameter p) {
			// RemoveVisitor rewrites each requirement formula without the parameter, and the
			// result replaces the old formula. Actions with no requirement are skipped.
			RemoveVisitor visitor = new RemoveVisitor(p);
			for (Action action : actions.getElements()) {
				Formula formula = action.getRequirement();
				if (formula != null)
					action.setRequirement(formula.accept(visitor));
			}
			for (State state : states.getElements()) {
				// Each state's obligation also drops any reference to the removed parameter.
				state.getObligation().remove(p);
			}
			propertyChangeSupport.firePropertyChange(PROP_PARAMETERS, p, null);
		}

	}

	public final class ActionPool extends Pool<Action> {

		@Override
		public Action create() {
			return create(generateId("a"));
		}

		@Override
		public Action create(String id) {
			Preconditions.checkArgument(isUniqueId(id),
					"%s is not a unique id.", id);
			Action a = new Action(TransitionSystem.this, id);
			actions.add(a);
			propertyChangeSupport.firePropertyChange(PROP_ACTIONS, null, a);
			return a;
		}

		protected void removeHelper(Action a) {
			for (State state : states.getElements()) {
				// Matching transitions are collected first and removed afterwards, because
				// getTransitions returns the live list that removeTransition changes.
				Deque<Transition> removeTransitions = new LinkedList<>();
				for (Transition transition : state.getTransitions()) {
					if (transition.getAction() == a)
						removeTransitions.add(transition);
				}
				for (Transition transition : removeTransitions) {
					state.removeTransition(transition);
				}
			}
			propertyChangeSupport.firePropertyChange(PROP_ACTIONS, a, null);
		}

	}

	public final class StatePool extends Pool<State> {

		@Override
		public State create() {
			return create(generateId("s"));
		}

		@Override
		public State create(String id) {
			Preconditions.checkArgument(isUniqueId(id));
			State s = new State(TransitionSystem.this, id);
			states.add(s);
			propertyChangeSupport.firePropertyChange(PROP_STATES, null, s);
			return s;
		}

		protected void removeHelper(State s) {
			// The loop includes the removed state itself, so its self-loops go too, along with
			// every transition from another state into it.
			for (State state : states.getElements()) {
				Deque<Transition> removeTransitions = new LinkedList<>();
				for (Transition transition : state.getTransitions()) {
					if (transition.getState() == s)
						removeTransitions.add(transition);
				}
				for (Transition transition : removeTransitions) {
					state.removeTransition(transition);
				}
			}
			// When the removed state was the initial state, the initial state is cleared, firing
			// PROP_INITIAL_STATE before PROP_STATES is fired.
			if (getInitialState() == s)
				setInitialState(null);
			propertyChangeSupport.firePropertyChange(PROP_STATES, s, null);
		}

	}
}
