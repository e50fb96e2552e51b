package edu.evralin.motras.algorithms.util;

import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.utils.TransitionSystemReader;
import edu.evralin.xmts.utils.XMTSReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * A {@link TransitionSystemReader} to parse M+G5.
 */
public class MoTraSReader implements TransitionSystemReader {
	/**
	 * Every read overload returns null without consuming its input, so callers must expect a null
	 * TransitionSystem.
	 */
	public MoTraSReader() {	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TransitionSystem read(String input) throws XMTSReader.MalformedInputException {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TransitionSystem read(File file) throws IOException, XMTSReader.MalformedInputException {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TransitionSystem read(InputStream in) throws IOException, XMTSReader.MalformedInputException {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TransitionSystem read(Reader reader) throws IOException, XMTSReader.MalformedInputException {
		return null;
	}
}
