// Stand-in for the host IDE's API: the base of the diagram edges of a provider.
package com.intellij.diagram;

public abstract class DiagramEdgeBase<T> implements DiagramEdge<T> {
  private final DiagramNode<T> source;
  private final DiagramNode<T> target;
  private final DiagramRelationshipInfo relationship;

  protected DiagramEdgeBase(DiagramNode<T> source, DiagramNode<T> target, DiagramRelationshipInfo relationship) {
    this.source = source;
    this.target = target;
    this.relationship = relationship;
  }

  public DiagramNode<T> getSource() {
    return source;
  }

  public DiagramNode<T> getTarget() {
    return target;
  }

  public DiagramRelationshipInfo getRelationship() {
    return relationship;
  }
}
