/*
 * Caches values built for one transition system: map calls the subclass's create only on a key's
 * first request and returns the stored value on later requests.
 */
package edu.evralin.motras.algorithms.util;

import edu.evralin.xmts.TransitionSystem;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractMapper <K,V> {

    protected final TransitionSystem system;
    protected final Map<K,V> map;

    public AbstractMapper(TransitionSystem system) {
        this.system = system;
        this.map = new HashMap<K, V>();
    }

    protected abstract V create(K key);

    public V map(K key) {

        // Using containsKey keeps null results cached too.
        if (map.containsKey(key)) {
            return map.get(key);
        }

        V mapped = create(key);
        map.put(key, mapped);

        return mapped;
    }
}
