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
   * Maps each value to its keys in insertion order. put, putAll, remove and clear keep it in step
   * with the main map.
   */
  private Map<V, Set<K>> reverseMap = new HashMap<V, Set<K>>();

  @Override
  public V put(K key, V value) {
    boolean remapped = containsKey(key);
    V result = super.put(key, value);
    // A key that was present, even with a null value, was remapped: drop it from the old value's
    // set and remove empty sets. Re-putting the same value moves the key to the end of its set.
    if (remapped) {
      removeFromReverse(key, result);
    }
    Set<K> keysForValue = reverseMap.get(value);
    if (keysForValue == null) {
      keysForValue = new LinkedHashSet<K>();
      reverseMap.put(value, keysForValue);
    }
    keysForValue.add(key);
    return result;
  }

  private void removeFromReverse(Object key, V value) {
    Set<K> oldKeysForOldValue = reverseMap.get(value);
    assert oldKeysForOldValue != null;
    assert oldKeysForOldValue.contains(key);
    oldKeysForOldValue.remove(key);
    if (oldKeysForOldValue.isEmpty()) {
      reverseMap.remove(value);
    }
  }

  @Override
  public void putAll(Map<? extends K, ? extends V> m) {
    for (Map.Entry<? extends K, ? extends V> e : m.entrySet())
      put(e.getKey(), e.getValue());
  }

  @Override
  public V remove(Object key) {
    boolean present = containsKey(key);
    V result = super.remove(key);
    if (present) removeFromReverse(key, result);
    return result;
  }

  @Override
  public void clear() {
    super.clear();
    reverseMap.clear();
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
