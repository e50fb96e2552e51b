/*
 * Turns a tree formula into a clause list plus a quantifier prefix. After catching constant
 * literals, the constructor runs either a naive distributing visitor or a Tseitin visitor, chosen
 * by argument or by the configured default. Both visitors inherit literal and conjunction handling
 * and differ only on disjunctions. The Tseitin path existentially quantifies its auxiliary
 * variables once conversion ends.
 */
package edu.evralin.motras.legacy.pmtsrc.util.formula;

import com.google.common.collect.Lists;

import edu.evralin.motras.legacy.pmtsrc.util.LegacyConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class QuantifiedBoolean {
	private final LinkedList<Quantifier> quantifiers = new LinkedList<>();
	private final List<List<Literal>> clauses;
	
	public static enum ConversionMethod{
		NAIVE, TSEITIN
	}
	
	public QuantifiedBoolean(TreeBoolean treeFormula){
		this(treeFormula, LegacyConfiguration.config.CNF_CONVERSION_METHOD);
	}
	
	public QuantifiedBoolean(TreeBoolean treeFormula, final ConversionMethod method){
		// Constant true becomes one empty clause and constant false becomes no clauses, as marked
		// below, and neither case adds quantifiers; any other literal falls through to the normal
		// conversion.
		if(treeFormula instanceof Literal){
			//handle constant formulas
			if(((Literal)treeFormula).isTrue()){
				this.clauses = new ArrayList<>();
				this.clauses.add(new ArrayList<Literal>());
				return; //formula is constantly true
			}else if(((Literal)treeFormula).isFalse()){
				this.clauses = new ArrayList<>();
				return; //formula is constantly false
			}
		}
		
		//convert tree based formula to clause based forumla
		switch(method){
		case TSEITIN:{
			TseitinVisitor tVisitor = new TseitinVisitor();
			this.clauses = treeFormula.accept(tVisitor);
			// getRange must follow accept because it finishes the factory's initialization, which
			// has to wait until every auxiliary variable is drawn.
			exists(tVisitor.getRange());
			break;}
		case NAIVE:
		default:
			this.clauses = treeFormula.accept(nVisitor);
		}
	}
	
	/**
	 * addFirst puts each new quantifier outermost, so the Tseitin exists from the constructor ends
	 * up innermost beneath any later calls; empty ranges are dropped.
	 */
	public void exists(final LiteralRange v){
		if(!v.isEmpty()){
			quantifiers.addFirst(new Quantifier(Quantifier.EXISTS, v));
		}
	}
	
	public void forall(final LiteralRange v){
		if(!v.isEmpty()){
			quantifiers.addFirst(new Quantifier(Quantifier.FORALL, v));
		}
	}
	
	public List<List<Literal>> getClauses(){return this.clauses;}
	
	public List<Quantifier> getQuantifiers(){
		return Collections.unmodifiableList(quantifiers);
	}
	
	@Override
	public String toString(){
		return "QuantifiedBoolean [quantifiers=" + quantifiers + ", clauses=" + clauses + "]";
	}
	
	/**
	 * A literal becomes a single unit clause, and a conjunction concatenates its children's
	 * clauses.
	 */
	protected static abstract class ConverterVisitor implements TreeBoolean.Visitor<List<List<Literal>>>{
		@Override
		public List<List<Literal>> visit(Literal c) {
			List<List<Literal>> clauses = Lists.newArrayList();
			clauses.add(Lists.newArrayList(c));
			
			return clauses;
		}

		@Override
		public List<List<Literal>> visit(Composition c) {
			if(c.type == Composition.CONJUNCTION){
				return visitConjunction(c.children);
			}else{
				return visitDisjunction(c.children);
			}
		}
		
		private List<List<Literal>> visitConjunction(TreeBoolean[] c){
			List<List<Literal>> clauses = Lists.newArrayListWithExpectedSize(c.length);
			for(final TreeBoolean child : c){
				clauses.addAll(child.accept(this));
			}
			
			return clauses;
		}
		
		protected abstract List<List<Literal>> visitDisjunction(TreeBoolean[] c);
	}
	
	private static final NaiveVisitor nVisitor = new NaiveVisitor();
	protected static class NaiveVisitor extends ConverterVisitor{
		/**
		 * This method is called, when the visitor should visit a disjunction of clauses
		 * The algorithm distributes the disjunction to get one single conjunction
		 * @return list with the conjunction
		 */
		@Override
		protected List<List<Literal>> visitDisjunction(TreeBoolean[] c){
			List<List<Literal>> clauses = Lists.newArrayListWithExpectedSize(c.length);
			List<List<Literal>> leftClauses = Lists.newArrayListWithExpectedSize(c.length);
			List<List<Literal>> rightClauses = Lists.newArrayListWithExpectedSize(c.length);
			
			
			// Splits off the first child, recurses on the OR of the rest, then crosses every left
			// clause with every right clause. For a | (b & c), left is [[a]] and right is
			// [[b],[c]], giving [[a,b],[a,c]]. The clause count is the product of the children's
			// counts, so output can grow exponentially.
			TreeBoolean[] rest = new TreeBoolean[c.length-1];
			System.arraycopy(c, 1, rest, 0, rest.length);
			
			TreeBoolean left = c[0];
			TreeBoolean right = TreeBoolean.or(rest); //recursion on the right part
			
			rightClauses = right.accept(this);
			
			leftClauses = left.accept(this); //left has to be accepted because it can be an OR or literal
			
			for(List<Literal> leftClause : leftClauses){
				for(List<Literal> rightClause : rightClauses){ //(a | (b & c)) will become ((a | b) & (a | c))
					List<Literal> clause = Lists.newArrayList();
					clause.addAll(leftClause);
					clause.addAll(rightClause);
					clauses.add(clause);
				}
			}
			
			return clauses;
		}
		
	}
	
	protected static class TseitinVisitor extends ConverterVisitor{
		/**
		 * Each visitor owns its own factory, which the constructor opens for initialization and
		 * getRange closes.
		 */
		private final AuxiliaryLiteralFactory manager = new AuxiliaryLiteralFactory();
		
		protected TseitinVisitor(){
			manager.startInitialization();
		}
		
		public LiteralRange getRange(){
			manager.finishInitialization();
			return manager.getLiteralRange();
		}
		
		@Override
		protected List<List<Literal>> visitDisjunction(TreeBoolean[] c) {
			List<List<Literal>> clauses = Lists.newArrayListWithExpectedSize(c.length + 1);
			List<Literal> auxClause = Lists.newArrayListWithExpectedSize(c.length);
			
			// Literal children go straight into the disjunction clause. Any other child is
			// converted and a fresh auxiliary variable x is drawn; the literal built with flag
			// true on x is appended to each child clause, and plain x joins the disjunction
			// clause. For a | (b & c) this gives [b, x*], [c, x*] and [a, x], where x* is the
			// flagged literal.
			for(final TreeBoolean child : c){
				if(child instanceof Literal){
					auxClause.add((Literal)child);
					continue;
				}
				
				List<List<Literal>> childClauses = child.accept(this);
				
				int auxVariable = manager.getVariable();
				Literal auxLiteral = new Literal(auxVariable, true);
				
				for(final List<Literal> clause : childClauses){
					clause.add(auxLiteral);
					clauses.add(clause);
				}
				
				auxClause.add(new Literal(auxVariable));
			}
			
			clauses.add(auxClause);
			
			return clauses;
		}
	}
}
