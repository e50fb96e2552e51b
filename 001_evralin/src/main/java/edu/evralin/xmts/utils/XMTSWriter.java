/*
 * Serializes a transition system into indented, line-based text. The header line holds the system
 * type and id and opens a bracketed record. Label, initial state, parameters, actions and states
 * follow, and each state nests its transitions. Each element becomes a "key value" line, and it
 * becomes a bracketed record with deeper attribute lines only when at least one optional attribute
 * is set. Formulas are rendered by a visitor that parenthesizes every composite node, and the
 * String-returning overloads run the Writer-based ones into a StringWriter.
 */
package edu.evralin.xmts.utils;

import edu.evralin.xmts.Action;
import edu.evralin.xmts.Obligation;
import edu.evralin.xmts.Parameter;
import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.formula.Formula;
import edu.evralin.xmts.formula.Visitor;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

public class XMTSWriter implements TransitionSystemWriter {

	/**
	 * Builds a formula's text bottom-up: each node asks its children to accept this same visitor
	 * and then wraps their strings.
	 */
	protected class FormulaConverter implements Visitor<String> {

		@Override
		public String visit(Formula.Atom<?> atom) {
			Object payload = atom.getPayload();
			// Parameters print their id and transitions print "action.state"; the constant atoms
			// are matched by identity, so any other atom payload throws.
			if (payload instanceof Parameter) {
				return ((Parameter) payload).getId();
			} else if (payload instanceof Transition) {
				return ((Transition) payload).getAction() + "."
						+ ((Transition) payload).getState();
			} else if (atom == Formula.TRUE) {
				return "true";
			} else if (atom == Formula.FALSE) {
				return "false";
			} else {
				throw new IllegalStateException();
			}
		}

		/**
		 * Writes the separator only between children, so children a, b, c with "&" give "(a & b &
		 * c)" and a single child gives "(a)"; a node with no children fails at get(-1).
		 */
		private String visitComposite(Formula.Composite composite, String symbol) {
			StringWriter w = new StringWriter();
			int size = composite.getChildren().size();
			w.write("(");
			for (int i = 0; i < size - 1; i++) {
				w.write(composite.getChildren().get(i).accept(this));
				w.write(" " + symbol + " ");
			}
			w.write(composite.getChildren().get(size - 1).accept(this));
			w.write(")");
			return w.toString();
		}

		@Override
		public String visit(Formula.Conjunction conjunction) {
			return visitComposite(conjunction, "&");
		}

		@Override
		public String visit(Formula.Disjunction disjunction) {
			return visitComposite(disjunction, "|");
		}

		@Override
		public String visit(Formula.Equivalence equivalence) {
			return visitComposite(equivalence, "<->");
		}

		@Override
		public String visit(Formula.Implication implication) {
			return visitComposite(implication, "->");
		}

		@Override
		public String visit(Formula.Negation negation) {
			// Only the first child is read, so a negation of x prints "(!x)".
			return new StringBuilder("(!")
					.append(negation.getChildren().get(0).accept(this))
					.append(")").toString();
		}

	}

	/**
	 * Written once per indent level, so changing it changes the nesting width of the whole output.
	 */
	public String indentation = "    ";

	@Override
	public String write(TransitionSystem ts) {
		StringWriter stringWriter = new StringWriter();
		try {
			write(ts, stringWriter);
		} catch (IOException e) {
			// This must never happen, as writing to a StringWriter does not
			// throw IOException
			e.printStackTrace();
		}
		return stringWriter.toString();
	}

	@Override
	public void write(TransitionSystem ts, Writer w) throws IOException {
		// Passing true opens a record with " [", which the zero-level closing call before flush
		// matches with "]".
		writeLine(w, 0, ts.getType().toString(), ts.getId(), true);
		writeLine(w, 1, "label", ts.getLabel(), false);
		writeLine(w, 1, "initial_state", ts.getInitialState(), false);
		for (Parameter parameter : ts.parameters.getElements()) {
			write(parameter, w);
		}
		// Blank lines separate the parameter, action and state sections.
		w.write("\n");
		for (Action action : ts.actions.getElements()) {
			write(action, w);
		}
		w.write("\n");
		for (State state : ts.states.getElements()) {
			write(state, w);
		}
		writeLine(w, 0, true);
		w.flush();
	}

	public String writeFormula(Formula formula) {
		StringWriter stringWriter = new StringWriter();
		try {
			writeFormula(formula, stringWriter);
		} catch (IOException e) {
			// This must never happen, as writing to a StringWriter does not
			// throw IOException
			e.printStackTrace();
		}
		return stringWriter.toString();
	}

	public void writeFormula(Formula formula, Writer w) throws IOException {
		w.write(formula.accept(new FormulaConverter()));
	}

	private void writeLine(Writer w, int indentLevel, String key, Object value,
			boolean record) throws IOException {
		// Null values print nothing, which is how unset optional attributes are left out.
		if (value == null) {
			return;
		}
		for (int i = indentLevel; i > 0; i--) {
			w.write(indentation);
		}
		w.write(key + " ");
		if (value instanceof String) {
			// Only the value of a "label" key is wrapped in double quotes.
			if (key.equals("label")) {
				w.write("\"");
			}
			w.write((String) value);
			if (key.equals("label")) {
				w.write("\"");
			}
		} else if (value instanceof Formula) {
			writeFormula((Formula) value, w);
		} else if (value instanceof Obligation.All) {
			w.write("all");
		} else if (value instanceof Obligation) {
			w.write(((Obligation) value).getFormula().accept(
					new FormulaConverter()));
		} else {
			w.write(value.toString());
		}
		w.write(record ? " [\n" : "\n");
	}

	private void writeLine(Writer w, int indentLevel, boolean record)
			throws IOException {
		for (int i = indentLevel; i > 0; i--) {
			w.write(indentation);
		}
		// For an element that is not a record, this writes an indented empty line instead of a
		// bracket.
		w.write(record ? "]\n" : "\n");
	}

	private void write(Parameter parameter, Writer w) throws IOException {
		// The element becomes a record when any optional attribute it writes below is non-null.
		boolean record = parameter.getLabel() != null
				|| parameter.getInvestmentCost() != null;
		writeLine(w, 1, "parameter", parameter.getId(), record);
		writeLine(w, 2, "label", parameter.getLabel(), false);
		writeLine(w, 2, "investment_cost", parameter.getInvestmentCost(), false);
		writeLine(w, 1, record);
	}

	private void write(Action action, Writer w) throws IOException {
		boolean record = action.getLabel() != null
				|| action.getRequirement() != null
				|| action.getRunningCost() != null;
		writeLine(w, 1, "action", action.getId(), record);
		writeLine(w, 2, "label", action.getLabel(), false);
		writeLine(w, 2, "requirement", action.getRequirement(), false);
		writeLine(w, 2, "running_cost", action.getRunningCost(), false);
		writeLine(w, 1, record);
	}

	private void write(State state, Writer w) throws IOException {
		boolean record = state.getLabel() != null
				|| state.getObligation() != null
				|| state.getPosition() != null
				|| !state.getTransitions().isEmpty();
		writeLine(w, 1, "state", state.getId(), record);
		writeLine(w, 2, "label", state.getLabel(), false);
		writeLine(w, 2, "obligation", state.getObligation(), false);
		writeLine(w, 2, "position", state.getPosition(), false);
		for (Transition transition : state.getTransitions()) {
			write(transition, w);
		}
		writeLine(w, 1, record);
	}

	private void write(Transition transition, Writer w) throws IOException {
		boolean record = transition.getLabel() != null
				|| transition.getDuration() != null;
		// The whole "action -> state" text is the key and the value is an empty string, which is
		// not null, so the line is always written. Its output is "a -> s" followed by a space,
		// then " [" or a newline.
		writeLine(w, 2, transition.getAction() + " -> " + transition.getState(),
				"", record);
		writeLine(w, 3, "label", transition.getLabel(), false);
		writeLine(w, 3, "duration", transition.getDuration(), false);
		writeLine(w, 2, record);
	}

}
