/*
 * Maps keys to variables of one domain, with keys looked up by object identity rather than equals;
 * the collection constructor registers every key between startInitialization and
 * finishInitialization.
 */
package edu.evralin.motras.legacy.pmtsrc.util.formula;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;

public class LiteralFactory<K> extends AbstractLiteralFactory{
	private final Map<K, Integer> map;
	
	public LiteralFactory(Domain domain){
		super(domain);
		
		this.map = new IdentityHashMap<K, Integer>();
	}
	
	public LiteralFactory(Domain domain, Collection<K> keys){
		super(domain);
		
		this.map = new IdentityHashMap<K, Integer>(keys.size() + 1);
		
		startInitialization();
		
		for(final K key : keys){
			getLiteral(key);
		}
		
		finishInitialization();
	}

	public Literal getLiteral(K key){
		return new Literal(getVariable(map, key));
	}
}
