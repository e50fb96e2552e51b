package edu.evralin.motras.algorithms.util;

import edu.evralin.xmts.State;
import edu.evralin.xmts.TransitionSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Maps keys to states created in the given transition system.
 * 
 * @param <K>
 */
public class StateMapper<K> extends AbstractMapper<K, State> {
	public StateMapper(TransitionSystem system) {
		super(system);
	}

	/**
	 * StateSet keys name the new state after their sorted member ids joined by "_", e.g. {s2, s1}
	 * gives "s1_s2". Equal sets thus get the same name. Other keys get a generated id and their
	 * toString as label.
	 */
	@Override
	protected State create(K key) {
		if (key instanceof StateSet) {
			// name the new state after the sorted ids of the contained states
			List<String> identifiers = new ArrayList<>();
			for (State state : ((StateSet) key).getStates()) {
				identifiers.add(state.getId());
			}
			Collections.sort(identifiers);

			StringBuilder newName = new StringBuilder();
			Iterator<String> ite = identifiers.iterator();
			while (ite.hasNext()) {
				newName.append(ite.next());
				if (ite.hasNext()) {
					newName.append("_");
				}
			}
			return system.states.create(newName.toString());
		} else {
			State state = system.states.create();
			state.setLabel(key.toString());
			return state;
		}
	}
}
