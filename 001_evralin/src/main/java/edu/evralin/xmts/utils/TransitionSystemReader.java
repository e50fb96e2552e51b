/*
 * Parses a transition system from any of four input sources, each overload returning the parsed
 * system or throwing when the input is malformed.
 */
package edu.evralin.xmts.utils;

import edu.evralin.xmts.TransitionSystem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * A reader for a transition system, independant of the transition system format.
 * 
 */
public interface TransitionSystemReader {

	TransitionSystem read(File file) throws IOException, XMTSReader.MalformedInputException;

	TransitionSystem read(InputStream inputStream) throws IOException, XMTSReader.MalformedInputException;

	TransitionSystem read(Reader reader) throws IOException, XMTSReader.MalformedInputException;

	/**
	 * The string overload declares no IOException, so its callers handle only malformed input.
	 */
	TransitionSystem read(String string) throws XMTSReader.MalformedInputException;

}
