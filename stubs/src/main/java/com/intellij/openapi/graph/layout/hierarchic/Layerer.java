// Stand-in for the host IDE's API: puts each node of a graph in a layer (0 first).
package com.intellij.openapi.graph.layout.hierarchic;

import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.layout.LayoutGraph;

import java.util.Map;

public interface Layerer {
  Map<Node, Integer> assignLayers(LayoutGraph graph);
}
