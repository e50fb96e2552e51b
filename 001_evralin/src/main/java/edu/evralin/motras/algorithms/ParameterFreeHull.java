/*
 * Builds a parameter-free system from a parametric one by copying its reachable part once for each
 * subset of parameters, with exactly that subset set true. All copies go into one new BMTS. A
 * fresh initial state receives every copy's initial transitions. Its obligation says that one copy
 * is chosen, that copy's initial obligation holds, and no transition of any other copy is present.
 * copySystemWithAssignment makes each copy, and assign fixes the parameter values in an obligation
 * before its transition atoms are translated.
 */
package edu.evralin.motras.algorithms;

import com.google.common.collect.Sets;

import edu.evralin.motras.algorithms.util.ActionMapper;
import edu.evralin.motras.algorithms.util.StateMapper;
import edu.evralin.motras.algorithms.util.Util;
import edu.evralin.xmts.Parameter;
import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.formula.Formula;
import edu.evralin.xmts.formula.RemoveVisitor;
import edu.evralin.xmts.formula.SimplifyVisitor;
import edu.evralin.xmts.formula.TranslationVisitor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ParameterFreeHull implements Algorithm<TransitionSystem> {
    @Override
    public TransitionSystem apply(State... states) throws IllegalArgumentException {
        Util.checkArguments(this, states);
        
        TransitionSystem result = new TransitionSystem("parameterFreeHull");
        result.setType(TransitionSystem.Type.BMTS);
        State initialState = result.states.create("initialState");
        result.setInitialState(initialState);
        List<Formula> obligations = new ArrayList<>();
        List<List<Transition>> copies = new ArrayList<>();
        
        // Parameters come only from the input state's context; n parameters give 2^n assignments,
        // e.g. {p, q} gives {}, {p}, {q} and {p, q}, while no parameters give one empty assignment
        // and so one copy.
        Set<Parameter> parameters = new HashSet<>(states[0].getContext().parameters.getElements());
        for (Set<Parameter> partialAssigment : Sets.powerSet(parameters)) {
            int first = initialState.getTransitions().size();
            obligations.add(copySystemWithAssignment(states[0], initialState, partialAssigment));
            // The slice from first to the current size holds exactly the transitions this copy
            // added, and it is copied into its own list because subList is a view over a list that
            // keeps growing.
            copies.add(new ArrayList<>(initialState.getTransitions().subList(first, initialState.getTransitions().size())));
        }

        // exactly one copy's choice: its own obligation, every other copy's transitions absent
        List<Formula> choices = new ArrayList<>();
        for (int i = 0; i < copies.size(); i++) {
            List<Formula> choice = new ArrayList<>();
            choice.add(obligations.get(i));
            for (int j = 0; j < copies.size(); j++) {
                if (j != i) {
                    for (Transition transition : copies.get(j)) {
                        choice.add(new Formula.Atom<Transition>(transition).not());
                    }
                }
            }
            // For two copies A and B the result is (obligation A and not b1 and not b2) or
            // (obligation B and not a1 and not a2), where a1, b1 are their initial transitions.
            choices.add(Formula.and(choice));
        }
        initialState.setObligation(Formula.or(choices).accept(new SimplifyVisitor()));
        return result;
    }

    /**
     * Copies the part reachable from state into initialState's system, with the parameters in
     * partialAssigment true and all others false, and gives initialState the copy's initial
     * transitions. Returns the copy's initial obligation over those transitions of initialState.
     */
    private Formula copySystemWithAssignment(State state, State initialState, Set<Parameter> partialAssigment) {
        StateMapper<State> stateMapper = new StateMapper<>(initialState.getContext());
        ActionMapper actionMapper = new ActionMapper(initialState.getContext());
        Deque<State> waiting = new ArrayDeque<>();
        Set<State> seen = new HashSet<>();
        waiting.add(state);
        // States are marked as seen when queued, not when processed, so each reachable state is
        // queued and copied once even when several transitions lead to it.
        seen.add(state);
        while (!waiting.isEmpty()) {
            State element = waiting.removeFirst();
            State copy = stateMapper.map(element);
            Map<Transition, Transition> transitionMap = new IdentityHashMap<>();
            for (Transition transition : element.getTransitions()) {
                if (seen.add(transition.getState())) {
                    waiting.addLast(transition.getState());
                }
                transitionMap.put(transition, copy.createTransition(
                        actionMapper.map(transition.getAction()), stateMapper.map(transition.getState())));
            }
            // Parameters are fixed first, so only transition atoms are left for the translation to
            // the copied transitions.
            copy.setObligation(assign(element, partialAssigment).accept(new TranslationVisitor<>(transitionMap)));
        }

        // The initial state of the result gets its own copies of the start state's outgoing
        // transitions, with the same mapped targets, and the returned obligation refers to these
        // rather than to the start state's copy.
        Map<Transition, Transition> transitionMap = new IdentityHashMap<>();
        for (Transition transition : state.getTransitions()) {
            transitionMap.put(transition, initialState.createTransition(
                    actionMapper.map(transition.getAction()), stateMapper.map(transition.getState())));
        }
        return assign(state, partialAssigment).accept(new TranslationVisitor<>(transitionMap));
    }

    /**
     * The state's obligation with each parameter atom replaced by its truth value, simplified.
     */
    private Formula assign(State state, final Set<Parameter> partialAssigment) {
        // Only atom handling is replaced: parameter atoms become TRUE or FALSE by membership in
        // the assignment and other atoms stay, so p or t with p outside the set becomes FALSE or t
        // before simplification.
        return state.getObligation().getFormula().accept(new RemoveVisitor(null) {
            @Override
            public Formula visit(Formula.Atom<?> atom) {
                if (atom.getPayload() instanceof Parameter) {
                    return partialAssigment.contains(atom.getPayload()) ? Formula.TRUE : Formula.FALSE;
                }
                return atom;
            }
        }).accept(new SimplifyVisitor());
    }

    @Override
    public int getArity() {
        return 1;
    }

    @Override
    public Set<TransitionSystem.Type> getSupportedTypes() {
        return EnumSet.of(TransitionSystem.Type.PMTS);
    }

    @Override
    public String toString() {
        return "Parameter-Free Hull";
    }
}
