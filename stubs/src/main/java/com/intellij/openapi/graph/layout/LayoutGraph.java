// Stand-in for the host IDE's API: a graph with the position and size of each node and the bends of each edge.
package com.intellij.openapi.graph.layout;

import com.intellij.openapi.graph.base.DataProvider;
import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.Node;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LayoutGraph {
  private final Map<Node, Rectangle2D.Double> nodes = new LinkedHashMap<>();
  private final Map<Edge, EdgeLayout> edges = new LinkedHashMap<>();
  private final Map<Object, DataProvider> dataProviders = new HashMap<>();

  public Node createNode(double width, double height) {
    Node node = new Node();
    nodes.put(node, new Rectangle2D.Double(0, 0, width, height));
    return node;
  }

  public Edge createEdge(Node source, Node target) {
    Edge edge = new Edge(source, target);
    edges.put(edge, new EdgeLayout());
    return edge;
  }

  public void clear() {
    nodes.clear();
    edges.clear();
  }

  public List<Node> getNodeList() {
    return new ArrayList<>(nodes.keySet());
  }

  public List<Edge> getEdgeList() {
    return new ArrayList<>(edges.keySet());
  }

  public DataProvider getDataProvider(Object key) {
    return dataProviders.get(key);
  }

  public void setDataProvider(Object key, DataProvider provider) {
    dataProviders.put(key, provider);
  }

  public void setLocation(Node node, double x, double y) {
    nodes.get(node).x = x;
    nodes.get(node).y = y;
  }

  public double getX(Node node) {
    return nodes.get(node).x;
  }

  public double getY(Node node) {
    return nodes.get(node).y;
  }

  public double getWidth(Node node) {
    return nodes.get(node).width;
  }

  public double getHeight(Node node) {
    return nodes.get(node).height;
  }

  public double getCenterX(Node node) {
    return nodes.get(node).getCenterX();
  }

  public double getCenterY(Node node) {
    return nodes.get(node).getCenterY();
  }

  /**
   * The edge layout here holds only bend points, unlike the graph library, whose edge layouts also
   * carry source and target points.
   */
  public EdgeLayout getLayout(Edge edge) {
    return edges.get(edge);
  }
}
