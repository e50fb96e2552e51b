/*
 * Copies the TreeBoolean values of a collection into a new array of equal length, keeping
 * iteration order.
 */
package edu.evralin.motras.legacy.pmtsrc.util.formula;

import java.util.Collection;

final class Util
{
	static TreeBoolean[] toTreeArray(Collection<TreeBoolean> collection)
	{
		TreeBoolean[] res = new TreeBoolean[collection.size()];
		int i = 0;
		for (TreeBoolean t : collection)
			res[i++] = t;
		return res;
	}
}
