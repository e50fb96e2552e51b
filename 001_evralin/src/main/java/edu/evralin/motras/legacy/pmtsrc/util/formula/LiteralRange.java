package edu.evralin.motras.legacy.pmtsrc.util.formula;

/**
 * Range of literals handled by a {@link LiteralFactory}.
 * C.f. {@link LiteralFactory#getLiteralRange()}
 */
public class LiteralRange implements Comparable<LiteralRange> {
	
	/**
	 * Lower Bound ot the range (inclusive)
	 */
	public final int lowerBound;
	/**
	 * Upper Bound ot the range (exclusive)
	 */
	public final int upperBound;
	
	/**
	 * 
	 * @param l Lower Bound ot the range
	 * @param u Upper Bound ot the range
	 */
	public LiteralRange(int l, int u){
		// The bounds are not checked. A factory's range is [lowerBound, upperBound), so for
		// example [1, 4) holds 1, 2 and 3, and size() is 3.
		this.lowerBound = l;
		this.upperBound = u;
	}
	
	/**
	 * checks whether the LiteralFactory hasn't created any new literals
	 * @return <code>true</code> if the range contains no literals
	 */
	public boolean isEmpty(){
		if(lowerBound == upperBound)
			return true;
		return false;
	}
	
	/**
	 * @see #isEmpty() for empty values
	 * @return the potential number of literals the corresponding LiteralFactory can produce. 
	 */
	public int size(){
		// exclusive minus inclusive
		return upperBound - lowerBound;
		
	}

	@Override
	public int compareTo(LiteralRange other) {
		// Ranges are ordered by lowerBound only. An empty range and the range following it share a
		// lowerBound and compare as equal.
		return Integer.compare(this.lowerBound, other.lowerBound);
	}
	
}
