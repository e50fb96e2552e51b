/*
 * A tree of propositional formulas, built from atoms that hold a payload and from conjunctions,
 * disjunctions, equivalences, implications and negations that hold their children. Each concrete
 * class sends accept to the matching visitor overload, so any traversal lives in a visitor rather
 * than in the nodes. The builder methods always return a new node and never change the receiver,
 * and toString hands the whole tree to XMTSWriter. Equality is structural throughout, so formulas
 * can serve as keys in hash sets and maps.
 */
package edu.evralin.xmts.formula;

import edu.evralin.xmts.utils.XMTSWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A propositional formula whose atoms carry a payload (a transition or a parameter). Atoms are
 * equal by payload, composites by kind and children. TRUE and FALSE are atoms that are recognised
 * by identity.
 * 
 * @see Visitor
 * @see VoidVisitor
 */
public abstract class Formula {

	/**
	 * Atom equality goes by payload, so a separately made Atom with payload Boolean.TRUE equals
	 * TRUE under equals but is a different object, and only a test with == tells the two apart.
	 */
	public static final Atom<Boolean> TRUE = new Atom<Boolean>(Boolean.TRUE);
	public static final Atom<Boolean> FALSE = new Atom<Boolean>(Boolean.FALSE);

	public abstract <R> R accept(Visitor<R> visitor);

	public abstract void accept(VoidVisitor visitor);

	public Formula not() {
		return new Negation(this);
	}

	/**
	 * A conjunction takes other as one more child, so a conjunction of atoms stays one.
	 */
	public Formula and(Formula other) {
		// The children are copied before one is appended, so the receiver's list is never changed;
		// for example (a & b).and(c) gives a new three-child conjunction [a, b, c], while a.and(b)
		// with a not a conjunction starts from [a] and gives [a, b].
		List<Formula> children = new ArrayList<Formula>(this instanceof Conjunction ? ((Conjunction) this).children : Arrays.asList(this));
		children.add(other);
		return new Conjunction(children);
	}

	public Formula implies(Formula other) {
		return new Implication(this, other);
	}

	public Formula iff(Formula other) {
		return new Equivalence(this, other);
	}

	/**
	 * The formula in the XMTS text format.
	 */
	@Override
	public String toString() {
		return new XMTSWriter().writeFormula(this);
	}

	/**
	 * The conjunction of the given formulas; TRUE for none.
	 */
	public static Formula and(Collection<Formula> formulas) {
		// A one-element collection still gets a Conjunction with a single child rather than the
		// element itself.
		return formulas.isEmpty() ? TRUE : new Conjunction(formulas);
	}

	/**
	 * The disjunction of the given formulas; FALSE for none.
	 */
	public static Formula or(Collection<Formula> formulas) {
		// FALSE, the empty disjunction, mirrors TRUE for the empty conjunction in the and method
		// above.
		return formulas.isEmpty() ? FALSE : new Disjunction(formulas);
	}

	public static class Atom<T> extends Formula {
		private final T payload;

		public Atom(T payload) {
			this.payload = payload;
		}

		public T getPayload() {
			return payload;
		}

		@Override
		public <R> R accept(Visitor<R> visitor) {
			return visitor.visit(this);
		}

		@Override
		public void accept(VoidVisitor visitor) {
			visitor.visit(this);
		}

		@Override
		public boolean equals(Object obj) {
			// The instanceof test ignores the type argument, so atoms of different declared
			// payload types are equal whenever their payloads are equal.
			return obj instanceof Atom && Objects.equals(payload, ((Atom<?>) obj).payload);
		}

		@Override
		public int hashCode() {
			return Objects.hashCode(payload);
		}
	}

	public static abstract class Composite extends Formula {
		public final List<Formula> children;

		protected Composite(Collection<Formula> children) {
			// Copying first means later changes to the caller's collection never reach the
			// formula, and the unmodifiable wrapper rejects any change made through the public
			// field.
			this.children = Collections.unmodifiableList(new ArrayList<Formula>(children));
		}

		public List<Formula> getChildren() {
			return children;
		}

		@Override
		public boolean equals(Object obj) {
			// Comparing runtime classes keeps a conjunction and a disjunction with the same
			// children unequal, and List.equals goes by order, so a & b does not equal b & a.
			return obj != null && obj.getClass() == getClass() && children.equals(((Composite) obj).children);
		}

		@Override
		public int hashCode() {
			// The class is mixed into the hash so that it agrees with equals, which also compares
			// classes.
			return 31 * getClass().hashCode() + children.hashCode();
		}
	}

	public static class Conjunction extends Composite {
		protected Conjunction(Collection<Formula> children) {
			super(children);
		}

		@Override
		public <R> R accept(Visitor<R> visitor) {
			return visitor.visit(this);
		}

		@Override
		public void accept(VoidVisitor visitor) {
			visitor.visit(this);
		}
	}

	public static class Disjunction extends Composite {
		protected Disjunction(Collection<Formula> children) {
			super(children);
		}

		@Override
		public <R> R accept(Visitor<R> visitor) {
			return visitor.visit(this);
		}

		@Override
		public void accept(VoidVisitor visitor) {
			visitor.visit(this);
		}
	}

	public static class Equivalence extends Composite {
		public Equivalence(Formula left, Formula right) {
			super(Arrays.asList(left, right));
		}

		@Override
		public <R> R accept(Visitor<R> visitor) {
			return visitor.visit(this);
		}

		@Override
		public void accept(VoidVisitor visitor) {
			visitor.visit(this);
		}
	}

	public static class Implication extends Composite {
		public Implication(Formula left, Formula right) {
			super(Arrays.asList(left, right));
		}

		@Override
		public <R> R accept(Visitor<R> visitor) {
			return visitor.visit(this);
		}

		@Override
		public void accept(VoidVisitor visitor) {
			visitor.visit(this);
		}
	}

	public static class Negation extends Composite {
		public Negation(Formula child) {
			super(Collections.singletonList(child));
		}

		@Override
		public <R> R accept(Visitor<R> visitor) {
			return visitor.visit(this);
		}

		@Override
		public void accept(VoidVisitor visitor) {
			visitor.visit(this);
		}
	}
}
