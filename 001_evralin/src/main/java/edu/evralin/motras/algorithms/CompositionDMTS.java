/*
 * Composes MTS or DMTS inputs and labels the result as a DMTS. The obligation of each composed
 * state is built from the disjunctive must sets of both component states, after translating them
 * through the map that AbstractComposition fills.
 */
package edu.evralin.motras.algorithms;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import edu.evralin.motras.algorithms.util.Util;
import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.TransitionSystem.Type;
import edu.evralin.xmts.formula.Formula;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class CompositionDMTS extends AbstractComposition {

    public CompositionDMTS(Set<String> synchronizingAlphabet) {
        super(synchronizingAlphabet);
    }

    public CompositionDMTS(String synchronizingAlphabet) {
        super(synchronizingAlphabet);
    }

    @Override
    public Set<Type> getSupportedTypes() {
        return ImmutableSet.of(Type.MTS, Type.DMTS);
    }

    public String toString() {
        return "Composition (DMTS)";
    }

	@Override
	protected void setObligation(State newState, State state1, State state2, SetMultimap<Transition, Transition> translationMap) {
		Set<Set<Transition>> dischargeSet1 = Util.getDisjunctiveMustTransitions(state1);
		Set<Set<Transition>> dischargeSet2 = Util.getDisjunctiveMustTransitions(state2);
        // A state without disjunctive sets gives a product holding one empty list, so the other
        // side's choices still pass through the loops.
        Set<List<Transition>> cartesian_product1 = Sets.cartesianProduct(new LinkedList<Set<Transition>>(dischargeSet1));
        Set<List<Transition>> cartesian_product2 = Sets.cartesianProduct(new LinkedList<Set<Transition>>(dischargeSet2));
        Set<Set<Transition>> composedTran = new HashSet<Set<Transition>> ();


        for (Collection<Transition> c1: cartesian_product1) {
        	for (Collection<Transition> c2: cartesian_product2) {

        		Set<Transition> composedTransitions = new HashSet<Transition>();
        		for (Transition t1: c1) {
        			composedTransitions.addAll(translationMap.get(t1));
        		}
        		for (Transition t2: c2) {
        			composedTransitions.addAll(translationMap.get(t2));
        		}
                // Choices whose members all lack translations, such as unpartnered synchronized
                // transitions, are dropped.
                if (!composedTransitions.isEmpty()) {
                    composedTran.add(composedTransitions);
                }
			}
		}

        List<Set<Transition>> composedTranSet = new ArrayList<Set<Transition>>(composedTran);

        // When no candidate set survives, the state gets no requirement and its obligation is
        // TRUE.
        if (composedTran.isEmpty()) {
        	newState.setObligation(Formula.TRUE);
        } else {
	        newState.setDisjunctiveMustObligation(Sets.cartesianProduct(composedTranSet));
        }
	}

	@Override
	protected void setup(TransitionSystem system) {
		system.setId("composition");
		system.setType(Type.DMTS);
	}

}
