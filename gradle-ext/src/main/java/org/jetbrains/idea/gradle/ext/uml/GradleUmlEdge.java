package org.jetbrains.idea.gradle.ext.uml;

import com.intellij.diagram.DiagramEdgeBase;
import com.intellij.diagram.DiagramRelationships;

/**
 * A dependency of the source node on the target node.
 */
public class GradleUmlEdge extends DiagramEdgeBase<GradleElement> {
  public GradleUmlEdge(GradleUmlNode from, GradleUmlNode to) {
    super(from, to, DiagramRelationships.DEPENDENCY);
  }
}
