package edu.evralin.motras.algorithms.util;

import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.utils.TransitionSystemWriter;
import edu.evralin.xmts.utils.XMTSReader;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A writer for writing the MIO format as used by M+G5.
 */
public class MoTraSWriter implements TransitionSystemWriter {
	/**
	 * @throws XMTSReader.MalformedInputException
	 */
	public static void main(String[] args) throws XMTSReader.MalformedInputException {
		// Example #1
		String xmts1 = "mts test1" + "[" + "action a action b action c "
				+ "state s1 [obligation all  a->s2]" + "state s2 [obligation true b->s1 c->s1]" + "]";

		XMTSReader xmtsReader = new XMTSReader();
		MoTraSWriter writer = new MoTraSWriter();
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
		// The buffer sits in front of the caller's writer. The flush at the end pushes it through;
		// the caller's writer is never closed.
		out = new BufferedWriter(out);
		for (State state : system.states.getElements()) {
			write(state, out);
			out.write("\n");
		}
		out.flush();
	}

	private void write(State state, Writer out) throws IOException {
		// write name
		out.write(state.getId().toUpperCase() + " = ");

		// write all obliged transitions
		Iterator<Set<Transition>> disjMustIter = Util.getDisjunctiveMustTransitions(state).iterator();
		// Starts with all transitions. Each must transition is removed as it is written, so only
		// optional ones remain for the "?" entries.
		Set<Transition> mayTransitions = new HashSet<Transition>(state.getTransitions());
		while (disjMustIter.hasNext()) {
			Set<Transition> disjMustTran = disjMustIter.next();

			// use parenthesis for more than one "must"
			if (disjMustTran.size() > 1) {
				out.write("{");
			}

			// write transitions
			Iterator<Transition> conjMustIter = disjMustTran.iterator();
			while (conjMustIter.hasNext()) {
				Transition tran = conjMustIter.next();
				write(tran, out);
				mayTransitions.remove(tran);

				if (conjMustIter.hasNext()) {
					out.write(" | ");
				}
			}

			// use parenthesis for more than one "must"
			if (disjMustTran.size() > 1) {
				out.write("}");
			}

			// if there is at least one more must or may transition
			if (disjMustIter.hasNext() || !mayTransitions.isEmpty()) {
				// " + " follows a must group only if something else comes after it, so no
				// separator trails at the end.
				out.write(" + ");
			}
		}

		// write all optional transitions
		Iterator<Transition> maybeIter = mayTransitions.iterator();
		while (maybeIter.hasNext()) {
			out.write("?");
			write(maybeIter.next(), out);

			if (maybeIter.hasNext()) {
				out.write("+");
			}
		}
	}

	/**
	 * A transition is written as action.TARGET.
	 */
	private void write(Transition transition, Writer out) throws IOException {
		out.write(transition.getAction().getId().toLowerCase() + ".");
		out.write(transition.getState().getId().toUpperCase());
	}
}
