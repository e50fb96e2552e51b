/*
 * Returns a randomly mutated clone of a transition system. It adds or removes actions and states,
 * adds, deletes or re-labels transitions, and strengthens or weakens state obligations, in that
 * order. Every choice comes from one Random seeded with 4, so later calls on the same instance
 * continue the same sequence. A step that cannot be applied decrements its loop counter, so each
 * distance counts only changes that succeeded. Such a step is retried until one succeeds: a
 * duplicate transition, removing the initial state, or a state without transitions.
 */
package edu.evralin.motras.benchmarker;

import edu.evralin.xmts.Action;
import edu.evralin.xmts.Obligation;
import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.formula.CheckContextVisitor;
import edu.evralin.xmts.formula.Formula;
import edu.evralin.xmts.formula.RemoveVisitor;
import edu.evralin.xmts.formula.ReplaceVisitor;
import edu.evralin.xmts.formula.SimplifyVisitor;
import edu.evralin.xmts.utils.RandomUtil;

import java.util.NoSuchElementException;
import java.util.Random;

import org.eclipse.jdt.annotation.NonNull;

public class TransitionSystemModifier {


	private final Random randomness = new Random(4);

	public @NonNull TransitionSystem preformChanges(@NonNull TransitionSystem original, int actionDistance, int stateDistance, int transitionDistance, int obligationDistance) {
		// All changes go to the clone, and original is left as it was.
		@NonNull TransitionSystem current = original.clone();
		current.setId(current.getId() + "_modified");
		for (int i = 0; i < actionDistance; ++i) {
			if (randomness.nextBoolean()) {
				current.actions.create();
			}else {
				@NonNull Action action = selectRandomAction(current);
				current.actions.remove(action);
			}
		}
		for (int i = 0; i < stateDistance; ++i) {
			if (randomness.nextBoolean()) {
				current.states.create();
			}else {
				@NonNull State state = selectRandomState(current);
				if (current.getInitialState() != state) {
					current.states.remove(state);
				}else {
					// The initial state is never removed, and the step is retried instead.
					--i;
				}
			}
		}
		for (int i = 0; i < transitionDistance; ++i) {
			try {
				switch (randomness.nextInt(3)) {
					// add transition
					case 0: {
						@NonNull State src = selectRandomState(current);
						@NonNull State dst = selectRandomState(current);
						@NonNull Action a = selectRandomAction(current);
						// A transition is added only if none with the same action and target
						// already exists.
						if (null == src.getTransition(a, dst)) {
							src.createTransition(a, dst);
						}else {
							--i;
						}
						break;
					} 
					// delete transition
					case 1: {
						@NonNull Transition t = selectRandomTransition(current);
						t.getContext().removeTransition(t);
						break;
					} 
					// change transition
					case 2: {
						@NonNull State src = selectRandomState(current);
						@NonNull Action a = selectRandomAction(current);
						@NonNull Transition t = selectRandomTransition(src);
						if (null == src.getTransition(a, t.getState())) {
							@NonNull Transition t2 = src.createTransition(a, t.getState());
							@NonNull ReplaceVisitor replaceVisitor = new ReplaceVisitor(t, t2);
							@NonNull Formula f = src.getObligation().getFormula().accept(replaceVisitor);
							src.setObligation(f);
							src.removeTransition(t);
							@NonNull CheckContextVisitor checkContextVisitor = new CheckContextVisitor(src);
							src.getObligation().getFormula().accept(checkContextVisitor);
						}else {
							--i;
						}
						break;
					} 
					default:
						throw new IllegalStateException();
				}
			} catch (NoSuchElementException e) {
				--i;
			}
		}
		for (int i = 0; i < obligationDistance; ++i) {
			@NonNull State state = selectRandomState(current);
			@SuppressWarnings("null")
			@NonNull Obligation obligation = state.getObligation();
			@NonNull SimplifyVisitor simplifyVisitor = new SimplifyVisitor();
			try {
				// Either conjoins an atom for one of the state's transitions or strips that
				// transition from the formula, and simplifies the result in both cases.
				if (randomness.nextBoolean()) {
					@NonNull Transition t = selectRandomTransition(state);
					@NonNull Formula f = obligation.getFormula().and(new Formula.Atom(t));
					state.setObligation(f.accept(simplifyVisitor));
				} else {
					@NonNull Transition t = selectRandomTransition(state);
					@NonNull Formula f = obligation.getFormula();
					@NonNull RemoveVisitor r = new RemoveVisitor(t);
					state.setObligation(f.accept(r).accept(simplifyVisitor));
				}
			} catch (NoSuchElementException e) {
				--i;
			}
		}

		return current;
	}

	protected @NonNull Action selectRandomAction(@NonNull TransitionSystem transitionSystem) {
		return RandomUtil.randomElement(randomness, transitionSystem.actions.getElements());
	}

	private @NonNull State selectRandomState(@NonNull TransitionSystem transitionSystem) {
		return RandomUtil.randomElement(randomness, transitionSystem.states.getElements());
	}

	private @NonNull Transition selectRandomTransition(@NonNull TransitionSystem transitionSystem) {
		@NonNull State state = selectRandomState(transitionSystem);
		return selectRandomTransition(state);
	}

	/**
	 * Throws on an empty transition set, and the loops catch this to retry.
	 */
	private @NonNull Transition selectRandomTransition(@NonNull State state) {
		if (state.getTransitions().isEmpty()) {
			throw new NoSuchElementException();
		}
		return RandomUtil.randomElement(randomness, state.getTransitions());
	}

}
