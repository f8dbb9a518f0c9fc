/*
 * Rebuilds the Gradle diagram whenever graph selection changes. The constructor registers a
 * selection listener; on a node selection it queues updateDataModel, which, only in views that
 * depend on the selection, makes the data model rebuild its nodes and edges from already loaded
 * configurations, then updates and refits the graph.
 */
package org.jetbrains.idea.gradle.ext.uml;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.extras.custom.CommonDiagramExtras;
import com.intellij.diagram.util.DiagramUtils;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DSelectionEvent;
import com.intellij.openapi.graph.view.Graph2DSelectionListener;
import com.intellij.openapi.project.Project;
import com.intellij.uml.presentation.DiagramPresentationModelImpl;

public class GradleSelectionModePresentationModelImpl extends DiagramPresentationModelImpl {

  public GradleSelectionModePresentationModelImpl(Graph2D graph, Project project, DiagramProvider provider) {
    super(graph, project, provider);

    graph.addGraph2DSelectionListener(new Graph2DSelectionListener() {
      @Override
      public void onGraph2DSelectionEvent(Graph2DSelectionEvent e) {
        if (e.isNodeSelection()) {
          // The rebuild is queued with invokeLater, so it runs after the listener returns rather
          // than inside selection handling.
          ApplicationManager.getApplication().invokeLater(() -> updateDataModel());
        }
      }
    });
  }

  // Update Gradle data model to updated collection of selected elements
  private void updateDataModel() {
    DiagramBuilder builder = getBuilder();
    DiagramDataModel dataModel = builder.getDataModel();
    
    // Only selection mode and the path-to-root view depend on which nodes are selected; in every
    // other mode nothing is rebuilt.
    if (DiagramUtils.isSelectionMode(builder) || builder.getPresentation().isCategoryEnabled(CommonDiagramExtras.PATH_TO_ROOT)) {
      ((GradleUmlDataModel)dataModel).rebuildPresentation();
      builder.updateGraph();
      builder.getGraph().fitGraph2DView();
    }
  }
}
