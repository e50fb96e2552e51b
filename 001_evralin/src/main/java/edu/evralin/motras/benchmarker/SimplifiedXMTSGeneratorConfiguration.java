/*
 * Holds the generation parameters of one benchmark. Gson serialises these public fields into
 * benchmarkSet.json as part of Benchmark, and the generator maps them onto XMTSGenerator's
 * configuration.
 */
package edu.evralin.motras.benchmarker;

import edu.evralin.xmts.TransitionSystem;

public class SimplifiedXMTSGeneratorConfiguration {

	@SuppressWarnings("null")
	public TransitionSystem.Type type;
	public int parameters;
	public int alphabetSize;
	public int states;
	public int degree;

	public SimplifiedXMTSGeneratorConfiguration(TransitionSystem.Type type, int parameters, int alphabetSize, int size, int degree) {
		super();
		this.type = type;
		this.parameters = parameters;
		this.alphabetSize = alphabetSize;
		this.states = size;
		this.degree = degree;
	}
}
