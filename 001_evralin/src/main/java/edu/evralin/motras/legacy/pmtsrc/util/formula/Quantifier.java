/*
 * Pairs a quantifier kind, EXISTS as true or FORALL as false, with the range of variables it
 * binds.
 */
package edu.evralin.motras.legacy.pmtsrc.util.formula;

public class Quantifier {
	public static final boolean EXISTS = true;
	public static final boolean FORALL = false;
	
	public final boolean type;
	public final LiteralRange variables;
	
	Quantifier(boolean t, LiteralRange v){
		this.variables = v;
		this.type = t;
	}

	public LiteralRange getVariableRange(){return variables;}
}
