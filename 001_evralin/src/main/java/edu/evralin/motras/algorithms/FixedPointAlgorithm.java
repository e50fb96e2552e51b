package edu.evralin.motras.algorithms;

import java.util.Iterator;
import java.util.Set;

/**
 * Computes a greatest fixed point: elements failing check are removed from the relation, in
 * place, until every remaining element passes.
 *
 * @param <T> the type of the relation's elements
 */
public abstract class FixedPointAlgorithm<T> {
	protected Set<T> relation;

	protected void run(Set<T> relation) {
		this.relation = relation;
		boolean changed = true;
		while (changed) {
			changed = false;
			for (Iterator<T> iterator = relation.iterator(); iterator.hasNext();) {
				if (!check(iterator.next())) {
					iterator.remove();
					changed = true;
				}
			}
		}
		this.relation = null;
	}

	protected abstract boolean check(T element);
}
