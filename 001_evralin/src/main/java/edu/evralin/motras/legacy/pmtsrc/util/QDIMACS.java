package edu.evralin.motras.legacy.pmtsrc.util;

import edu.evralin.motras.algorithms.util.ExternalTool;
import edu.evralin.motras.legacy.pmtsrc.util.formula.AbstractLiteralFactory;
import edu.evralin.motras.legacy.pmtsrc.util.formula.Literal;
import edu.evralin.motras.legacy.pmtsrc.util.formula.LiteralRange;
import edu.evralin.motras.legacy.pmtsrc.util.formula.QuantifiedBoolean;
import edu.evralin.motras.legacy.pmtsrc.util.formula.Quantifier;
import edu.evralin.xmts.utils.XMTSReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.logging.Logger;

/**
 * Prover to be used with QDIMACS formatted input
 */
public class QDIMACS extends ExternalTool<QuantifiedBoolean, Boolean> {
	/**
	 * File to be used in case backend needs file-input
	 */
	private final File file;
	private static final Logger logger = Logger.getLogger(XMTSReader.class.getName());
	/**
	 * 
	 * @param type Type of backend to be used
	 * @throws IOException when backend cannot be started
	 */
	public QDIMACS(QSatSolverType type) throws IOException {
		// The enum constant's name is passed to ExternalTool as the tool name.
		super(type.toString());
		switch (type) {
			// quantor gets the formula through the pipe, so no temporary file is created.
			case quantor:
				this.addParameter("-n");
				this.addParameter("--time-limit=" + LegacyConfiguration.config.QSAT_TIMEOUT);
				this.file = null;
				break;
			case sKizzo08:
			// Both sKizzo variants add this flag and then fall through to the file-based setup
			// below.
			case sKizzo011:
				this.addParameter("-dimacsout");
			default:
				// There is one temporary file per instance. readOutput deletes it after each run,
				// and writeInput creates it again.
				this.file = File.createTempFile("pmts-", ".qcnf");
				this.file.deleteOnExit();
				this.addParameter(file.getAbsolutePath());
				break;
		}
	}

	/**
	 * Uses the backend selected in {@link LegacyConfiguration#config}.
	 * @throws IOException when backend cannot be started
	 */
	public QDIMACS() throws IOException {
		this(LegacyConfiguration.config.SELECTED_BACKEND);
	}

	/**
	 * 
	 * @param f The formula to be solved
	 * @return <code>true</code> if the formula is satisfiable, <code>false</code> otherwise
	 * @throws IOException when backend cannot read/write to/from file or to/from pipe
	 * @throws TimeoutException when backend timed out
	 */
	public Boolean solve(QuantifiedBoolean f) throws IOException, TimeoutException {
		// Trivial clause sets are answered here without starting the backend. The quantifiers are
		// not consulted.
		List<List<Literal>> clauses = f.getClauses();
		if (clauses.isEmpty())
			return false;
		if (clauses.size() == 1 && clauses.get(0).isEmpty())
			return true;
		Boolean result = run(f);
		if (result == null)
			throw new TimeoutException();
		return result;
	}

	@Override
	protected Boolean readOutput(int exitValue, String output) {
		if (file != null)
			file.delete();
		// The verdict is the seventh character of the output. Shorter or unrecognized output gives
		// null, which solve reports as a TimeoutException.
		if (output.length() <= 6) {
			logger.warning(output);
			return null;
		}
		switch (output.charAt(6)) {
			case '0':
				return false;
			case '1':
				return true;
			default:
				logger.warning(output);
				return null;
		}
	}

	@Override
	protected void writeInput(Writer w, QuantifiedBoolean f) throws IOException {
		// With a file backend the formula goes to the file, and the pipe writer is left unused.
		if (file != null) {
			file.createNewFile();
			try (BufferedWriter in = new BufferedWriter(new FileWriter(file))) {
				writeFormula(f, in);
			}
		}
		else {
			writeFormula(f, w);
		}
	}

	/**
	 * Writes the formula in QDIMACS format.
	 * @param f formula to be written
	 * @param w target writer
	 * @throws IOException when writing fails
	 */
	private void writeFormula(QuantifiedBoolean f, Writer w) throws IOException {
		List<List<Literal>> clauses = f.getClauses();
		// At least one factory must have finished initialization. Its exclusive upper bound is at
		// least as large as every variable of the earlier, contiguous ranges.
		int variableCounter = AbstractLiteralFactory.initializedFactories.peekLast().getLiteralRange().upperBound;
		w.write("p cnf " + (variableCounter) + " " + clauses.size() + "\n");
		w.write("e ");
		// The prefix always opens with an 'e' block, since q.type true means existential.
		// Consecutive quantifiers of the same type share one block.
		boolean previousQuantifier = Quantifier.EXISTS;
		for (Quantifier q : f.getQuantifiers()) {
			if (previousQuantifier != q.type) {
				w.write("0\n");
				previousQuantifier = q.type;
				w.write(q.type ? "e " : "a ");
			}
			LiteralRange r = q.getVariableRange();
			for (int i = r.lowerBound; i < r.upperBound; i++) {
				w.write(i + " ");
			}
		}
		w.write("0\n");
		for (List<Literal> clause : clauses) {
			for (Literal l : clause) {
				if (l.negated)
					w.write("-");
				w.write(l.variable + " ");
			}
			w.write("0\n");
		}
		w.flush();
	}

	public enum QSatSolverType {
		quantor,
		QuBE,
		sKizzo011,
		sKizzo08,
		sSolve,
		yquaffle
	}
}
