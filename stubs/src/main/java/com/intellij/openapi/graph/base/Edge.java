// Stand-in for the host IDE's API: an edge of a graph, from a source node to a target node.
package com.intellij.openapi.graph.base;

public class Edge {
  private final Node source;
  private final Node target;

  public Edge(Node source, Node target) {
    this.source = source;
    this.target = target;
  }

  public Node source() {
    return source;
  }

  public Node target() {
    return target;
  }
}
