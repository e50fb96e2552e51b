package edu.evralin.xmts.formula;

/**
 * A visitor for {@link Formula}s. A class implementing a visitor has to
 * implement a method for each subtype of {@link Formula}. The children need to
 * be visited explicitly, as well as the payload of the atoms if need be.
 * <p>
 * The benefit of using the visitor pattern is that one can omit children for
 * cases that need not be traversed.
 * 
 * @param <R>
 *            the return type of the visitor
 * @see edu.evralin.xmts.formula
 */
public interface Visitor<R> {

	/**
	 * accept picks the overload matching the subtype. Children are not visited automatically, so
	 * an implementation that skips recursion leaves those subtrees untouched.
	 */
	public R visit(final Formula.Atom<?> atom);

	public R visit(final Formula.Conjunction conjunction);

	public R visit(final Formula.Disjunction disjunction);

	public R visit(final Formula.Equivalence equivalence);

	public R visit(final Formula.Implication implication);

	public R visit(final Formula.Negation negation);

}
