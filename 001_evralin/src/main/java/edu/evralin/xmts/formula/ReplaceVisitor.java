package edu.evralin.xmts.formula;

import edu.evralin.xmts.Transition;

/**
 * Visitor that replaces each atom in an obligation formula whose payload is
 * the given transition by an atom of the replacement transition
 * 
 */
public class ReplaceVisitor extends RemoveVisitor {
	private final Transition old;
	private final Transition replacement;

	public ReplaceVisitor(Transition old, Transition replacement) {
		super(old);
		this.old = old;
		this.replacement = replacement;
	}

	@Override
	public Formula visit(Formula.Atom<?> atom) {
		if (atom.getPayload() == old) {
			return new Formula.Atom<Transition>(replacement);
		}
		return super.visit(atom);
	}
}
