package edu.evralin.xmts.formula;

/**
 * A visitor for {@link Formula}s. A class implementing a visitor has to
 * implement a method for each subtype of {@link Formula}. The children need to
 * be visited explicitly, as well as the payload of the atoms if need be.
 * <p>
 * The benefit of using the visitor pattern is that one can omit children for
 * cases that need not be traversed. In this version, the return type is
 * {@code void}, which corresponds to a traversal.
 * 
 * @see edu.evralin.xmts.formula
 * @see Visitor
 */
public interface VoidVisitor {

	/**
	 * Same dispatch as Visitor, but nothing is returned. Traversing children is up to each
	 * implementation, so a method may stop at any node.
	 */
	public void visit(final Formula.Atom<?> atom);

	public void visit(final Formula.Conjunction conjunction);

	public void visit(final Formula.Disjunction disjunction);

	public void visit(final Formula.Equivalence equivalence);

	public void visit(final Formula.Implication implication);

	public void visit(final Formula.Negation negation);

}
