/*
 * Base of boolean formula trees made of literals and compositions, built by static and instance
 * and/or factories and walked by value-returning or void visitors. Negation works in place through
 * a shared visitor, so derived operators clone wherever the original must survive.
 */
package edu.evralin.motras.legacy.pmtsrc.util.formula;

import java.util.Collection;

public abstract class TreeBoolean implements Cloneable{
	
	public static interface Visitor<R>{
		public R visit(Literal literal);
		public R visit(Composition composition);
	}
	
	public static interface VoidVisitor {
		public void visit(Literal c);
		public void visit(Composition c);
	}

	
	public abstract <R> R accept(Visitor<R> visitor);
	public abstract void accept(VoidVisitor visitor);
	
	
	public static TreeBoolean and(final Collection<TreeBoolean> c){
		return Composition.createComposition(Composition.CONJUNCTION, Util.toTreeArray(c));
	}
	
	public static TreeBoolean and(final TreeBoolean... c){
		return Composition.createComposition(Composition.CONJUNCTION, c);
	}
	
	
	public static TreeBoolean or(final Collection<TreeBoolean> c){
		return Composition.createComposition(Composition.DISJUNCTION, Util.toTreeArray(c));
	}
	
	public static TreeBoolean or(final TreeBoolean... c){
		return Composition.createComposition(Composition.DISJUNCTION, c);
	}
	
	public TreeBoolean and(TreeBoolean f){
		return Composition.createComposition(Composition.CONJUNCTION, this, f);
	}
	
	public TreeBoolean or(TreeBoolean f){
		return Composition.createComposition(Composition.DISJUNCTION, this, f);
	}
	
	/**
	 * Applies De Morgan in place by flipping each literal's negation flag and each composition's
	 * type down the whole tree, then returns the same object.
	 */
	public TreeBoolean not(){
		this.accept(notVisitor);
		return this;
	}

	
	/**
	 * Builds (this & f) | (!this & !f); the clones are what get negated, because not() would
	 * otherwise alter the operands already used in the first conjunct.
	 */
	public TreeBoolean iff(TreeBoolean f){
		return this.and(f)
				.or(this.clone().not()
						.and(f.clone().not()));
	}
	
	/**
	 * Negates the receiver itself, not a copy.
	 */
	public TreeBoolean implies(TreeBoolean f){
		return this.not().or(f);
	}
	
	public abstract TreeBoolean clone();
	
	private static NotVisitor notVisitor = new NotVisitor();
	
	protected static class NotVisitor implements VoidVisitor{
		public void visit(Literal l){
			l.negated = ! l.negated;
		}
		
		public void visit(Composition c){
			c.type = ! c.type;
			for(final TreeBoolean child : c.children){
				child.accept(this);
			}
		}
	}
}
