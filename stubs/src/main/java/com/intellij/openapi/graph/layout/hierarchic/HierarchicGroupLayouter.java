// Stand-in for the host IDE's API: a layered layout. The layerer puts each node in a layer; layers follow each other
// in the orientation (top to bottom unless set) with the minimal layer distance between them, and the nodes of a
// layer stand side by side, in graph order, with the minimal node distance between them. Edges are straight.
package com.intellij.openapi.graph.layout.hierarchic;

import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.layout.LayoutGraph;
import com.intellij.openapi.graph.layout.LayoutOrientation;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.layout.OrientationLayouter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HierarchicGroupLayouter implements Layouter {
  private OrientationLayouter orientationLayouter = new OrientationLayouter(LayoutOrientation.TOP_TO_BOTTOM);
  private double minimalNodeDistance;
  private double minimalLayerDistance;
  private Layerer layerer = new BFSLayerer();

  public void setOrientationLayouter(OrientationLayouter orientationLayouter) {
    this.orientationLayouter = orientationLayouter;
  }

  public void setMinimalNodeDistance(double distance) {
    minimalNodeDistance = distance;
  }

  public void setMinimalLayerDistance(double distance) {
    minimalLayerDistance = distance;
  }

  public void setLayerer(Layerer layerer) {
    this.layerer = layerer;
  }

  public boolean canLayout(LayoutGraph graph) {
    return true;
  }

  public void doLayout(LayoutGraph graph) {
    boolean leftToRight = orientationLayouter.getOrientation() == LayoutOrientation.LEFT_TO_RIGHT;
    Map<Integer, List<Node>> layers = new TreeMap<>();
    layerer.assignLayers(graph).forEach((node, layer) -> layers.computeIfAbsent(layer, k -> new ArrayList<>()).add(node));
    List<Node> nodes = graph.getNodeList();
    double layerStart = 0;
    for (List<Node> layer : layers.values()) {
      double nodeStart = 0;
      double depth = 0;
      for (Node node : nodes) {
        if (!layer.contains(node)) {
          continue;
        }
        double along = leftToRight ? graph.getHeight(node) : graph.getWidth(node);
        double across = leftToRight ? graph.getWidth(node) : graph.getHeight(node);
        graph.setLocation(node, leftToRight ? layerStart : nodeStart, leftToRight ? nodeStart : layerStart);
        nodeStart += along + minimalNodeDistance;
        depth = Math.max(depth, across);
      }
      layerStart += depth + minimalLayerDistance;
    }
    for (Edge edge : graph.getEdgeList()) {
      graph.getLayout(edge).clearPoints();
    }
  }
}
