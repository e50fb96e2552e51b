package edu.evralin.motras.algorithms.util;

import edu.evralin.xmts.GenericRecord;
import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.utils.TransitionSystemWriter;
import edu.evralin.xmts.utils.XMTSReader;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Writes a transition system as a MIO text block with inputs, states, a start state, may
 * transitions and must transitions, in that order.
 */
public class MIOWriter implements TransitionSystemWriter {
	/**
	 * @throws XMTSReader.MalformedInputException
	 */
	public static void main(String[] args) throws XMTSReader.MalformedInputException {
		// Example #1
		String xmts1 = "mts test1" + "[" + "action a action b action c "
				+ "state s1 [obligation all  a->s2]" + "state s2 [obligation true b->s1 c->s1]" + "]";

		XMTSReader xmtsReader = new XMTSReader();
		TransitionSystemWriter writer = new MIOWriter();
		System.out.print(writer.write(xmtsReader.read(xmts1)));

	}

	/**
	 * Writes a transition system to a protocol dependent string format.
	 * 
	 * @param system
	 *            The transition system to be converted.
	 * @return String representing the transition system.
	 */
	@Override
	public String write(TransitionSystem system) {
		StringWriter sw = new StringWriter();
		try {
			write(system, sw);
		} catch (IOException e) {
			// StringWriter does not throw on write, so this catch exists only to satisfy the
			// checked signature.
			e.printStackTrace();
		}
		return sw.toString();
	}

	/**
	 * Writes a transition system to a stream.
	 * 
	 * @param system
	 *            The transition system to be converted.
	 * @param out
	 *            The stream to write into.
	 * @throws IOException
	 *             If an IO error occurs.
	 */
	@Override
	public void write(TransitionSystem system, Writer out) throws IOException {
		out.write("mio T" + system.getId() + " {\n");
		// inputs
		out.write("    inputs ");
		// Actions get the prefix a_ and states s_, so the transition lines below refer to the same
		// identifiers.
		write(system.actions.getElements(), out, "a_");
		out.write("\n");
		// States
		out.write("    states ");
		write(system.states.getElements(), out, "s_");
		out.write("\n");
		// Initial State
		if (system.getInitialState() == null) {

			// Without an initial state, the first listed state becomes the start. An empty state
			// list fails here.
			out.write("    start s_" + system.states.getElements().get(0).getId() + "\n");
		} else {
			out.write("    start s_" + system.getInitialState().getId() + "\n");
		}
		// may and must transitions
		LinkedList<Transition> mayTransitions = new LinkedList<Transition>();
		LinkedList<Transition> mustTransitions = new LinkedList<Transition>();
		// Every transition is listed as a may transition, and the must ones appear again in the
		// must block. States whose obligation is neither All nor Must make getMustTransitions
		// throw, which aborts the write.
		for (State state : system.states.getElements()) {
			// may transitions
			mayTransitions.addAll(state.getTransitions());
			// must transitions
			mustTransitions.addAll(Util.getMustTransitions(state));
			// TODO disj. must transitions
		}
		out.write("    mayTransitions\n");
		write(mayTransitions, out);
		out.write("    mustTransitions\n");
		write(mustTransitions, out);
		// TODO disj. must transitions
		out.write("}");

	}

	/**
	 * Helping method for writing out the transitions
	 * 
	 * @param list
	 * @param out
	 * @throws IOException
	 */
	private void write(List<Transition> list, Writer out) throws IOException {
		// Entries are separated by ",\n" with no comma after the last one. The block always ends
		// in a newline, even when it is empty.
		Iterator<Transition> iter = list.iterator();
		while (iter.hasNext()) {
			Transition trans = iter.next();
			out.write("        s_" + trans.getContext().getId() + " -> s_" + trans.getState().getId() + "[a_"
					+ trans.getAction().getId() + "]");
			if (iter.hasNext()) {
				out.write(",\n");
			}

		}
		out.write("\n");
	}

	/**
	 * Helping method for writing out the states and actions
	 * 
	 * @param list
	 * @param out
	 * @throws IOException
	 */
	private void write(List<? extends GenericRecord<?>> list, Writer out, String idPrefix) throws IOException {
		// Elements are comma-space separated with no trailing newline; the caller adds it.
		Iterator<? extends GenericRecord<?>> iter = list.iterator();
		while (iter.hasNext()) {
			GenericRecord<?> element = iter.next();
			out.write(idPrefix + element.getId());
			if (iter.hasNext()) {
				out.write(", ");
			}

		}
	}
}
