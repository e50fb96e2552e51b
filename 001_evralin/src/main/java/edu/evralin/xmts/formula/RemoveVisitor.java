/*
 * Rebuilds a formula in which each atom whose payload is the given object, compared by reference,
 * becomes the TRUE constant, while every other atom is reused as it is. Conjunctions and
 * disjunctions are rebuilt from the transformed children through Formula.and and Formula.or, and
 * equivalence, implication and negation are constructed anew. Nothing is simplified here, so a
 * result such as a conjunction of TRUE and another atom stays in that form.
 */
package edu.evralin.xmts.formula;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Visitor that replaces each atom in an obligation formula whose payload is
 * the given object by "true"
 * 
 */
public class RemoveVisitor implements Visitor<Formula> {
	private static Logger logger = Logger.getLogger(RemoveVisitor.class.getName());	
	private final Object object;

	public RemoveVisitor(Object object) {
		this.object = object;
	}

	@Override
	public Formula visit(Formula.Atom<?> atom) {
		Object payload = atom.getPayload();
		// A null payload is also turned into TRUE, after a warning, so it drops out like a removed
		// atom instead of raising an error.
		if (payload == null) {
			logger.warning("Atom payload is null. Check for memory management issues.");			
			return Formula.TRUE;
		}
		if (payload == object) {
			return Formula.TRUE;
		}
		return atom;
	}

	/**
	 * Transforms the children in order into a new list sized to the input; the input child list
	 * itself is only read.
	 */
	private List<Formula> visit(List<Formula> children) {
		List<Formula> results = new ArrayList<Formula>(children.size());
		for (Formula child : children) {
			Formula result = child.accept(this);
			results.add(result);
		}
		return results;
	}

	@Override
	public Formula visit(Formula.Conjunction conjunction) {
		List<Formula> results = visit(conjunction.children);
		return Formula.and(results);
	}

	@Override
	public Formula visit(Formula.Disjunction disjunction) {
		List<Formula> results = visit(disjunction.children);
		return Formula.or(results);
	}

	@Override
	public Formula visit(Formula.Equivalence equivalence) {
		Formula left = equivalence.children.get(0).accept(this);
		Formula right = equivalence.children.get(1).accept(this);
		return new Formula.Equivalence(left, right);
	}

	@Override
	public Formula visit(Formula.Implication implication) {
		Formula left = implication.children.get(0).accept(this);
		Formula right = implication.children.get(1).accept(this);
		return new Formula.Implication(left, right);
	}

	@Override
	public Formula visit(Formula.Negation negation) {
		Formula child = negation.children.get(0).accept(this);
		return new Formula.Negation(child);
	}
}
