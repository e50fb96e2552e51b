/*
 * Models what a state requires of its outgoing transitions in two views: a boolean formula over
 * transition atoms and the set of allowed transition subsets. Each subclass stores one shape and
 * derives the other view from it. The shapes are all transitions, a fixed must set, a conjunction
 * of disjunctive groups, an explicit subset list, or an arbitrary formula. Some subclasses derive
 * the subsets directly, while others use TranIterator, which walks the power set of the state's
 * transitions and keeps the subsets that satisfy the formula. The package-private remove methods
 * drop a parameter or transition from the stored shape.
 */
package edu.evralin.xmts;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import edu.evralin.xmts.formula.EvaluateVisitor;
import edu.evralin.xmts.formula.Formula;
import edu.evralin.xmts.formula.RemoveVisitor;
import edu.evralin.xmts.formula.Visitor;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

@NonNullByDefault
public abstract class Obligation
{
	/**
	 * Requires every transition of the state, so the only allowed subset is the full set and the
	 * formula is the conjunction of one atom per transition; nothing is stored, so removals need
	 * no work.
	 */
	public static class All extends Obligation
	{
		public All(State context)
		{
			super(context);
		}

		@Override
		public Formula getFormula()
		{
			return Formula.and(createAtoms(context.getTransitions()));
		}

		public Collection<Transition> getMustTransitions()
		{
			return Collections.unmodifiableCollection(context.getTransitions());
		}

		@Override
		void remove(Parameter parameter)
		{
		}

		@Override
		void remove(Transition transition)
		{
		}

		@Override
		@NonNull
		public Iterator<Set<Transition>> getTranIterator()
		{
			return getTran().iterator();
		}

		@Override
		public Set<Set<Transition>> getTran()
		{
			return Collections.<Set<Transition>> singleton(new HashSet<>(context.getTransitions()));
		}
	}

	public static class DisjunctiveMust extends Obligation
	{
		/**
		 * Maps each group of transitions to the disjunction of its atoms; the obligation's formula
		 * is the conjunction of these disjunctions, so at least one member of every group must be
		 * taken.
		 */
		private Map<Set<Transition>, Formula> disjunctiveMustTransitions;

		public DisjunctiveMust(State context, Set<List<Transition>> disjunctiveMust)
		{
			super(context);
			Preconditions.checkNotNull(disjunctiveMust);

			this.disjunctiveMustTransitions = new HashMap<>(disjunctiveMust.size());
			for (Collection<Transition> group : disjunctiveMust)
				disjunctiveMustTransitions.put(new HashSet<>(group), Formula.or(createAtoms(group)));
		}

		public DisjunctiveMust(State context, Collection<Collection<Transition>> disjunctiveMust)
		{
			super(context);
			Preconditions.checkNotNull(disjunctiveMust);

			this.disjunctiveMustTransitions = new HashMap<>(disjunctiveMust.size());
			for (Collection<Transition> group : disjunctiveMust)
				disjunctiveMustTransitions.put(new HashSet<>(group), Formula.or(createAtoms(group)));
		}

		public Set<Set<Transition>> getDisjunctiveMustTransitions()
		{
			return Collections.unmodifiableSet(disjunctiveMustTransitions.keySet());
		}

		@Override
		public Formula getFormula()
		{
			return Formula.and(disjunctiveMustTransitions.values());
		}

		@Override
		void remove(Parameter parameter)
		{
		}

		@Override
		void remove(Transition transition)
		{
			Map<Set<Transition>, Formula> newDisjunctiveMustTransitions = new HashMap<>(disjunctiveMustTransitions);
			// A group that held the transition gets its disjunction rebuilt from its remaining
			// members. The group is copied, since a key must not change while it is in a map.
			for (Set<Transition> transitions : disjunctiveMustTransitions.keySet())
				if (transitions.contains(transition))
				{
					newDisjunctiveMustTransitions.remove(transitions);
					Set<Transition> remaining = new HashSet<>(transitions);
					remaining.remove(transition);
					newDisjunctiveMustTransitions.put(remaining, Formula.or(createAtoms(remaining)));
				}

			disjunctiveMustTransitions = newDisjunctiveMustTransitions;
		}

		@Override
		public Set<Set<Transition>> getTran()
		{
			return Sets.newHashSet(getTranIterator());
		}

		@Override
		public Iterator<Set<Transition>> getTranIterator()
		{
			// Subsets are found by testing all 2^n subsets of the state's transitions against the
			// formula, so the cost grows exponentially with n.
			return new TranIterator(getContext().getTransitions(), getFormula());
		}
	}

	public static class Generic extends Obligation
	{
		private Formula formula;

		public Generic(State context, Formula formula)
		{
			super(context);

			Preconditions.checkNotNull(formula);
			this.formula = formula;
		}

		@Override
		public Formula getFormula()
		{
			return formula;
		}

		@Override
		void remove(Parameter parameter)
		{
			formula = formula.accept(new RemoveVisitor(parameter));
		}

		@Override
		void remove(Transition transition)
		{
			Visitor<Formula> visitor = new RemoveVisitor(transition);
			formula = formula.accept(visitor);
		}

		@Override
		public Set<Set<Transition>> getTran()
		{
			// TRUE and FALSE are matched by identity and answered without enumeration: every
			// subset, or none.
			if (formula == Formula.TRUE)
				return Sets.powerSet(new HashSet<>(context.getTransitions()));

			if (formula == Formula.FALSE)
				return Collections.emptySet();

			return Sets.newHashSet(getTranIterator());
		}

		@Override
		public Iterator<Set<Transition>> getTranIterator()
		{
			return new TranIterator(getContext().getTransitions(), formula);
		}
	}

	public static class Must extends Obligation
	{
		/**
		 * Each must transition keys its own atom, and the formula is the conjunction of these
		 * atoms.
		 */
		private final Map<Transition, Formula> mustTransitions;

		public Must(State context, Collection<Transition> must)
		{
			super(context);
			Preconditions.checkNotNull(must);
			// Must transitions that are not among the state's transitions throw
			// IllegalArgumentException.
			Preconditions.checkArgument(context.getTransitions().containsAll(must));

			this.mustTransitions = new WeakHashMap<>(must.size());
			for (Transition transition : must)
				mustTransitions.put(transition, new Formula.Atom<>(transition));
		}

		@Override
		public Formula getFormula()
		{
			return Formula.and(mustTransitions.values());
		}

		public Set<Transition> getMustTransitions()
		{
			return Collections.unmodifiableSet(mustTransitions.keySet());
		}

		@Override
		void remove(Parameter parameter)
		{
		}

		@Override
		void remove(Transition transition)
		{
			mustTransitions.remove(transition);
		}

		@Override
		public Set<Set<Transition>> getTran()
		{
			Set<Set<Transition>> tran = new HashSet<>();
			// Allowed subsets are the must set plus any subset of the remaining transitions: with
			// transitions {a, b, c} and must {a}, the result is {a}, {a, b}, {a, c} and {a, b, c}.
			for (Set<Transition> trans : Sets.powerSet(Sets.difference(new HashSet<>(context.getTransitions()), getMustTransitions())))
				tran.add(Sets.union(trans, getMustTransitions()).immutableCopy());

			return tran;
		}

		@Override
		public Iterator<Set<Transition>> getTranIterator()
		{
			return getTran().iterator();
		}
	}

	public static class Tran extends Obligation
	{
		/**
		 * Explicit collection of allowed transition subsets, held by reference as passed to the
		 * constructor.
		 */
		private final Set<Set<Transition>> tran;

		public Tran(State context, Set<Set<Transition>> tran)
		{
			super(context);
			this.tran = tran;
		}

		@Override
		public Formula getFormula()
		{
			// Each allowed subset becomes a conjunction that takes its members and negates every
			// other transition of the state, and these conjunctions are joined by disjunction:
			// with transitions {a, b} and tran {{a}}, the formula is (a and not b).
			List<Formula> formulas = new LinkedList<>();
			for (Set<Transition> transitions : tran)
			{
				List<Formula> group = new LinkedList<>();
				for (Transition transition : transitions)
				{
					group.add(new Formula.Atom(transition));
				}
				for (Transition transition : Sets.difference(new HashSet<Transition>(context.getTransitions()), transitions))
				{
					group.add(new Formula.Atom(transition).not());
				}

				formulas.add(Formula.and(group));
			}

			return Formula.or(formulas);
		}

		@Override
		public Set<Set<Transition>> getTran()
		{
			return Collections.unmodifiableSet(tran);
		}

		@Override
		public Iterator<Set<Transition>> getTranIterator()
		{
			return tran.iterator();
		}

		@Override
		void remove(Parameter parameter)
		{
		}

		@Override
		void remove(Transition transition)
		{
			for (Set<Transition> transitions : tran)
				transitions.remove(transition);
		}
	}

	/**
	 * Lazily yields the subsets of the domain on which the formula evaluates true, holding the
	 * next match one step ahead so that hasNext is only a null check.
	 */
	private static class TranIterator implements Iterator<Set<Transition>>
	{
		private final Iterator<Set<Transition>> assignmentIterator;
		@Nullable
		private Set<Transition> next;
		private final Formula formula;

		protected TranIterator(Collection<Transition> domain, Formula formula)
		{
			this.formula = formula;
			this.assignmentIterator = Sets.powerSet(new HashSet<>(domain)).iterator();
			// A non-null placeholder lets the first call to next pass its empty check; that call
			// discards it and advances to the first matching subset.
			this.next = Collections.emptySet();
			next();
		}

		@Override
		public boolean hasNext()
		{
			return next != null;
		}

		@Override
		public Set<Transition> next()
		{
			Set<Transition> current = next;
			if (current == null)
				throw new NoSuchElementException();

			next = null;

			while (assignmentIterator.hasNext())
			{
				next = assignmentIterator.next();

				// Each candidate subset is handed to EvaluateVisitor and kept only when the
				// formula accepts it; if no candidate remains, next stays null and iteration ends.
				EvaluateVisitor visitor = new EvaluateVisitor(next);
				if (formula.accept(visitor))
					break;
				next = null;
			}

			return current;
		}

		@Override
		public void remove()
		{
			throw new UnsupportedOperationException();
		}
	}

	protected static List<Formula> createAtoms(Collection<Transition> transitions)
	{
		List<Formula> list = new LinkedList<>();
		for (Transition transition : transitions)
		{
			// A null transition throws NullPointerException before any atom is built for it.
			Preconditions.checkNotNull(transition);
			list.add(new Formula.Atom(transition));
		}
		return list;
	}

	protected final State context;

	protected Obligation(State context)
	{
		this.context = context;
	}

	public abstract Formula getFormula();

	public abstract Set<Set<Transition>> getTran();

	public abstract Iterator<Set<Transition>> getTranIterator();

	abstract void remove(Parameter parameter);

	abstract void remove(Transition transition);

	public State getContext()
	{
		return context;
	}
}
