/*
 * Hands out fresh auxiliary-domain variables, one per getVariable call, each taken from
 * incUpperBound.
 */
package edu.evralin.motras.legacy.pmtsrc.util.formula;

public class AuxiliaryLiteralFactory extends AbstractLiteralFactory{
	public AuxiliaryLiteralFactory(){
		super(Domain.AUXILIARYVARIABLE);
	}
	
	public int getVariable(){
		return incUpperBound();
	}
}
