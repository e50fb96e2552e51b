package edu.evralin.motras.legacy.pmtsrc.util.formula;

/**
 * Atom to represents a variable or either true or false. If the variable is -1 then this literal is a constant representing either <i>true</i> or <i>false</i>.
 */
public final class Literal extends TreeBoolean {
	
	/**
	 * This field is mutable, unlike variable.
	 */
	@SuppressWarnings("javadoc")
	public boolean negated;
	 /**
     * this value represents the variable number this literal is associated with
     */
    public final int variable;

    Literal(int v, boolean n) {
        variable = v;
        negated = n;
    }
    
    Literal(int v){
    	this(v, false);
    }
    
    /**
     * Constants use variable -1 and keep their truth value in negated. For example, Literal(true)
     * has negated true, and isTrue() holds for it.
     */
    Literal(boolean bool) {
        this(-1, bool);
    }

    
    @Override
    public <R> R accept(Visitor<R> visitor) {
        return visitor.visit(this);
    }

    @Override
    public void accept(VoidVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public TreeBoolean clone() {
        return new Literal(variable,negated);
    }
    
    /**
     * Only constants can be true or false. A variable literal answers false to both isTrue and
     * isFalse.
     */
    boolean isTrue() {
        if(variable == -1 && negated) {
            return true;
        }
        return false;
    }
    
    boolean isFalse() {
        if(variable == -1 && !negated) {
            return true;
        }
        return false;
    }
    @Override
	public String toString() {
		return "Literal [" + (negated? "-" : "") + variable + "]" ;
	}
}
