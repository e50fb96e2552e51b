/*
 * Computes the truth value of a formula by recursion: an atom is true when its payload is in the
 * assignment set, and each connective combines the Boolean results of its children. Conjunction
 * and disjunction stop at the first child that decides the result, and implication skips its right
 * side when the left is false, so the children after that point are never visited.
 */
package edu.evralin.xmts.formula;

import edu.evralin.xmts.Transition;

import java.util.Set;
import java.util.logging.Logger;

/**
 * Visitor that evaluates an obligation formula according to a truth assignment.
 * The assignment is given as a set of transitions.
 *
 */
public class EvaluateVisitor implements Visitor<Boolean> {
	private static Logger logger = Logger.getLogger(EvaluateVisitor.class.getName());	
	private final Set<Transition> assignment;
	
	public EvaluateVisitor(Set<Transition> assignment) {
		this.assignment = assignment;
	}
	
	@Override
	public Boolean visit(Formula.Atom<?> atom) {
		Object payload = atom.getPayload();
		// TRUE and FALSE are recognised by identity before the payload is looked at, so their
		// payloads are never checked against the assignment.
		if (atom == Formula.TRUE) return Boolean.TRUE;
		if (atom == Formula.FALSE) return Boolean.FALSE;
		// A null payload counts as false instead of throwing, with a warning logged.
		if (payload == null) {
			logger.warning("Atom payload is null. Check for memory management issues.");			
			return Boolean.FALSE;
		}
		return new Boolean(assignment.contains(payload));
	}

	@Override
	public Boolean visit(Formula.Conjunction conjunction) {
		for (Formula f : conjunction.children) {
			if (!f.accept(this).booleanValue()) return false; // lazy-evaluation				
		}
		return true;
	}

	@Override
	public Boolean visit(Formula.Disjunction disjunction) {
		for (Formula f : disjunction.children) {
			if (f.accept(this).booleanValue()) return true; // lazy-evaluation				
		}
		return false;
	}

	@Override
	public Boolean visit(Formula.Equivalence equivalence) {
		// Only the first two children are read; both are always evaluated, with no short cut.
		boolean left = equivalence.children.get(0).accept(this).booleanValue();
		boolean right = equivalence.children.get(1).accept(this).booleanValue();
		// Exclusive-or with the negated right side is true exactly when both sides agree:
		// true,true gives true ^ false = true, and true,false gives true ^ true = false.
		return left ^ !right; // xnor
	}

	@Override
	public Boolean visit(Formula.Implication implication) {
		boolean left = implication.children.get(0).accept(this).booleanValue();
		if (!left) return true;
		boolean right = implication.children.get(1).accept(this).booleanValue();
		return right;
	}

	@Override
	public Boolean visit(Formula.Negation negation) {
		boolean child = negation.children.get(0).accept(this).booleanValue();
		return !child;
	}
}
