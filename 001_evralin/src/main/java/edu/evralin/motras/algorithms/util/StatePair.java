package edu.evralin.motras.algorithms.util;

import edu.evralin.xmts.State;

import java.util.Objects;

/**
 * An ordered pair of states, equal and hashed by both states.
 */
public class StatePair {
	private final State first;
	private final State second;

	public StatePair(State first, State second) {
		this.first = first;
		this.second = second;
	}

	/**
	 * Returns the first state for 1 and the second state for 2.
	 */
	public State get(int index) {
		switch (index) {
		case 1: return first;
		case 2: return second;
		default: throw new IndexOutOfBoundsException("StatePair index " + index);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof StatePair)) {
			return false;
		}
		StatePair other = (StatePair) obj;
		return Objects.equals(first, other.first) && Objects.equals(second, other.second);
	}

	@Override
	public int hashCode() {
		return Objects.hash(first, second);
	}

	@Override
	public String toString() {
		return "(" + first + "," + second + ")";
	}
}
