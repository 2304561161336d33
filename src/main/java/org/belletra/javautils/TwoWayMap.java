package org.belletra.javautils;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
* Extends LinkedHashMap to additionally provide a getKeysForValue method,
* which returns an unmodifiable view of the keys for a value.
* 
* Of course you would be messing everything up if you mutated the key.
* 
*/
public class TwoWayMap<K,V> extends LinkedHashMap<K, V> {

  private static final long serialVersionUID = 1L;

  /**
   * Maps each value to its keys in insertion order. put keeps it in step with the main map.
   */
  private Map<V, Set<K>> reverseMap = new HashMap<V, Set<K>>();

  @Override
  public V put(K key, V value) {
    V result = super.put(key, value);
    // A non-null previous value means the key was remapped: drop it from the old value's set and
    // remove empty sets. Re-putting the same value moves the key to the end of its set.
    if (result != null) {
      Set<K> oldKeysForOldValue = reverseMap.get(result);
      assert oldKeysForOldValue != null;
      assert oldKeysForOldValue.contains(key);
      oldKeysForOldValue.remove(key);
      if (oldKeysForOldValue.isEmpty()) {
        reverseMap.remove(result);
      }
    }
    Set<K> keysForValue = reverseMap.get(value);
    if (keysForValue == null) {
      keysForValue = new LinkedHashSet<K>();
      reverseMap.put(value, keysForValue);
    }
    keysForValue.add(key);
    return result;
  }

  /**
   * A read-only view that reflects later puts. When no key maps to the value, the result is an
   * empty set.
   */
  public Set<K> getKeysForValue(V value) {
    Set<K> result = reverseMap.get(value);
    if (result == null)
      return Collections.emptySet();
    else
      return Collections.unmodifiableSet(result);
  }
}
