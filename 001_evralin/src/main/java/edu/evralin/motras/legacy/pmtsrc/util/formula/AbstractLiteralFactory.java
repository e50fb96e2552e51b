package edu.evralin.motras.legacy.pmtsrc.util.formula;

import it.unimi.dsi.fastutil.ints.Int2IntMap;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Map;

/**
 * @see LiteralFactory
 */
public abstract class AbstractLiteralFactory {

	/**
	 * Factories initialized afterwards start numbering at 1 again.
	 */
	public static void deinitializeAll(){
		initializedFactories = new LinkedList<>();
	}
    /**
     * @return Literal representing always true
     */
    public static Literal getTrue() {
        return new Literal(true);
    }
   
    /**
     * @return Literal representing always false
     */
    public static Literal getFalse() {
        return new Literal(false);
    }

	
	public static enum Domain{
		AUXILIARYVARIABLE,
		PARAMETER,
		PREFIXEDTRANSITION,
		RELATION,
		TRANSITION,
		GENERIC
	}
	/**
	 * All LiteralFactories which have finished their initialization. The order is from first (i.e. has lowest LiteralRanges) to last.
	 */
	public static Deque<AbstractLiteralFactory> initializedFactories = new LinkedList<>();
	/**
	 * Domain of this LiteralFactory
	 */
	public final Domain domain;
	
	/**
	 * Range of LiteralFactory in {@link #initializedFactories}. Only non-null after {@link #finishInitialization()} was called
	 */
	private LiteralRange range;
	/**
	 * Contains the first variable number of this factory
	 */
	private int lowerBound;
	/**
	 * Contains the next variable number available for a new translation
	 */
	private int upperBound;
	/**
	 * Used to indicate whether initialization is in progress
	 */

	private static boolean initLock = false;
	/**
	 * The bounds stay -1 until startInitialization. range stays null until finishInitialization,
	 * and a non-null range is what marks the factory as initialized.
	 */
	protected AbstractLiteralFactory(Domain d){
		domain = d;
		this.range = null;
		lowerBound = -1;
		upperBound = -1;
	}
	

	/**
	 * <p>
	 * When creating multiple or nested LiteralFactories, the second factory (and factory method) may reference variables used in a previous one.
	 * </p>
	 * <p>
	 * In order to manage these references globally, the initialization routine is split into two phases:
	 * <ol>
	 * <li>
	 * When the {@link #startInitialization()} method is called, a lock is acquired and the references for this instance are set.
	 * </li>
	 * <li>
	 * Initialization can now be used by new references which is done by calling factory methods which acquire automatically new references.
	 * </li>
	 * <li>
	 * When {@link #finishInitialization()} is invoked, range of used references is fixed, the lock is released and initialization is finished.
	 * </li>
	 * </ol>
	 * </p>
	 */
	public void startInitialization(){
		// initLock is static, so only one factory in the whole program can be initializing at a
		// time.
		if(initLock){
			throw new IllegalStateException("Initialization already in progress");
		}
		if(this.range != null){
			throw new IllegalStateException("LiteralFactory is already initialized");
		}
		initLock = true;
		// Ranges are contiguous: a new factory starts where the last finished one ends, or at 1
		// for the first. Variable 0 is therefore never handed out.
		if(!initializedFactories.isEmpty()){
			lowerBound = initializedFactories.peekLast().getLiteralRange().upperBound;
			upperBound = lowerBound;
		}
		else{
			lowerBound = 1;
			upperBound = 1;
		}	
	}
	
	/**
	 * see {@link #startInitialization()} for details
	 */
	public void finishInitialization(){
		if(!initLock){
			throw new IllegalStateException("No initialization is in progress");
		}
		if(this.range != null){
			throw new IllegalStateException("LiteralFactory is already initialized");
		}
		
		// For example, a factory started at 5 that reserved three variables gets the range [5, 8),
		// and the next factory starts at 8.
		range = new LiteralRange(lowerBound, upperBound);
		initializedFactories.addLast(this);
		initLock = false;		
	}
	

	
	/**
	 * @return Range of literals handled by this LiteralFactory
	 */
	public LiteralRange getLiteralRange(){
		if(range == null){
			throw new IllegalStateException("LiteralFactory isn't initialized");
		}
		return range;
	}
	
	/**
	 * Increments the upper bound for references
	 * @return the newly reserved variable number
	 */
	protected int incUpperBound(){
		// A finished factory's range is fixed, so a new number would fall into the next factory's.
		if(range != null){
			throw new IllegalStateException("Initialization already finished. Creation of new variables is not allowed");
		}
		// Post-increment returns the current value and then advances, so the reserved numbers run
		// lowerBound, lowerBound+1, and so on.
		return upperBound++;
	}
	/**
	 * lookup table for translations. If no translation available, then a creates a new entry.
	 * @param m lookup table
	 * @param key key to be translated
	 * @return the variable number for key
	 * @throws IllegalStateException if a new variable is needed after initialization has finished
	 */
	protected int getVariable(Int2IntMap m, int key) {
		// With the map's default return value left at 0, a missing key reads as 0. No variable is
		// ever numbered 0, so 0 can mean that no translation exists yet.
		int variable = m.get(key);
		if(variable == 0){
			// Keys that are already mapped still resolve after initialization. Only keys that
			// would need a new variable fail.
			if(range != null){
				throw new IllegalStateException("Initialization already finished. Creation of new variables is not allowed (" + key + ")");
			}
			variable = incUpperBound();
			m.put(key, variable);
		}
		return variable;
	}
	
	
	/**
	 * lookup table for translations. If no translation available, then a creates a new entry.
	 * @param m lookup table
	 * @param key key to be translated
	 * @return the variable number for key
	 * @throws IllegalStateException if a new variable is needed after initialization has finished
	 */
	protected <K> int getVariable(Map<K, Integer> m, K key) {
		// Same scheme for object keys, where null marks a missing translation.
		Integer variable = m.get(key);
		if(variable == null){
			if(range != null){
				throw new IllegalStateException("Initialization already finished. Creation of new variables is not allowed (" + key + ")");
			}
			variable = incUpperBound();
			m.put(key, variable);
		}
		return variable;
	}

	
	
}
