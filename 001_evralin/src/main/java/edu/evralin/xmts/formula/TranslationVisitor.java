/*
 * Copies a formula while mapping the payload of each atom through a translation map, building new
 * atoms over the mapped values around connectives of the same shape. TRUE and FALSE pass through
 * as the same constants. An atom whose payload is null or absent from the map becomes TRUE, with a
 * warning logged, instead of raising an error.
 */
package edu.evralin.xmts.formula;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class TranslationVisitor<T> implements Visitor<Formula> {
	private static Logger logger = Logger.getLogger(TranslationVisitor.class.getName());	
	private final Map<T, T> translationMap;

	public TranslationVisitor(Map<T, T> translationMap) {
		this.translationMap = translationMap;
	}

	@Override
	public Formula visit(Formula.Atom<?> atom) {
		Object payload = atom.getPayload();
		// The constants are tested by identity first, so they are never looked up in the map.
		if (atom == Formula.TRUE) return Formula.TRUE;
		if (atom == Formula.FALSE) return Formula.FALSE;		
		if (payload == null) {
			logger.warning("Atom payload is null. Check for memory management issues.");									
			return Formula.TRUE;
		}
		// containsKey decides presence, so a key that maps to null counts as present and yields an
		// atom with a null payload.
		if (!translationMap.containsKey(payload)) {
			logger.warning("Atom payload (" + payload.toString() + ") is not contained in translation map.");			
			return Formula.TRUE;
		}
		
		// A new atom is built even when the mapped value is the same object as the old payload.
		return new Formula.Atom<T>(translationMap.get(payload));
	}

	@Override
	public Formula visit(Formula.Conjunction conjunction) {
		List<Formula> results = visit(conjunction.children);
		return Formula.and(results);
	}

	/**
	 * Translates the children in order into a new list, which the conjunction and disjunction
	 * visits pass to Formula.and and Formula.or.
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
