/*
 * Command-line entry point that builds the algorithm named by -a, optionally from the -p string,
 * and then either reports its arity and supported types (-q) or applies it to transition systems
 * read from standard input. getAlgorithm loads the class by reflection, getInput turns each read
 * system into its initial state, and setOutput prints the result. Every failure after parsing is
 * logged and ends the process with status -1, while success ends it with status 0.
 */
package edu.evralin.motras.algorithms.cli;

import edu.evralin.motras.algorithms.Algorithm;
import edu.evralin.xmts.State;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.utils.XMTSReader;
import edu.evralin.xmts.utils.XMTSReader.MalformedInputException;
import edu.evralin.xmts.utils.XMTSWriter;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.List;
import java.util.logging.Logger;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

public class CLI {
	private static final String packagePrefix = "edu.evralin.motras.algorithms.";
	private static final Logger logger = Logger.getLogger(XMTSReader.class.getName());
	/**
	 * Holds the systems last read by getInput; the states passed to the algorithm belong to these
	 * systems.
	 */
	private static List<TransitionSystem> list;

	public static void main(String[] args) {
		Options options = new Options();

		options.addOption("a", "algorithm", true, "Specify the used algorithm");
		options.addOption("p", "parameters", true, "Specify additional parameters for the algorithm");
		options.addOption("q", "query", false, "Display the arity and a list of supported types for the algorithm");
		options.addOption("h", "help", false, "Prints this help message");

		CommandLine cmd = null;
		try {
			PosixParser parser = new PosixParser();
			cmd = parser.parse(options, args);
		} catch (ParseException e) {
			logger.severe(e.getMessage());
			printUsage(options);
			System.exit(-1);
			return;
		}

		// A call without -a, or with -h, only prints the usage and exits with -1, even when the
		// other options are valid.
		if (args.length == 0 || cmd.hasOption("h") || !cmd.hasOption("a")) {
			printUsage(options);
			System.exit(-1);
		}

		try {
			// The algorithm is built before stdin is read, so -q reports arity and types without
			// consuming any input.
			Algorithm<?> algorithm = getAlgorithm(cmd);

			if (cmd.hasOption("q")) {
				System.out.println("Arity: " + algorithm.getArity());
				System.out.println("Supported Types: " + algorithm.getSupportedTypes().toString());
			} else {
				State[] input = getInput(cmd);
				Object output = algorithm.apply(input);
				setOutput(output);
			}
		} catch (Exception e) {
			logger.severe(e.getMessage());
			e.printStackTrace();
			System.exit(-1);
		}

		System.exit(0);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Algorithm<?> getAlgorithm(CommandLine cmd) throws Exception {
		// The -a value is a simple class name inside edu.evralin.motras.algorithms, e.g. "-a
		// CompositionMTS" loads edu.evralin.motras.algorithms.CompositionMTS.
		String className = packagePrefix + cmd.getOptionValue("a");
		Class<Algorithm<?>> algorithmClass = (Class) Class.forName(className);

		// With -p the class must offer a public String constructor, e.g. -a CompositionMTS -p "a,
		// a0, a0" calls new CompositionMTS("a, a0, a0"); without -p it needs a public no-argument
		// constructor, and a missing one surfaces as an exception handled in main.
		if (cmd.hasOption("p")) {
			Constructor<Algorithm<?>> constructor = algorithmClass.getConstructor(String.class);
			return constructor.newInstance(cmd.getOptionValue("p"));
		}

		return algorithmClass.newInstance();
	}

	private static State[] getInput(CommandLine cmd) throws MalformedInputException, IOException {
		XMTSReader reader = new XMTSReader();
		// Reads every system on stdin, and the n-th system's initial state becomes the algorithm's
		// n-th argument, so two systems give a binary algorithm its two operands.
		list = reader.readList(System.in);

		State[] states = new State[list.size()];
		int i = 0;
		for (TransitionSystem system : list) {
			states[i++] = system.getInitialState();
		}

		return states;
	}

	private static void printUsage(Options options) {
		HelpFormatter usage = new HelpFormatter();
		usage.printHelp("motras-algorithms", options);
	}

	private static void setOutput(Object output) {
		// A State result is written as its whole containing transition system, a TransitionSystem
		// result as itself; any other result, e.g. a Boolean, is printed via toString, and no
		// result (an inconsistent Conjunction) as "null".
		if (output instanceof State) {
			TransitionSystem system = ((State) output).getContext();
			System.out.print((new XMTSWriter()).write(system));
		} else if (output instanceof TransitionSystem) {
			System.out.print((new XMTSWriter()).write((TransitionSystem) output));
		} else {
			System.out.println(output);
		}
	}
}
