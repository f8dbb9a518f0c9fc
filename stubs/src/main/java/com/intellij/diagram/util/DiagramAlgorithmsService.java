// Stand-in for the host IDE's API: graph algorithms on a diagram's nodes and edges. Nodes are matched by equals.
package com.intellij.diagram.util;

import com.intellij.diagram.DiagramDataView;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

@SuppressWarnings("rawtypes")
public class DiagramAlgorithmsService {
  private static final DiagramAlgorithmsService INSTANCE = new DiagramAlgorithmsService();

  public static DiagramAlgorithmsService getInstance() {
    return INSTANCE;
  }

  /** Keeps the selected nodes, their direct dependencies and the edges from the one to the other. */
  public void removeNonSelectedDependencies(DiagramDataView<?> view, Collection<DiagramNode> selected) {
    Set<Object> kept = new HashSet<>(selected);
    for (DiagramEdge<?> edge : view.getEdges()) {
      if (selected.contains(edge.getSource())) {
        kept.add(edge.getTarget());
      }
    }
    view.getNodes().removeIf(node -> !kept.contains(node));
    view.getEdges().removeIf(edge -> !selected.contains(edge.getSource()));
  }

  /** The edges that lie on some path from the root to one of the targets; no such path comes back through the root. */
  public <T> Set<DiagramEdge<T>> getPathsFromRoot(DiagramNode<T> root, Collection<DiagramNode> targets, DiagramDataView<T> view) {
    Set<Object> fromRoot = reach(Set.of(root), view, true, null);
    Set<Object> toTargets = reach(new HashSet<>(targets), view, false, root);
    Set<DiagramEdge<T>> result = new LinkedHashSet<>();
    for (DiagramEdge<T> edge : view.getEdges()) {
      if (fromRoot.contains(edge.getSource()) && toTargets.contains(edge.getTarget()) && !edge.getTarget().equals(root)) {
        result.add(edge);
      }
    }
    return result;
  }

  public <T> Set<DiagramNode<T>> collectNodes(Collection<DiagramEdge<T>> edges) {
    Set<DiagramNode<T>> result = new LinkedHashSet<>();
    for (DiagramEdge<T> edge : edges) {
      result.add(edge.getSource());
      result.add(edge.getTarget());
    }
    return result;
  }

  /** The nodes reachable from the start along the edges, or against them, not walking on from the stop node. */
  private static Set<Object> reach(Set<?> start, DiagramDataView<?> view, boolean forward, Object stop) {
    Set<Object> reached = new HashSet<>(start);
    Deque<Object> queue = new ArrayDeque<>(start);
    while (!queue.isEmpty()) {
      Object node = queue.poll();
      if (node.equals(stop)) continue;
      for (DiagramEdge<?> edge : view.getEdges()) {
        Object from = forward ? edge.getSource() : edge.getTarget();
        Object to = forward ? edge.getTarget() : edge.getSource();
        if (from.equals(node) && reached.add(to)) {
          queue.add(to);
        }
      }
    }
    return reached;
  }
}
