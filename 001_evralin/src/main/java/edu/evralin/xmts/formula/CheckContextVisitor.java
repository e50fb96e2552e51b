/*
 * Walks a formula tree and rejects, through Guava's checkArgument and its
 * IllegalArgumentException, any atom whose payload is a Transition that does not belong to the
 * given state. Connectives only recurse into their children through the shared helper, so atoms at
 * every depth are checked, while atoms with other payloads pass without a check.
 */
package edu.evralin.xmts.formula;

import com.google.common.base.Preconditions;

import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;

import java.util.Collection;

public class CheckContextVisitor implements VoidVisitor {

	private final State context;

	public CheckContextVisitor(State context) {
		this.context = context;
	}

	@Override
	public void visit(Formula.Atom<?> atom) {
		Object payload = atom.getPayload();
		if (payload instanceof Transition) {
			Transition t = (Transition) payload;
			// Two separate conditions: the transition must name this exact state object (reference
			// equality) as its context, and the state's own transition collection must still
			// contain it, so a transition already removed from the state fails even though its
			// context is unchanged.
			Preconditions.checkArgument(t.getContext() == context);
			Preconditions.checkArgument(context.getTransitions().contains(t));
		}
	}

	@Override
	public void visit(Formula.Conjunction conjunction) {
		visit(conjunction.children);
	}

	@Override
	public void visit(Formula.Disjunction disjunction) {
		visit(disjunction.children);
	}

	@Override
	public void visit(Formula.Equivalence equivalence) {
		visit(equivalence.children);
	}

	@Override
	public void visit(Formula.Implication implication) {
		visit(implication.children);
	}

	@Override
	public void visit(Formula.Negation negation) {
		visit(negation.children);
	}

	private void visit(Collection<Formula> children) {
		for (Formula c : children) {
			c.accept(this);
		}
	}


}
