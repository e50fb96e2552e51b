package edu.evralin.motras.algorithms;

import edu.evralin.xmts.State;
import edu.evralin.xmts.TransitionSystem.Type;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.TimeoutException;

/**
 * Generic interface for algorithms.
 * All implemented algorithms operate on modal transition systems and produce the respective result, for example,
 * a Boolean or a transition system.
 *
 */
public interface Algorithm<T> {
	
	/**
	 * Applies the algorithm to the given transition system. The returned object
	 * depend on the algorithm and may be a Boolean if the algorithm checks a relation between
	 * the systems or a transition system if the algorithm performs operations on a set of systems.
	 * @param input  Transition systems the algorithm is applied to.
	 */
	T apply(State... input) throws IllegalArgumentException, TimeoutException, IOException;

    /**
     * Returns the number of input systems for the algorithm
     */
    int getArity();

	
	/**
	 * Gets the set of supported types.
	 */
	public Set<Type> getSupportedTypes();
}
