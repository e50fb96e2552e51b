/*
 * Builds a randomly chosen refinement of one input state: a waiting-queue walk copies each reached
 * state and its transitions into a new BMTS and rewrites the copy's obligation. Parameters are
 * removed from the obligation, the remaining transition atoms are mapped to the new transitions,
 * and one new transition is picked at random and made required.
 */
package edu.evralin.motras.algorithms;

import com.google.common.collect.ImmutableSet;

import edu.evralin.motras.algorithms.util.Util;
import edu.evralin.xmts.Parameter;
import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.formula.Formula;
import edu.evralin.xmts.formula.RemoveVisitor;
import edu.evralin.xmts.formula.SimplifyVisitor;
import edu.evralin.xmts.formula.TranslationVisitor;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class RandomRefinement extends WaitingQueueAlgorithm<State> implements Algorithm<State> {
	@Override
	public State apply(State... input) throws IllegalArgumentException {
		Util.checkArguments(this, input);
		run(input[0]);
		return transitionSystem.getInitialState();
	}

	@Override
	public int getArity() {
		return 1;
	}

	@Override
	public Set<TransitionSystem.Type> getSupportedTypes() {
		return ImmutableSet.of(TransitionSystem.Type.MTS, TransitionSystem.Type.DMTS, TransitionSystem.Type.BMTS,
				TransitionSystem.Type.PMTS);
	}

	
	@Override
	public String toString() {
		return "Random Refinement";
	}
	
	private State getState(State state) {
		State newState = stateMapper.map(state);
		// The original state is queued, not its copy, so process later reads its transitions and
		// obligation.
		queue(state);
		return newState; 
	}
	
	@Override
	protected void process(State element) {
		State state = stateMapper.map(element);

		// Keys are compared by identity, so each original transition object maps to the copy
		// created for it in this call.
		final Map<Transition, Transition> transitionMap = new IdentityHashMap<>(
				element.getTransitions().size());
		for (Transition transition : element.getTransitions()) {
			State newState = getState(transition.getState());
			Transition newTransition = state.createTransition(
					actionMapper.map(transition.getAction()), newState);
			transitionMap.put(transition, newTransition);
		}
		
		// drop all parameters from the obligation and translate it to the new transitions
		Formula oldFormula = element.getObligation().getFormula();
		for (Parameter parameter : element.getContext().parameters.getElements()) {
			// Each parameter of the context gets its own RemoveVisitor pass, applied one after
			// another.
			oldFormula = oldFormula.accept(new RemoveVisitor(parameter));
		}
		oldFormula = oldFormula.accept(new SimplifyVisitor());
		oldFormula = oldFormula.accept(new TranslationVisitor<>(transitionMap));
		// additionally require one randomly chosen transition, where the state has one
		if (!state.getTransitions().isEmpty()) {
			// nextInt(size) picks an index from 0 to size minus 1; with three transitions, index 2
			// adds the third transition as a conjunct, so it must be present; a new Random is made
			// on each call.
			oldFormula = oldFormula.and(
					new Formula.Atom<Transition>(
							state.getTransitions().get(
									new Random().nextInt(state.getTransitions().size()))
							));
		}
		state.setObligation(oldFormula);
	}

	@Override
	protected void setup(TransitionSystem transitionSystem) {
		transitionSystem.setId("RandomRefinement");
		transitionSystem.setType(TransitionSystem.Type.BMTS);
	}
}
