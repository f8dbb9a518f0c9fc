// Stand-in for the host IDE's API: a map from a key to several values, in the order they were put.
package com.intellij.util.containers;

import java.util.*;

public class MultiMap<K, V> {
  private final Map<K, List<V>> map = new LinkedHashMap<>();

  public void putValue(K key, V value) {
    map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
  }

  /** The values of the key, empty if it has none. */
  public Collection<V> get(K key) {
    return map.getOrDefault(key, Collections.emptyList());
  }

  public Set<K> keySet() {
    return map.keySet();
  }

  /** Every value of every key. */
  public Collection<V> values() {
    List<V> result = new ArrayList<>();
    map.values().forEach(result::addAll);
    return result;
  }
}
