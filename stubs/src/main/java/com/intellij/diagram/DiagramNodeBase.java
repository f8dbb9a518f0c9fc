// Stand-in for the host IDE's API: the base of the diagram nodes of a provider.
package com.intellij.diagram;

public abstract class DiagramNodeBase<T> implements DiagramNode<T> {
  private final DiagramProvider<T> provider;

  protected DiagramNodeBase(DiagramProvider<T> provider) {
    this.provider = provider;
  }

  public DiagramProvider<T> getProvider() {
    return provider;
  }
}
