package edu.evralin.motras.legacy.pmtsrc.util.formula;

import edu.evralin.motras.algorithms.util.StatePair;
import edu.evralin.xmts.Transition;

import it.unimi.dsi.fastutil.ints.Int2IntMap;
import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;

import java.util.HashMap;
import java.util.Map;

	/**
	 * Factory for literals of transitions prefixed by a {@link StatePair}.
	 * Transition literals from a {@link LiteralFactory} of type {@link Transition} are translated into new variables, one set per prefix.
	 */
	public class PrefixedTransitionFactory extends AbstractLiteralFactory{
		/**
		 * maps a prefix to a translation from transition variables to prefixed transition variables.
		 */
		private final Map<StatePair, Int2IntMap> prefixedTransitionMap;

		/**
		 * {@link LiteralFactory} providing the literals of unprefixed transitions.
		 */
		private final LiteralFactory<Transition> transitionFactory;

		/**
		 * This visitor rewrites the formula in place. Composition children are replaced, and
		 * transition literals become new prefixed literals while other literals are kept.
		 */
		private class TransitionPrefixer implements TreeBoolean.Visitor<TreeBoolean>{
			private final StatePair prefix;
			
			TransitionPrefixer(StatePair p){
				prefix = p;
			}
			
			@Override
			public TreeBoolean visit(Composition c) {
				TreeBoolean[] children = c.children;
				for(int i = 0; i < children.length; i++) {
					children[i] = children[i].accept(this);
				}
				return c;
			}

			@Override
			public TreeBoolean visit(Literal l) {
				// Constants have variable -1, which no factory range contains, so they are
				// returned before the lookup.
				if(l.isTrue() || l.isFalse()){
					return l;
				}
				// Every variable literal must lie in a finished factory's range. Otherwise lookup
				// returns null and the domain access fails.
				AbstractLiteralFactory origin = PrefixedTransitionFactory.lookup(l.variable);
				if(origin.domain.equals(Domain.TRANSITION)){
					return getLiteral(prefix, l);
				}
				return l;
			}
		}
		
		/**
		 * Helper Method to figure out, which {@link AbstractLiteralFactory} instances contains the given variable
		 * @param variable
		 * @return {@link AbstractLiteralFactory} instances to which the given variable belongs or <code>null</code>
		 */
		protected static AbstractLiteralFactory lookup(int variable){
			// This is a linear scan over the finished factories in numbering order.
			for(AbstractLiteralFactory f : initializedFactories){
				LiteralRange r = f.getLiteralRange();
				if(r.lowerBound <= variable && variable < r.upperBound){
					return f;
				}
			}
			return null;
		}
		
		/**
		 * Constructor.
		 * @param l factory providing the literals of unprefixed transitions
		 */
		public PrefixedTransitionFactory(LiteralFactory<Transition> l) {
			super(Domain.PREFIXEDTRANSITION);
			this.transitionFactory = l;
			this.prefixedTransitionMap = new HashMap<>();
		}

		

		/**
		 * @param prefix prefix
		 * @param transition literal of an unprefixed transition
		 * @return the literal of the prefixed transition, negated like the given literal
		 */
		protected Literal getLiteral(StatePair prefix, Literal transition) {
			// Each prefix has its own translation table. The same prefix and transition variable
			// always give the same variable, while different prefixes give distinct variables.
			Int2IntMap mapping = prefixedTransitionMap.get(prefix);
			if(mapping == null){
				mapping = new Int2IntOpenHashMap();
				prefixedTransitionMap.put(prefix, mapping);
			}
			// New prefixed variables can only be reserved before this factory's
			// finishInitialization. Afterwards, an unseen prefix and transition pair throws
			// IllegalStateException.
			return new Literal(getVariable(mapping, transition.variable), transition.negated);
		}
		
		public Literal getLiteral(StatePair prefix, Transition transition) {
			return getLiteral(prefix, this.transitionFactory.getLiteral(transition));
		}
		
		/**
		 * Replaces every occurance of a literal translating a transition with a prefixed transition. Compositions are modified in place.
		 * @param prefix prefix of the transitions
		 * @param formula formula to be prefixed
		 * @return the prefixed formula
		 */
		public TreeBoolean prefix(StatePair prefix, TreeBoolean formula){
			// Callers must use the returned value, because a top-level literal is replaced rather
			// than modified.
			return formula.accept(new TransitionPrefixer(prefix));
		}
	}
