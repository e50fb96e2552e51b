/*
 * Converts the obligation of every state of a transition system into a TreeBoolean formula of the
 * legacy formula library. The constructor builds one literal factory over the system's parameters
 * and one for its transitions, and requests a literal for every transition between
 * startInitialization and finishInitialization. Inside that same loop, CompatVisitior translates
 * each obligation, mapping parameter and transition atoms to literals of these factories.
 */
package edu.evralin.motras.algorithms;

import edu.evralin.motras.legacy.pmtsrc.util.formula.AbstractLiteralFactory;
import edu.evralin.motras.legacy.pmtsrc.util.formula.LiteralFactory;
import edu.evralin.motras.legacy.pmtsrc.util.formula.PrefixedTransitionFactory;
import edu.evralin.motras.legacy.pmtsrc.util.formula.TreeBoolean;
import edu.evralin.xmts.Parameter;
import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.formula.Formula;
import edu.evralin.xmts.formula.Visitor;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A TransitionSystemLiteralFactory wraps a parameters literal factory and a transition
 * literal factory and provides access to the obligations stored in the transition system.
 */
class TransitionSystemLiteralFactory {
	/**
	 * Converted obligation for each state, filled once in the constructor.
	 */
	final Map<State, TreeBoolean> obligations;
	final LiteralFactory<Parameter> parameterLibrary;
	final LiteralFactory<Transition> transitionLibrary;

	/**
	 * Translates a Formula tree bottom-up into a TreeBoolean, recursing into each child through
	 * accept.
	 */
	protected class CompatVisitior implements Visitor<TreeBoolean> {
		@Override
		public TreeBoolean visit(Formula.Atom<?> atom) {
			Object object = atom.getPayload();
			
			// TRUE and FALSE are recognised by reference identity before the payload is inspected,
			// so these constant atoms never reach the payload checks.
			if (atom == Formula.TRUE)
				return AbstractLiteralFactory.getTrue();
			if (atom == Formula.FALSE)
				return AbstractLiteralFactory.getFalse();
			if (object instanceof Parameter){
				Parameter parameter = (Parameter) object;
				return parameterLibrary.getLiteral(parameter);
			}
			if (object instanceof Transition) {
				Transition transition = (Transition) object;
				return transitionLibrary.getLiteral(transition);
			}
			
			// Any payload that is neither a parameter nor a transition stops the conversion with
			// an exception.
			throw new IllegalStateException("Unknown payload " + object.toString());
		}

		@Override
		public TreeBoolean visit(Formula.Conjunction conjunction) {
			return TreeBoolean.and(visitComposite(conjunction.getChildren()));
		}

		@Override
		public TreeBoolean visit(Formula.Disjunction disjunction) {
			return TreeBoolean.or(visitComposite(disjunction.getChildren()));
		}

		@Override
		public TreeBoolean visit(Formula.Equivalence equivalence) {
			// Child 0 is the left operand and child 1 the right, which matters for implication.
			TreeBoolean left = equivalence.getChildren().get(0).accept(this);
			TreeBoolean right = equivalence.getChildren().get(1).accept(this);
			return left.iff(right);
		}

		@Override
		public TreeBoolean visit(Formula.Implication implication) {
			TreeBoolean left = implication.getChildren().get(0).accept(this);
			TreeBoolean right = implication.getChildren().get(1).accept(this);
			return left.implies(right);
		}

		@Override
		public TreeBoolean visit(Formula.Negation negation) {
			TreeBoolean child = negation.getChildren().get(0).accept(this);
			return child.not();
		}
		
		private List<TreeBoolean> visitComposite(Collection<Formula> children) {
			List<TreeBoolean> treeBooleans = new LinkedList<>();
			for (Formula formula : children)
				treeBooleans.add(formula.accept(this));
			return treeBooleans;
		}
	}
	
	public TransitionSystemLiteralFactory(TransitionSystem transitionSystem) {
		parameterLibrary = new LiteralFactory<>(AbstractLiteralFactory.Domain.PARAMETER,
				transitionSystem.parameters.getElements());
		transitionLibrary = new LiteralFactory<>(AbstractLiteralFactory.Domain.TRANSITION);
		obligations = new HashMap<>();
		CompatVisitior compatVisitior = new CompatVisitior();
		transitionLibrary.startInitialization();
		for (State state : transitionSystem.states.getElements()) {
			for (Transition transition : state.getTransitions()) {
				// The returned literal is discarded; every transition of a state is requested
				// while initialization is open and before that state's obligation is converted.
				transitionLibrary.getLiteral(transition);
			}
			obligations.put(state, state.getObligation().getFormula().accept(compatVisitior));
		}
		transitionLibrary.finishInitialization();
	}

	public PrefixedTransitionFactory createPrefixedTransitionLibrary() {
		// The prefixed factory is given the same transition factory that the constructor filled.
		return new PrefixedTransitionFactory(transitionLibrary);
	}
}
