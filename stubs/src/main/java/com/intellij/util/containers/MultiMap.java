// Stand-in for the host IDE's API: a map from a key to several values.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MultiMap<K, V> {
  private final Map<K, List<V>> map = new LinkedHashMap<>();

  public void putValue(K key, V value) {
    map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
  }

  /** Every value of every key. */
  public Collection<V> values() {
    List<V> result = new ArrayList<>();
    map.values().forEach(result::addAll);
    return result;
  }
}
