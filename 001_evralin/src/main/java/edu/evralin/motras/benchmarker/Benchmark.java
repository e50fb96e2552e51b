/*
 * Collects pairs of transition systems split into a True and a False list, each capped at limit,
 * and stores them in a folder. writeTo puts the public fields as JSON in benchmarkSet.json and
 * each pair in its own .xmts file under True/ and False/. readFrom does the reverse and rebuilds
 * both lists from those subfolders, because Gson skips transient fields. A pair file that fails to
 * parse is deleted from disk and left out.
 */
package edu.evralin.motras.benchmarker;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;

import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.utils.XMTSReader;
import edu.evralin.xmts.utils.XMTSReader.MalformedInputException;
import edu.evralin.xmts.utils.XMTSWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

import org.eclipse.jdt.annotation.NonNull;

public class Benchmark {

	/**
	 * The two systems are written one after the other into a single file, and readFrom keeps that
	 * left/right order.
	 */
	public static class Pair {

		@SuppressWarnings("null")
		@NonNull
		public final TransitionSystem leftSystem;
		@SuppressWarnings("null")
		@NonNull
		public final TransitionSystem rightSystem;

		public Pair(@NonNull TransitionSystem left, @NonNull TransitionSystem right) {
			this.leftSystem = left;
			this.rightSystem = right;
		}
		

		/**
		 * If the writer throws IllegalStateException, the stream is already closed when the catch
		 * runs, so the half-written file can be deleted. The exception is not rethrown, so the
		 * caller sees success.
		 */
		public void writeTo(@NonNull File file) throws IOException {
			try (BufferedWriter w = new BufferedWriter(new FileWriter(file))) {
				@NonNull XMTSWriter xmtsWriter = new XMTSWriter();
				xmtsWriter.write(leftSystem, w);
				xmtsWriter.write(rightSystem, w);
			}catch (IllegalStateException e) {
				System.err.println("corrupted pair, dropping from test suite.");
				file.delete();
			}
		}
		
		/**
		 * Only the first two systems in the file are used, and any further ones are ignored.
		 */
		public static @NonNull Pair readFrom(@NonNull File file) throws IOException, MalformedInputException {
			try (BufferedReader r = new BufferedReader(new FileReader(file))) {
				@NonNull XMTSReader xmtsReader = new XMTSReader();
				@NonNull List<TransitionSystem> systems = xmtsReader.readList(r);
				return new Pair(systems.get(0), systems.get(1));
			}
		}

	}

	public final SimplifiedXMTSGeneratorConfiguration parameters;

	/**
	 * The generator passes these four entries to TransitionSystemModifier as action, state,
	 * transition and obligation distances.
	 */
	public final int[] distanceVector;

	public final int limit;

	/**
	 * These lists are transient, so Gson neither writes nor reads them, and readFrom has to
	 * rebuild them by hand.
	 */
	private transient List<Pair> True;
	private transient List<Pair> False;

	public Benchmark(SimplifiedXMTSGeneratorConfiguration parameters, int[] distance, int limit) {
		this.parameters = parameters;
		this.distanceVector = distance;
		this.limit = limit;
		True = new ArrayList<>(limit);
		False = new ArrayList<>(limit);
	}

	/**
	 * Once the list holds limit pairs, further offers are silently dropped.
	 */
	public void offerTrue(Pair pair) {
		if (True.size() < limit) {
			True.add(pair);
		}
	}

	public void offerFalse(Pair pair) {
		if (False.size() < limit) {
			False.add(pair);
		}
	}

	/**
	 * This is true only when both lists are full. With limit 5, holding 5 true and 3 false pairs
	 * is not complete.
	 */
	public boolean isComplete() {
		return True.size() == limit && False.size() == limit;
	}

	public int totalSize() {
		return True.size() + False.size();
	}

	/**
	 * The combined count is compared against a single list's limit, so 5 true and 0 false pairs
	 * with limit 5 already return true here.
	 */
	public boolean totalReachedLimit() {
		return limit <= True.size() + False.size();
	}

	public List<Pair> getTrue() {
		return Collections.unmodifiableList(True);
	}

	public List<Pair> getFalse() {
		return Collections.unmodifiableList(False);
	}

	/**
	 * The folder must already exist. mkdir fails if True or False already exist, so a second write
	 * into the same folder throws only after benchmarkSet.json has been overwritten. Pairs are
	 * named by their list index: 0.xmts, 1.xmts and so on.
	 */
	public void writeTo(File folder) throws IOException {
		Preconditions.checkArgument(folder.isDirectory());
		File config = new File(folder, "benchmarkSet.json");
		try (BufferedWriter w = new BufferedWriter(new FileWriter(config))) {
			Gson gson = new Gson();
			gson.toJson(this, w);
		}
		File trueFolder = new File(folder, "True");
		File falseFolder = new File(folder, "False");
		if (!trueFolder.mkdir() || !falseFolder.mkdir()) {
			throw new IOException("Could not create folders.");
		}
		for (int i = 0 ;  i < True.size(); ++i) {
			True.get(i).writeTo(new File(trueFolder, i + ".xmts"));
		}
		for (int i = 0 ;  i < False.size(); ++i) {
			False.get(i).writeTo(new File(falseFolder, i + ".xmts"));
		}
	}

	public static Benchmark readFrom(File folder) throws FileNotFoundException, IOException {
		Preconditions.checkArgument(folder.isDirectory());
		File config = new File(folder, "benchmarkSet.json");
		Benchmark benchmark = null;
		try (BufferedReader r = new BufferedReader(new FileReader(config))) {
			Gson gson = new Gson();
			benchmark = gson.fromJson(r, Benchmark.class);
		}
		File trueFolder = new File(folder, "True");
		File falseFolder = new File(folder, "False");
		// Gson creates the object without running this constructor, so the transient lists are
		// null until they are set here.
		benchmark.True = new ArrayList<>(benchmark.limit);
		benchmark.False = new ArrayList<>(benchmark.limit);
		// listFiles gives no order guarantee, so list positions may not match the numbers in the
		// file names.
		for (File pair : trueFolder.listFiles((f, s) -> s.endsWith(".xmts"))) {
			try {
				benchmark.True.add(Pair.readFrom(pair));
			} catch (NoSuchElementException | MalformedInputException | NullPointerException e) {
				System.err.println("corrupted pair (" + e.getMessage() + "), "
						+ "dropping from test suite.");
				pair.delete();
			}
		}
		for (File pair : falseFolder.listFiles((f, s) -> s.endsWith(".xmts"))) {
			try {
				benchmark.False.add(Pair.readFrom(pair));
			} catch (NoSuchElementException | MalformedInputException | NullPointerException e) {
				System.err.println("corrupted pair (" + e.getMessage() + "), "
						+ "dropping from test suite.");
				pair.delete();
			}
		}
		return benchmark;
	}

}
