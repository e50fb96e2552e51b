package edu.evralin.motras.algorithms;

import edu.evralin.motras.algorithms.util.ActionMapper;
import edu.evralin.motras.algorithms.util.StateMapper;
import edu.evralin.xmts.TransitionSystem;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

/**
 * Builds a new transition system by processing elements from a waiting queue. Each element is
 * processed exactly once; process may queue further elements.
 *
 * @param <T> the type of the queued elements, each of which stands for a state of the result
 */
public abstract class WaitingQueueAlgorithm<T> {
	protected TransitionSystem transitionSystem;
	protected StateMapper<T> stateMapper;
	protected ActionMapper actionMapper;

	private Deque<T> waiting;
	private Set<T> seen;

	/**
	 * Creates the result system, maps start to its initial state and processes start and every
	 * element queued from there.
	 */
	protected void run(T start) {
		run(start, new HashSet<T>());
	}

	/**
	 * Like {@link #run(Object)}, but all given elements are processed too, start first.
	 */
	protected void run(T start, Set<T> elements) {
		transitionSystem = new TransitionSystem("result");
		stateMapper = new StateMapper<T>(transitionSystem);
		actionMapper = new ActionMapper(transitionSystem);
		waiting = new ArrayDeque<T>();
		seen = new HashSet<T>();
		setup(transitionSystem);
		transitionSystem.setInitialState(stateMapper.map(start));
		queue(start);
		for (T element : elements) {
			queue(element);
		}
		while (!waiting.isEmpty()) {
			process(waiting.removeFirst());
		}
		waiting = null;
		seen = null;
	}

	/**
	 * Queues an element unless it has been queued before.
	 */
	protected void queue(T element) {
		if (seen.add(element)) {
			waiting.addLast(element);
		}
	}

	protected abstract void process(T element);

	protected abstract void setup(TransitionSystem system);
}
