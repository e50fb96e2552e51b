/*
 * Holds the single shared solver settings object, created at class load with the quantor backend,
 * Tseitin conversion and a timeout of 60, which QDIMACS reads when each instance is constructed.
 */
package edu.evralin.motras.legacy.pmtsrc.util;

import edu.evralin.motras.legacy.pmtsrc.util.formula.QuantifiedBoolean;

public class LegacyConfiguration {

	public static LegacyConfiguration config;
	static {
		config = new LegacyConfiguration(QDIMACS.QSatSolverType.quantor, QuantifiedBoolean.ConversionMethod.TSEITIN, 60);
	}
	
	public QDIMACS.QSatSolverType SELECTED_BACKEND;
	public QuantifiedBoolean.ConversionMethod CNF_CONVERSION_METHOD;
	/**
	 * Passed to quantor as its time-limit argument; the other backends do not receive it.
	 */
	public int QSAT_TIMEOUT;
	
	LegacyConfiguration(QDIMACS.QSatSolverType solver, QuantifiedBoolean.ConversionMethod cnfConversion, int timeout) {
		this.SELECTED_BACKEND = solver;
		this.CNF_CONVERSION_METHOD = cnfConversion;
		this.QSAT_TIMEOUT = timeout;
	}
	
}
