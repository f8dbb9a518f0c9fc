// Stand-in for the host IDE's API: shows a diagram's data model as a graph. Each update rebuilds the graph (one
// node per model node, sized by its name; one edge per model edge) and lays it out with the provider's custom
// layouter. It also holds the selected nodes (telling the provider's highlighter of a new selection, as the host
// does, and keeping the nodes it highlights) and whether the diagram is in selection mode.
package com.intellij.diagram;

import com.intellij.diagram.extras.DiagramExtras;
import com.intellij.diagram.extras.UmlNodeHighlighter;
import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.settings.GraphSettings;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"rawtypes", "unchecked"})
public class DiagramBuilder {
  private final Project project;
  private final DiagramDataModel dataModel;
  private final Graph2D graph = new Graph2D();
  private final Graph2DView view = new Graph2DView();
  private final Map<DiagramNode, Node> nodes = new LinkedHashMap<>();
  private final Map<DiagramEdge, Edge> edges = new LinkedHashMap<>();
  private List<DiagramNode> selectedNodes = new ArrayList<>();
  private List<DiagramNode> highlightedNodes = new ArrayList<>();
  private boolean selectionMode;

  public DiagramBuilder(Project project, DiagramDataModel<?> dataModel) {
    this.project = project;
    this.dataModel = dataModel;
    dataModel.setBuilder(this);
    graph.setDataProvider("GRAPH_BUILDER", key -> this);
  }

  public DiagramDataModel getDataModel() {
    return dataModel;
  }

  public Graph2D getGraph() {
    return graph;
  }

  public Graph2DView getView() {
    return view;
  }

  public Node getNode(DiagramNode node) {
    return nodes.get(node);
  }

  public Edge getEdge(DiagramEdge edge) {
    return edges.get(edge);
  }

  public Collection<DiagramNode> getNodeObjects() {
    return nodes.keySet();
  }

  public Collection<DiagramEdge> getEdgeObjects() {
    return edges.keySet();
  }

  public List<DiagramNode> getSelectedNodes() {
    return selectedNodes;
  }

  /** Selects the nodes as the user does: the highlighter is told and the graph is drawn again. */
  public void setSelectedNodes(List<DiagramNode> selectedNodes) {
    this.selectedNodes = new ArrayList<>(selectedNodes);
    UmlNodeHighlighter highlighter = dataModel.getProvider().getExtras().getNodeHighlighter();
    highlightedNodes = highlighter == null ? new ArrayList<>() : highlighter.onNodeSelected(this.selectedNodes, dataModel);
    update(false, true);
  }

  public List<DiagramNode> getHighlightedNodes() {
    return highlightedNodes;
  }

  public boolean isSelectionMode() {
    return selectionMode;
  }

  public void setSelectionMode(boolean selectionMode) {
    this.selectionMode = selectionMode;
  }

  /** Reloads the model's data if asked, then rebuilds and lays out the graph if asked. */
  public void update(boolean updateData, boolean updatePresentation) {
    if (updateData) {
      dataModel.refreshDataModel();
    }
    if (updatePresentation) {
      rebuildGraph();
    }
  }

  public UpdateQuery queryUpdate() {
    return new UpdateQuery();
  }

  private void rebuildGraph() {
    graph.clear();
    nodes.clear();
    edges.clear();
    for (DiagramNode node : new ArrayList<DiagramNode>(dataModel.getNodes())) {
      nodes.put(node, graph.createNode(8 * dataModel.getNodeName(node).length() + 20, 20));
    }
    for (DiagramEdge edge : new ArrayList<DiagramEdge>(dataModel.getEdges())) {
      Node source = nodes.get(edge.getSource());
      Node target = nodes.get(edge.getTarget());
      if (source != null && target != null) {
        edges.put(edge, graph.createEdge(source, target));
      }
    }
    DiagramExtras extras = dataModel.getProvider().getExtras();
    Layouter layouter = extras.getCustomLayouter(graph, project);
    if (layouter == null) {
      layouter = extras.getCustomLayouter(new GraphSettings(), project);
    }
    if (layouter != null && layouter.canLayout(graph)) {
      layouter.doLayout(graph);
    }
  }

  /** An update put together step by step. */
  public class UpdateQuery {
    private boolean dataReload;
    private boolean presentationUpdate;

    public UpdateQuery withDataReload() {
      dataReload = true;
      return this;
    }

    public UpdateQuery withPresentationUpdate() {
      presentationUpdate = true;
      return this;
    }

    public UpdateQuery withRelayout() {
      presentationUpdate = true;
      return this;
    }

    public void run() {
      update(dataReload, presentationUpdate);
    }
  }
}
