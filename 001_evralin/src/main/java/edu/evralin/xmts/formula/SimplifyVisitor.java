/*
 * Simplifies from the bottom up: each node first simplifies its children, then folds away the TRUE
 * and FALSE constants and collapses trivial cases. Children of conjunctions, disjunctions and
 * equivalences are gathered in a LinkedHashSet, which keeps their order and drops children that
 * Formula's equals treats as the same. Constants are checked by reference, so only the shared TRUE
 * and FALSE instances are folded.
 */
package edu.evralin.xmts.formula;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/** 
 * Visitor that simplifies an obligation formula.
 *
 */
public class SimplifyVisitor implements Visitor<Formula> {
	@Override
	public Formula visit(Formula.Atom<?> atom) {
		return atom;
	}
	
	private Set<Formula> visitChildren(Collection<Formula> children) {
		Set<Formula> result = new LinkedHashSet<Formula>();
		for (Formula f : children) {
			result.add(f.accept(this));
		}
		return result;		
	}

	@Override
	public Formula visit(Formula.Conjunction conjunction) {
		Set<Formula> children = visitChildren(conjunction.getChildren());
		// TRUE is neutral and FALSE absorbs: a conjunction of TRUE and b leaves {b}, which the
		// size-one case returns as b itself, and a conjunction whose children are all TRUE ends up
		// empty and yields TRUE.
		children.remove(Formula.TRUE);
		if (children.contains(Formula.FALSE)) return Formula.FALSE;
		switch (children.size()) {
		case 0: return Formula.TRUE;
		case 1: return children.iterator().next();
		default: return Formula.and(children);
		}
	}

	@Override
	public Formula visit(Formula.Disjunction disjunction) {
		Set<Formula> children = visitChildren(disjunction.getChildren());
		// The mirror of conjunction: FALSE is dropped as neutral and TRUE absorbs, so an empty set
		// after removal means every child was FALSE.
		children.remove(Formula.FALSE);
		if (children.contains(Formula.TRUE)) return Formula.TRUE;
		switch (children.size()) {
		case 0: return Formula.FALSE;
		case 1: return children.iterator().next();
		default: return Formula.or(children);
		}
	}

	@Override
	public Formula visit(Formula.Equivalence equivalence) {
		Set<Formula> children = visitChildren(equivalence.getChildren());
		// One element means both simplified sides were equal, so the equivalence is always true.
		if (children.size() == 1) return Formula.TRUE;
		// With one side TRUE the result is the other side, and with one side FALSE it is that
		// side's negation; because the size check comes first, exactly one element is left after a
		// removal.
		if (children.remove(Formula.TRUE)) return children.iterator().next();
		if (children.remove(Formula.FALSE)) return children.iterator().next().not();
		Iterator<Formula> iter = children.iterator();
		return new Formula.Equivalence(iter.next(), iter.next());
	}

	@Override
	public Formula visit(Formula.Implication implication) {
		Formula left = implication.getChildren().get(0).accept(this);
		Formula right = implication.getChildren().get(1).accept(this);
		if (left == Formula.FALSE) return Formula.TRUE;
		if (left == Formula.TRUE) return right;
		if (right == Formula.TRUE) return Formula.TRUE;
		// a -> FALSE equals !a; the negation goes through this visitor again so that constants or
		// a double negation in it are folded.
		if (right == Formula.FALSE) return left.not().accept(this);
		return left.implies(right);
	}

	@Override
	public Formula visit(Formula.Negation negation) {
		Formula child = negation.getChildren().get(0).accept(this);
		if (child == Formula.TRUE) return Formula.FALSE;
		if (child == Formula.FALSE) return Formula.TRUE;

		// Double negation: the inner child is already simplified and is returned directly.
		if (child instanceof Formula.Negation) {
			return ((Formula.Negation) child).getChildren().get(0);
		}
		return child.not();
	}

}
