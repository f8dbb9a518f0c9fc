// Stand-in for the host IDE's API: the bend points of an edge (none: a straight line).
package com.intellij.openapi.graph.layout;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

public class EdgeLayout {
  private final List<Point2D> points = new ArrayList<>();

  public void clearPoints() {
    points.clear();
  }

  public void addPoint(double x, double y) {
    points.add(new Point2D.Double(x, y));
  }

  public List<Point2D> getPoints() {
    return points;
  }
}
