package edu.evralin.motras.algorithms.util;

import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.utils.TransitionSystemWriter;
import edu.evralin.xmts.utils.XMTSReader;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;

/**
 * Writes each state as a process definition. Definitions are separated by ",\r\n" and the last one
 * is terminated by ".".
 */
public class MTSAWriter implements TransitionSystemWriter {
	/**
	 * @throws XMTSReader.MalformedInputException
	 */
	public static void main(String[] args) throws XMTSReader.MalformedInputException {
		// Example #1
		String xmts1 = "mts test1" + "[" + "action a action b action c "
				+ "state s1 [obligation all  a->s2]" + "state s2 [obligation true b->s1 c->s1]" + "]";

		XMTSReader xmtsReader = new XMTSReader();
		MTSAWriter writer = new MTSAWriter();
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
		// An empty state list writes nothing, not even the terminating ".".
		Iterator<State> ite = system.states.getElements().iterator();
		while (ite.hasNext()) {
			write(ite.next(), out);
			if (ite.hasNext()) {
				out.write(",\r\n");
			} else
				out.write(".");
		}
		out.flush();
	}

	private void write(State r, Writer out) throws IOException {
		// Names are P<systemId>_<stateId>. Targets below reuse the source state's system id, so
		// references resolve to the same names.
		out.write("P" + r.getContext().getId() + "_" + r.getId());
		out.write("=(");
		Iterator<Transition> iter = r.getTransitions().iterator();
		Collection<Transition> mustTransitions = Util.getMustTransitions(r);
		while (iter.hasNext()) {
			Transition tran = iter.next();
			out.write(tran.getAction().getId());
			// Transitions outside the must set get a "?" after the action, marking them optional.
			// Obligations other than All or Must throw here.
			if (!mustTransitions.contains(tran)) {
				out.write("?");
			}
			out.write("->");
			out.write("P" + r.getContext().getId() + "_" + tran.getState().getId());
			if (iter.hasNext()) {
				out.write("|");
			}
		}
		out.write(")");
	}

}
