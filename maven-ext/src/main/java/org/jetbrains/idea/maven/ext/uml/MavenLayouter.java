/*
 * Lays the dependency diagram out as a left-to-right tree: each node's children form a column to
 * its right, stacked so every subtree gets as many rows as it has leaves. Edges are then bent into
 * L shapes. The DiagramBuilder is read from the graph's "GRAPH_BUILDER" data provider, and the
 * layout depends on CHILD_NODES and TREE_HEIGHT having been stored on the nodes by the data
 * model's refresh.
 */
package org.jetbrains.idea.maven.ext.uml;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramEdge;
import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.layout.EdgeLayout;
import com.intellij.openapi.graph.layout.LayoutGraph;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.view.Graph2D;

import java.util.Collection;

public class MavenLayouter implements Layouter {

    public double hGap = 30;
    public double vGap = 10;

    @Override
    public boolean canLayout(LayoutGraph layoutGraph) {
        return true;
    }

    @Override
    public void doLayout(LayoutGraph layoutGraph) {
        DiagramBuilder builder = (DiagramBuilder) layoutGraph.getDataProvider("GRAPH_BUILDER").get("");
        MavenUmlNode root = ((MavenUmlDataModel) builder.getDataModel()).getRoot();
        place(builder, root, 0, 0);
        placeEdges(builder);
    }

    private static void placeEdges(DiagramBuilder builder) {
        Collection<DiagramEdge> edges = builder.getEdgeObjects();
        Graph2D graph = builder.getGraph();
        for (DiagramEdge edge : edges) {
            Node src = builder.getNode(edge.getSource());
            Node trg = builder.getNode(edge.getTarget());
            Edge e = builder.getEdge(edge);
            EdgeLayout layout = graph.getLayout(e);
            double x0 = graph.getCenterX(src);
            double y0 = graph.getCenterY(src);
            double y1 = graph.getCenterY(trg);
            // Only when the ends sit at different heights are the bends replaced by one point at
            // the source's x and the target's y, giving a vertical then horizontal path;
            // same-height edges keep their layout.
            if (y0 != y1) {
                layout.clearPoints();
                layout.addPoint(x0, y1);
            }
        }
    }

    private void place(DiagramBuilder builder, MavenUmlNode root, double x, double y) {
        Node node = builder.getNode(root);
        Graph2D graph = builder.getGraph();
        graph.setLocation(node, x, y);
        double h = graph.getHeight(node);
        x += graph.getWidth(node) + hGap;
        for (MavenUmlNode childNode : root.getUserData(MavenUmlDataKeys.CHILD_NODES)) {
            place(builder, childNode, x, y);
            // Row height is this node's height plus vGap; e.g. height 20, vGap 10 and a child
            // subtree with 3 leaves move the next sibling 90 down.
            y += (h + vGap) * childNode.getUserData(MavenUmlDataKeys.TREE_HEIGHT);
        }
    }

    public double getHGap() {
        return hGap;
    }

    public void setHGap(double hGap) {
        this.hGap = hGap;
    }

    public double getVGap() {
        return vGap;
    }

    public void setVGap(double vGap) {
        this.vGap = vGap;
    }
}
