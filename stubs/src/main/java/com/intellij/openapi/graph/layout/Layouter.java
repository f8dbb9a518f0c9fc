// Stand-in for the host IDE's API: places the nodes and edges of a graph.
package com.intellij.openapi.graph.layout;

public interface Layouter {
  boolean canLayout(LayoutGraph graph);

  void doLayout(LayoutGraph graph);
}
