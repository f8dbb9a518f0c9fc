// Stand-in for the host IDE's API: the base of the diagram nodes of a provider.
package com.intellij.diagram;

import com.intellij.openapi.util.Key;

import java.util.HashMap;
import java.util.Map;

public abstract class DiagramNodeBase<T> implements DiagramNode<T> {
  private final DiagramProvider<T> provider;
  private final Map<Key<?>, Object> userData = new HashMap<>();

  protected DiagramNodeBase(DiagramProvider<T> provider) {
    this.provider = provider;
  }

  public DiagramProvider<T> getProvider() {
    return provider;
  }

  @SuppressWarnings("unchecked")
  public <V> V getUserData(Key<V> key) {
    return (V)userData.get(key);
  }

  public <V> void putUserData(Key<V> key, V value) {
    userData.put(key, value);
  }
}
