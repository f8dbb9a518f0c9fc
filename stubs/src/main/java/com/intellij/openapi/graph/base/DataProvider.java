// Stand-in for the host IDE's API: data a graph hands to its layouters, by key.
package com.intellij.openapi.graph.base;

public interface DataProvider {
  Object get(Object key);
}
