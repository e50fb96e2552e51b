/*
 * Parses a textual DMTS description into a TransitionSystem in two passes. The first pass creates
 * one state per non-blank line and keeps the split line, so the second pass can resolve targets
 * named on any line, earlier or later. The second pass turns each right-hand side into transitions
 * and a disjunctive must obligation, with getTransition creating actions and transitions on
 * demand. The file, stream and reader overloads read the full text into a string and delegate to
 * read(String).
 */
package edu.evralin.motras.algorithms.util;

import com.google.common.io.CharStreams;

import edu.evralin.xmts.Action;
import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.utils.TransitionSystemReader;
import edu.evralin.xmts.utils.XMTSReader;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A {@link TransitionSystemReader} to parse M+G5.
 */
public class MoTraSReader implements TransitionSystemReader {
	/**
	 * Reads what {@link MoTraSWriter} writes into a DMTS: one line per state, the first being the
	 * initial state, e.g. "S1 = {a.S2 | b.S1} + c.S2 + ?d.S1".
	 */
	public MoTraSReader() {	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TransitionSystem read(String input) throws XMTSReader.MalformedInputException {
		TransitionSystem system = new TransitionSystem("system");
		system.setType(TransitionSystem.Type.DMTS);
		List<String[]> lines = new ArrayList<>();
		// all states first, so transitions may name states of later lines
		for (String line : input.split("\n")) {
			if (line.trim().isEmpty()) {
				continue;
			}
			// Splitting at the first '=' only keeps any later '=' inside the right-hand side; a
			// line with no '=' yields one part and is rejected.
			String[] parts = line.split("=", 2);
			if (parts.length < 2) {
				throw new XMTSReader.MalformedInputException("Missing '=' in line: " + line);
			}
			system.states.create(parts[0].trim());
			lines.add(parts);
		}
		// The initial state is the first element of the state list; input with only blank lines
		// gives a system with no states and no initial state set.
		if (!lines.isEmpty()) {
			system.setInitialState(system.states.getElements().get(0));
		}
		for (String[] parts : lines) {
			State state = system.states.lookup(parts[0].trim());
			List<Collection<Transition>> groups = new ArrayList<>();
			// Each '+'-separated entry is either an optional "?a.T" transition or a must group;
			// "{a.S2 | b.S1} + c.S2 + ?d.S1" yields groups [a.S2, b.S1] and [c.S2], while d.S1
			// becomes a transition in no group.
			for (String entry : parts[1].split("\\+")) {
				entry = entry.trim();
				if (entry.isEmpty()) {
					continue;
				}
				// An optional transition is still created on the state but stays out of the
				// groups, so it carries no obligation.
				if (entry.startsWith("?")) {
					getTransition(state, entry.substring(1));
					continue;
				}
				List<Transition> group = new ArrayList<>();
				// Braces are dropped rather than matched, so "c.S2" and "{c.S2}" both give a
				// one-element group.
				for (String transition : entry.replace("{", "").replace("}", "").split("\\|")) {
					group.add(getTransition(state, transition.trim()));
				}
				groups.add(group);
			}
			// A line whose right-hand side is empty sets an empty group list.
			state.setDisjunctiveMustObligation(groups);
		}
		return system;
	}

	/**
	 * Returns the transition written as "action.TARGET", creating it and its action if needed.
	 */
	private Transition getTransition(State state, String text) throws XMTSReader.MalformedInputException {
		TransitionSystem system = state.getContext();
		int dot = text.indexOf('.');
		// The target is everything after the first '.', so it must match a state name exactly; an
		// unknown target or a text without '.' is rejected.
		if (dot < 0 || !system.states.contains(text.substring(dot + 1))) {
			throw new XMTSReader.MalformedInputException("Illegal transition: " + text);
		}
		String name = text.substring(0, dot);
		Action action = system.actions.contains(name) ? system.actions.lookup(name) : system.actions.create(name);
		State target = system.states.lookup(text.substring(dot + 1));
		// Looking up the existing transition first means a transition listed twice on a line, for
		// example in two groups, is created once and shared.
		Transition transition = state.getTransition(action, target);
		return transition != null ? transition : state.createTransition(action, target);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TransitionSystem read(File file) throws IOException, XMTSReader.MalformedInputException {
		try (Reader reader = new FileReader(file)) {
			return read(reader);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TransitionSystem read(InputStream in) throws IOException, XMTSReader.MalformedInputException {
		return read(new InputStreamReader(in));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TransitionSystem read(Reader reader) throws IOException, XMTSReader.MalformedInputException {
		return read(CharStreams.toString(reader));
	}
}
