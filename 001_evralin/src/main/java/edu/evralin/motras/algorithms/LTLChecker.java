package edu.evralin.motras.algorithms;

import com.google.common.collect.ImmutableSet;

import edu.evralin.motras.algorithms.util.ExternalTool;
import edu.evralin.motras.algorithms.util.MoTraSWriter;
import edu.evralin.motras.algorithms.util.Util;
import edu.evralin.xmts.State;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.TransitionSystem.Type;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Set;

/**
 * The LTLChecker algorithm. It uses ltl2dstar to convert a LTL formula to a Rabin automaton. Then, MoTraS is used to verify if the transition system satisfies the
 * property.
 * 
 */
public class LTLChecker implements Algorithm<Boolean> {

    /**
     * Runs the external motras tool on the written transition system, the Rabin file and a start
     * state.
     */
    private class MoTraS extends ExternalTool<Void, TransitionSystem> {

        protected MoTraS(String state, File rabin, File dmts) {
            super("motras", "-s" + state, "-r" + rabin.getAbsolutePath(), dmts.getAbsolutePath());

        }

        @Override
        protected TransitionSystem readOutput(int exitValue, String stdout) {
            // Any occurrence of "NO" in the output means the property fails. The non-null system
            // returned otherwise only signals success; its content is unused.
            if (stdout.contains("NO")) {
                return null;
            } else {
                return new TransitionSystem("Implementation");
            }
        }

        @Override
        protected void writeInput(Writer stdin, Void input) {

        }

    }

    /**
     * Runs ltl2dstar, which reads the formula from stdin ("-") and writes the Rabin automaton to
     * the given file.
     */
    private class ltl2dstar extends ExternalTool<String, Void> {

        protected ltl2dstar(File rabin) {
            super("ltl2dstar", "--ltl2nba=spin:ltl2ba", "-", rabin.getAbsolutePath());
        }

        @Override
        protected Void readOutput(int exitValue, String stdout) {
            // Nothing to read here, the result is written to the rabin file.
            return null;
        }

        @Override
        protected void writeInput(Writer stdin, String input) throws IOException {
            // Write the LTL formula to ltl2dstar executable.
            try (BufferedWriter w = new BufferedWriter(stdin)) {
                // Closing the writer also closes stdin, which ends the tool's input.
                w.write(input);
            }

        }

    }

    private final String ltlFormula;

    /**
     * Construct a new instance using the given LTL formula.
     * 
     * @param ltlFormula
     *            The given LTL formula.
     */
    public LTLChecker(String ltlFormula) {
        // The formula is upper-cased, as is the state id passed to motras.
        this.ltlFormula = ltlFormula.toUpperCase().trim();
    }

    @Override
    public int getArity() {
        return 1;
    }

    @Override
    public Set<Type> getSupportedTypes() {
        return ImmutableSet.of(
                TransitionSystem.Type.MTS,
                TransitionSystem.Type.DMTS);
    }

    @Override
    public Boolean apply(State... inputs) throws IOException {
        Util.checkArguments(this, inputs);

        // First, produce the rabin file using ltl2dstar.
        File rabin = File.createTempFile("motras-algorithms", ".rabin");
        File dmts = File.createTempFile("motras-algorithms", ".dmts");
        // createTempFile already creates the files, so these calls return false and change
        // nothing.
        rabin.createNewFile();
        dmts.createNewFile();
        // The files are removed after the check, or when the JVM exits if the check fails.
        rabin.deleteOnExit();
        dmts.deleteOnExit();

        ltl2dstar s2d = new ltl2dstar(rabin);
        // This must finish before motras runs, since motras reads the Rabin file.
        s2d.run(ltlFormula);

        MoTraSWriter writer = new MoTraSWriter();
        try (FileWriter fileWriter = new FileWriter(dmts)) {
            // The whole transition system containing the input state is written, not only its
            // reachable part.
            writer.write(inputs[0].getContext(), fileWriter);
        }

        // Call MoTraS now
        MoTraS motras = new MoTraS(inputs[0].getId().toUpperCase(), rabin, dmts);
        Boolean result = motras.run(null) != null;
        rabin.delete();
        dmts.delete();
        return result;
    }

    @Override
    public String toString() {
        return "LTLChecker";
    }

}
