// Stand-in for the host IDE's API: a map from a key to a list of values, in the order they were put.
package com.intellij.util.containers;

import java.util.*;

public class MultiMap<K, V> {
  private final Map<K, List<V>> myMap = new LinkedHashMap<>();

  public void putValue(K key, V value) {
    myMap.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
  }

  /** The values of the key, empty if it has none. */
  public Collection<V> get(K key) {
    return myMap.getOrDefault(key, Collections.emptyList());
  }

  public Set<K> keySet() {
    return myMap.keySet();
  }
}
