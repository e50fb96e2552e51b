package edu.evralin.motras.algorithms;

import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.SetMultimap;

import edu.evralin.motras.algorithms.util.StatePair;
import edu.evralin.motras.algorithms.util.Util;
import edu.evralin.xmts.Action;
import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;
import edu.evralin.xmts.TransitionSystem;

import java.util.Collection;
import java.util.Deque;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Represents a quotient algorithm of a state. It removes all states from the given
 * transition system which (should) cause (an inevitable reach of) an inconsistent state.
 * Basically an inconsistent state has a must transition for which the refined state does
 * not have a corresponding transition. Furthermore we have to remove any state from where
 * we can reach an inconsistent state with a branch of must transitions.
 */
public class Quotient extends WaitingQueueAlgorithm<StatePair> implements Algorithm<State> {
	private State trapState;
	private List<String> alphabet;
	/* When producing (must) successors of a state we cannot immediately remove any inconsistent
	 * state. Instead we will store all inconsistent states in here and remove them after the
	 * process phase.
	 */
	private Deque<State> inconsitentStates;
	/* Each state holds a set of parent states connected with a must transition. Therefore
	 * whenever we remove an inconsistent state we don't have to look for its parents but
	 * immediately can enqueue them for removal.
	 */
	private SetMultimap<State, State> mustParents;
	
	@Override
	public State apply(State... states) throws IllegalArgumentException {
		Util.checkArguments(this, states);
		
		// gather our alphabet
		ImmutableList.Builder<String> builder = ImmutableList.builder();
		// An action present in both systems appears twice in the alphabet.
		for (Action a : states[0].getContext().actions.getElements()) {
			builder.add(a.getId());
		}
		for (Action a : states[1].getContext().actions.getElements()) {
			builder.add(a.getId());
		}
		alphabet = builder.build();
		
		inconsitentStates = new LinkedList<>();
		mustParents = HashMultimap.create();
		// setup iterates alphabet, so alphabet is assigned before run.
		run(new StatePair(states[0], states[1]));
		// now we have to remove all states from the transition system that should be inconsistent
		while (!inconsitentStates.isEmpty()) {
			State inconsitentState = inconsitentStates.remove();
			// A state already removed is skipped, so must cycles do not re-queue each other.
			if (!transitionSystem.states.contains(inconsitentState.getId()))
				continue;
			inconsitentStates.addAll(mustParents.get(inconsitentState));
			transitionSystem.states.remove(inconsitentState);
		}
		// Pruning starts from the initial state, so it is skipped when there is none.
		if (transitionSystem.getInitialState() != null) {
			Util.removeUnreachableStates(transitionSystem, transitionSystem.getInitialState());
		}

		// Clearing the per-call fields lets the next apply start empty instead of carrying states
		// from the previous quotient.
		inconsitentStates = null;
		mustParents = null;
		alphabet = null;
		trapState = null;
		
		return transitionSystem.getInitialState();
	}

	@Override
	public int getArity() {
		return 2;
	}

	@Override
	public Set<TransitionSystem.Type> getSupportedTypes() {
		return EnumSet.of(TransitionSystem.Type.MTS);
	}

	@Override
	public String toString() {
		return "Quotient";
	}
	
	/**
	 * Looks for a corresponding transition to the new state and returns it if it exists. If not
	 * a new transitions is created that redirects to the given state.
	 */
	private Transition getTransition(State context, String action, State state) {
		// An existing transition is reused. If an action is listed twice in the alphabet, this
		// avoids a second transition to the same target.
		Transition t = context.getTransition(transitionSystem.actions.lookup(action), state);
		if (t == null)
			t = context.createTransition(transitionSystem.actions.lookup(action), state);
		return t;
	}
	
	@Override
	protected void process(StatePair element) {
		// A state counts as deterministic when it has as many actions as transitions, i.e. at most
		// one transition per action. The iterator().next() calls below rely on this.
		Preconditions.checkArgument(
				element.get(1).getActions().size() == element.get(1).getTransitions().size(),
				"State %s is non-determinstic.", element.get(1).getId());
		Preconditions.checkArgument(
				element.get(2).getActions().size() == element.get(2).getTransitions().size(),
				"State %s is non-determinstic.", element.get(2).getId());
		
		State state = stateMapper.map(element);
		List<StatePair> localQueue = new LinkedList<> ();
		List<Transition> mustTransitions = new LinkedList<>();
		for (String action : alphabet) {
			Collection<Transition> transitions1 = element.get(1).getTransitions(action);
			Collection<Transition> transitions2 = element.get(2).getTransitions(action);
			Collection<Transition> mustTransitions1 = Util.getMustTransitions(element.get(1), action);
			Collection<Transition> mustTransitions2 = Util.getMustTransitions(element.get(2), action);

			// Inconsistent means the first state must do the action but the second cannot.
			// Returning here skips the remaining actions, queues no successors and sets no must
			// obligation for this state.
			if (!mustTransitions1.isEmpty() && mustTransitions2.isEmpty()) {
				// ignore all transitions if a state is inconsistent and handle it later
				inconsitentStates.add(state);
				return;
			}
			
			// Without a transition in the second state the action leads to the trap state.
			if (transitions2.isEmpty()) {
				// When this branch runs, the check above guarantees the first state has no must
				// transition for the action, so the action goes to the trap state.
				getTransition(state, action, trapState);
				continue;
			}

			
			// we are sure of the following lines because we know that we have only deterministic transitions
			if (!transitions1.isEmpty()) {
				Transition transition1 = transitions1.iterator().next();
				Transition transition2 = transitions2.iterator().next();
				StatePair pair = new StatePair(
						transition1.getState(),
						transition2.getState());
				localQueue.add(pair);
				
				// The successor is mapped now so the transition can point to it before its pair is
				// processed.
				State nextState = stateMapper.map(pair);
				Transition transition = getTransition(state, action, nextState);
				// Only actions that are must in both states become must transitions of the
				// quotient.
				if (!mustTransitions1.isEmpty() && !mustTransitions2.isEmpty()) {
					mustTransitions.add(transition);
					/* For every must successor we store its parents, so that they can be removed
					 * as well if the successor turns out to be inconsistent.
					 */
					mustParents.put(nextState, state);
					
				}
			}
		}
		
		// add to queue		
		for (StatePair e : localQueue)
			queue(e);

		// The obligation is set after the loop so it covers every must transition collected for
		// this state.
		state.setMustObligation(mustTransitions);
	}

	@Override
	protected void setup(TransitionSystem system) {
		system.setId("Quotient");

		/* Creates trap state with self loops for all actions. Using this state gives us completed
		 * quotients:
		 * - all states of Q(T1, T2) refine (or more general: conform) to T1
		 * - and all states of Q(T1, T2) refine T2
		 * the latter is only true for states that weren't explicitly deleted because they were
		 * inconsistent!
		 */
		trapState = system.states.create("trap");
		for (String actionId : alphabet) {
			if(system.actions.contains(actionId)) {
				continue;
			}
			// Actions created here make the action lookup in getTransition succeed later for these
			// ids.
			Action action = system.actions.create(actionId);
			trapState.createTransition(action, trapState);
		}
	}
}
