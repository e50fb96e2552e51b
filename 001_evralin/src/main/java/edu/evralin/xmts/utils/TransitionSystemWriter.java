package edu.evralin.xmts.utils;

import edu.evralin.xmts.TransitionSystem;

import java.io.IOException;
import java.io.Writer;

/**
 * A writer for a transition system, independent of the transition system format.
 * 
 */
public interface TransitionSystemWriter {

	/**
	 * Returns the whole serialized system; the Writer overload streams it instead.
	 */
	public String write(final TransitionSystem transitionSystem);

	public void write(final TransitionSystem transitionSystem, final Writer writer) throws IOException;

}
