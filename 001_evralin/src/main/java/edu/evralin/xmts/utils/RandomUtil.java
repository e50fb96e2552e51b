package edu.evralin.xmts.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Utility for chosing random elements out of collections.
 *
 *
 */
public class RandomUtil {

	/**
	 * Chooses a randomly element t from the list
	 * using the supplied random source.
	 *
	 */
	public static <T> T randomElement (Random random, List<T> list) {
		// The list must not be empty: nextInt rejects a bound of zero with an
		// IllegalArgumentException.
		int index = random.nextInt( list.size() );
		return list.get( index );
	}

	/**
	 * Chooses a randomly element t from the collection
	 * using the supplied random source.
	 *
	 */
	public static <T> T randomElement (Random random, Collection<T> collection) {
		int index = random.nextInt( collection.size() );
		Iterator<T> iter = collection.iterator();
		// Skips index elements in iteration order. The cost is linear in the drawn position, and
		// the collection's iteration order decides which element each index maps to.
		while( index > 0 ) {
			iter.next();
			index--;
		}
		return iter.next();
	}

	/**
	 * Returns a sublist of maxElements of the collection
	 * with random ordering (using the supplied random)
	 *
	 */
	public static <T> List<T> randomSubList(Random random, Collection<T> collection, int maxElements) {
		// Shuffles a copy, so the caller's collection keeps its order.
		ArrayList<T> list = new ArrayList<T>( collection );
		Collections.shuffle(list, random);
		if( list.size() <= maxElements )
			return list;
		else {
			// The result is a view of the shuffled copy. A maxElements of 0 gives an empty list,
			// and a negative one throws IndexOutOfBoundsException.
			return list.subList( 0, maxElements );
		}
	}

}
