/*
 * Supplies the diagram's layouter: a hierarchic group layout drawn left to right, at least 20
 * units between nodes and between layers, with layers assigned breadth first.
 */
package org.jetbrains.idea.gradle.ext.uml;

import com.intellij.diagram.extras.custom.CommonDiagramExtras;
import com.intellij.openapi.graph.GraphManager;
import com.intellij.openapi.graph.layout.LayoutOrientation;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.layout.hierarchic.HierarchicGroupLayouter;
import com.intellij.openapi.graph.settings.GraphSettings;
import com.intellij.openapi.project.Project;

/**
 * Provides the custom layout for the Gradle diagram.
 */
public class GradleUmlExtras extends CommonDiagramExtras<GradleElement> {

  @Override
  public Layouter getCustomLayouter(GraphSettings graphSettings, Project project) {
    HierarchicGroupLayouter layouter = GraphManager.getGraphManager().createHierarchicGroupLayouter();
    layouter.setOrientationLayouter(GraphManager.getGraphManager().createOrientationLayouter(LayoutOrientation.LEFT_TO_RIGHT));
    layouter.setMinimalNodeDistance(20.0);
    layouter.setMinimalLayerDistance(20.0);
    // A breadth-first layerer assigns nodes to layers instead of the hierarchic layouter's default
    // layering.
    layouter.setLayerer(GraphManager.getGraphManager().createBFSLayerer());
    return layouter;
  }
}
