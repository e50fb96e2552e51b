/*
 * Models an edge from the owning state (its context) to a target state, labelled with an action.
 * Its id is built from the three ids and cannot be changed afterwards. It can carry an optional
 * Duration interval, which isSupportedProperty allows only when the system type is MTSD or
 * MTSD_DPS.
 */
package edu.evralin.xmts;

public class Transition extends GenericRecord<State> {

	/**
	 * Immutable interval with a kind flag. An uncontrollable duration 2..5 prints as "[2,5]", a
	 * controllable one as "(2,5)".
	 */
	public static class Duration {
		public static enum Type {
			CONTROLLABLE, UNCONTROLLABLE
		};

		public final Type type;
		public final int lower;
		public final int upper;

		Duration(Type type, int lower, int upper) {
			this.type = type;
			this.lower = lower;
			this.upper = upper;
		}

		public String toString() {
			if (this.type == Type.UNCONTROLLABLE) {
				return "[" + this.lower + "," + this.upper + "]";
			}
			return "(" + this.lower + "," + this.upper + ")";
		}
	}

	public static final String PROP_DURATION = "duration";
	private final Action action;
	private final State state;
	private Duration duration;

	Transition(State context, Action action, State state) {
		// For example, source s0, action a1 and target s2 give the id "s0.a1.s2".
		super(context, context.id + "." + action.id + "." + state.id);
		this.action = action;
		this.state = state;
		this.duration = null;

	}

	public void clearDuration() {
		Duration oldDuration = duration;
		this.duration = null;
		this.propertyChangeSupport.firePropertyChange(PROP_DURATION, oldDuration, duration);
	}

	public Action getAction() {
		return action;
	}

	public Duration getDuration() {
		return duration;
	}

	public State getState() {
		return state;
	}

	public void setDuration(Duration.Type type, int lower, int upper) {
		Duration oldDuration = duration;
		this.duration = new Duration(type, lower, upper);
		this.propertyChangeSupport.firePropertyChange(PROP_DURATION,
				oldDuration, duration);
	}

	@Override
	public void setId(String id) {
		// The id is derived from the endpoints, and State's table is keyed by them, so renaming a
		// transition is refused.
		throw new UnsupportedOperationException("The Id of transitions is immutable");
	}

	/* (non-Javadoc)
	 * @see edu.evralin.xmts.GenericRecord#isSupportedProperty(java.lang.String)
	 */
	@Override
	public boolean isSupportedProperty(String propName) {
		if (super.isSupportedProperty(propName))
			return true;
		// A transition's context is its source state, whose context is the system, so the type
		// check reaches two levels up.
		TransitionSystem system = this.getContext().getContext();
		if (system.getType() != TransitionSystem.Type.MTSD && system.getType() != TransitionSystem.Type.MTSD_DPS)
			return false;
		if (propName.equals(PROP_DURATION))
			return true;
		return false;
	}

}
