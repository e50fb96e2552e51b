package edu.evralin.motras.legacy.pmtsrc.util.formula;

import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

/**
 * Composition is a helper class that allows to optimize the tree structure of a boolean formula. The constructor is private because the depth of a tree can be reduced when consecutive elements with same type are used in one composition.
 * e.g. c = (t1 & (TRUE & (t2 & t3))) can be simplified and rewritten as (t1 & t2 & t3) <br/>
 * <b>NOTE</b>: Composition uses method {@link #createComposition(boolean, TreeBoolean...)} to create instances of this class.
 */
public class Composition extends TreeBoolean {
    public static final boolean CONJUNCTION = true;

    public static final boolean DISJUNCTION = false;
    /**
     * Indicates the type of this composition, either Conjunction or Disjunction <br/>
     */
    boolean type;

    final TreeBoolean[] children;

    /**
     * In order to create instances of this class use method {@link #createComposition(boolean, TreeBoolean...)}.
     * @param t type of composition, either Conjunction or Disjunction
     * @param c boolean expressions
     */
    private Composition(boolean t, TreeBoolean[] c) {
        // The array is stored as given. PrefixedTransitionFactory later rewrites its entries in
        // place.
        children = c;
        type = t;
    }

    public TreeBoolean[] getChildren() {
        return children;
    }

    @Override
    public String toString() {
        String result = (type ? "&" : "|") + " [\n";
        for( TreeBoolean child : children) {
            result += "  " + (child.toString().replace("\n", "\n  ")) + "\n";
        }
        return result + "]";
    }

    @Override
    public <R> R accept(Visitor<R> visitor) {
        return visitor.visit(this);
    }

    /**
     * Static constructor for Composition. Nested compositions of the same type are merged and constants are simplified.
     * @param type Conjunction or Disjunction
     * @param children boolean expressions to be composed
     * @return a reference to {@link Composition}, possibly optimized 
     */
     static TreeBoolean createComposition(boolean type, TreeBoolean... children) {
        // Example: createComposition(CONJUNCTION, t1, &[TRUE, &[t2, t3]]) flattens the nested
        // conjunctions through the queue and yields &[t1, t2, t3].
        List<TreeBoolean> finished = new ArrayList<>();
        Deque<TreeBoolean[]> merger = new LinkedList<>();
        merger.add(children);
        while(!merger.isEmpty()) {
            for( TreeBoolean child : merger.removeFirst() ) {
                // The neutral constant (TRUE under conjunction, FALSE under disjunction) is
                // dropped. The absorbing constant is returned at once, as the same instance.
                if(child instanceof Literal) {
                    Literal l = (Literal)child;
                    if(l.variable != -1) {
                        finished.add(l);
                    }
                    else if(l.isTrue() && !type ) {
                        return l;
                    }
                    else if(l.isFalse() && type) {
                        return l;
                    }
                }
                else {
                    // Every child that is not a Literal is cast to Composition, so any other
                    // TreeBoolean subclass fails here.
                    Composition composition = (Composition)child;
                    if(composition.type == type) {
                        merger.add(composition.children);
                    }
                    else {
                        finished.add(composition);
                    }
                }
            }
        }
         
        // If every child was dropped, the result is the neutral constant. A single remaining child
        // is returned unwrapped.
        if(finished.size() == 0 && type) {
            return new Literal(true);
        }
        else if(finished.size() == 0 && !type) {
            return new Literal(false);
        }
        else if(finished.size() == 1) {
            return finished.iterator().next();
        }
        return new Composition(type, Util.toTreeArray(finished));
    }
     
    @Override
    public void accept(VoidVisitor visitor) {
        visitor.visit(this);

    }

    @Override
    public TreeBoolean clone() {
        // This is a deep copy, so rewriting the clone in place leaves the original intact.
        TreeBoolean[] cloneChildren = new TreeBoolean[this.children.length];
        int i = 0;
        for(TreeBoolean child : this.children){
            cloneChildren[i] = child.clone();
            i++;
        }
        return new Composition(this.type, cloneChildren);
    }
}
