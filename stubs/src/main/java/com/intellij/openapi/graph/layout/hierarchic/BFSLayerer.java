// Stand-in for the host IDE's API: layers by breadth-first search: a node with no incoming edge is in layer 0, and
// every other node one layer after the first node that reaches it. A cycle no such node reaches starts at its first
// node.
package com.intellij.openapi.graph.layout.hierarchic;

import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.layout.LayoutGraph;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BFSLayerer implements Layerer {
  public Map<Node, Integer> assignLayers(LayoutGraph graph) {
    List<Edge> edges = graph.getEdgeList();
    Set<Node> targets = new HashSet<>();
    for (Edge edge : edges) {
      targets.add(edge.target());
    }
    Map<Node, Integer> layers = new LinkedHashMap<>();
    Deque<Node> queue = new ArrayDeque<>();
    for (Node node : graph.getNodeList()) {
      if (!targets.contains(node)) {
        layers.put(node, 0);
        queue.add(node);
      }
    }
    for (Node start : graph.getNodeList()) {
      if (queue.isEmpty() && !layers.containsKey(start)) {
        layers.put(start, 0);
        queue.add(start);
      }
      while (!queue.isEmpty()) {
        Node node = queue.poll();
        for (Edge edge : edges) {
          if (edge.source() == node && !layers.containsKey(edge.target())) {
            layers.put(edge.target(), layers.get(node) + 1);
            queue.add(edge.target());
          }
        }
      }
    }
    return layers;
  }
}
