/*
 * Builds obligations for a state, choosing the most specific subclass that can hold a given
 * formula. A formula is tried first as a plain must set, then as a conjunction of disjunctive
 * groups, and is otherwise kept as a generic formula. The unpack helpers do the shape matching by
 * returning null whenever a child is not an atom carrying a transition.
 */
package edu.evralin.xmts;

import edu.evralin.xmts.formula.CheckContextVisitor;
import edu.evralin.xmts.formula.Formula;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.eclipse.jdt.annotation.Nullable;

@NonNullByDefault
public class ObligationFactory
{
	public static Obligation create(State state)
	{
		return createAll(state);
	}

	public static Obligation create(State state, Formula formula)
	{
		// The formula is run through CheckContextVisitor for this state before classification; the
		// visitor's return value is not used.
		formula.accept(new CheckContextVisitor(state));

		Obligation obligation = createMust(state, formula);
		if (obligation != null)
			return obligation;

		// Order matters: a conjunction of transition atoms would also unpack here as singleton
		// groups, so trying createMust first keeps it a Must. For example, a and (b or c) fails
		// createMust and becomes the groups {a} and {b, c}.
		obligation = createDisjunctiveMust(state, formula);
		if (obligation != null)
			return obligation;

		return createGeneric(state, formula);
	}

	public static Obligation create(State state, Set<Set<Transition>> tran)
	{
		return new Obligation.Tran(state, tran);
	}

	public static Obligation.All createAll(State state)
	{
		return new Obligation.All(state);
	}

	@Nullable
	public static Obligation.DisjunctiveMust createDisjunctiveMust(State state, Formula formula)
	{
		if (formula instanceof Formula.Disjunction)
		{
			Collection<Transition> transitions = unpack((Formula.Disjunction) formula);
			if (transitions != null)
				return new Obligation.DisjunctiveMust(state, Collections.singleton(transitions));
			else
				return null;
		}
		else if (formula instanceof Formula.Conjunction)
		{
			List<Collection<Transition>> disjunctiveMustTransitions = new LinkedList<>();
			for (Formula childFormula : ((Formula.Conjunction) formula).getChildren())
			{
				// A bare transition atom among the children becomes a group of one; any child that
				// is neither such an atom nor a disjunction of them rejects the whole formula.
				Transition transition = unpack(childFormula);
				if (transition != null)
				{
					disjunctiveMustTransitions.add(Collections.singleton(transition));
					continue;
				}

				if (!(childFormula instanceof Formula.Disjunction))
					return null;

				Set<Transition> transitions = unpack((Formula.Disjunction) childFormula);
				if (transitions == null)
					return null;

				disjunctiveMustTransitions.add(transitions);
			}

			return new Obligation.DisjunctiveMust(state, disjunctiveMustTransitions);
		}
		else
		{
			return null;
		}
	}

	public static Obligation.Generic createGeneric(State state, Formula formula)
	{
		return new Obligation.Generic(state, formula);
	}

	@Nullable
	public static Obligation.Must createMust(State state, Formula formula)
	{
		if (formula == Formula.TRUE)
		{
			// TRUE is read as a must obligation with no required transitions.
			return new Obligation.Must(state, Collections.<Transition> emptyList());
		}
		else
		{
			Transition transition = unpack(formula);
			if (transition != null)
				return new Obligation.Must(state, Collections.singleton(transition));
			else if (formula instanceof Formula.Conjunction)
			{
				Set<Transition> mustTransitions = unpack((Formula.Conjunction) formula);
				if (mustTransitions != null)
					return new Obligation.Must(state, mustTransitions);
			}
		}

		return null;
	}

	@Nullable
	protected static Set<Transition> unpack(Formula.Composite composite)
	{
		// Duplicate transitions collapse in the set, and a single non-transition child makes the
		// whole result null.
		Set<Transition> transitions = new HashSet<>(composite.getChildren().size());
		for (Formula formula : composite.getChildren())
		{
			Transition transition = unpack(formula);
			if (transition == null)
				return null;
			transitions.add(transition);
		}
		return transitions;
	}

	@Nullable
	protected static Transition unpack(Formula formula)
	{
		if (formula instanceof Formula.Atom)
		{
			Object payload = ((Formula.Atom<?>) formula).getPayload();
			if (payload instanceof Transition)
				return (Transition) payload;
		}

		return null;
	}
}
