// Stand-in for the host IDE's API: extras with the common categories and modes of dependency diagrams.
package com.intellij.diagram.extras.custom;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramCategory;
import com.intellij.diagram.extras.DiagramExtras;

public class CommonDiagramExtras<T> extends DiagramExtras<T> {
  /** When on, only the paths from the root to the selected nodes are shown. */
  public static final DiagramCategory PATH_TO_ROOT = new DiagramCategory("Path to root");

  public static boolean isSelectionMode(DiagramBuilder builder) {
    return builder.isSelectionMode();
  }
}
