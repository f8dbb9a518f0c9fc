/*
 * Builds the diagram's nodes and edges from one MavenElement by walking its dependency tree,
 * filtered by the current visibility level. refreshDataModel rebuilds everything in a fixed order:
 * clear state, walk the tree, count leaves for the layouter, then group conflicted and duplicated
 * nodes. Conflict and duplicate edges are computed up front but kept out of the edge list.
 * addConflicted and addDuplicated add them on demand, and removeAllExtraEdges takes them all out
 * again.
 */
package org.jetbrains.idea.maven.ext.uml;

import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.VisibilityLevel;
import com.intellij.diagram.extras.UmlNodeHighlighter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.idea.maven.model.MavenArtifactState;
import org.jetbrains.idea.maven.project.MavenProjectsManager;
import org.jetbrains.idea.maven.utils.MavenArtifactScope;

public class MavenUmlDataModel extends DiagramDataModel<MavenElement> {

    private final MavenElement myElement;
    private ArrayList<DiagramNode<MavenElement>> myNodes = new ArrayList<DiagramNode<MavenElement>>();
    private ArrayList<DiagramEdge<MavenElement>> myEdges = new ArrayList<DiagramEdge<MavenElement>>();

    private MavenUmlNode myRoot;
    /**
     * Keyed by each node whose own state is CONFLICT, holding the extra edges to the nodes the
     * highlighter relates to it; duplicated works the same way for DUPLICATE.
     */
    private Map<MavenUmlNode, List<MavenUmlEdge>> conflicted = new HashMap<MavenUmlNode, List<MavenUmlEdge>>();
    private Map<MavenUmlNode, List<MavenUmlEdge>> duplicated = new HashMap<MavenUmlNode, List<MavenUmlEdge>>();
    private VisibilityLevel myVisibility;

    public MavenUmlDataModel(Project project, MavenElement element) {
        super(project, DiagramProvider.findByID(MavenUmlProvider.ID));
        myElement = element;
    }

    @Override
    public void refreshDataModel() {
        myNodes.clear();
        myEdges.clear();
        conflicted.clear();
        duplicated.clear();
        // Read before the walk, since suits filters children against this level.
        myVisibility = getVisibilityManager().getCurrentVisibilityLevel();
        myRoot = new MavenUmlNode(myElement);
        addNodesRecursively(myRoot);
        // Must follow the walk, which is what fills CHILD_NODES; getNodeHeight also stores
        // TREE_HEIGHT on every descendant.
        myRoot.putUserData(MavenUmlDataKeys.TREE_HEIGHT, getNodeHeight(myRoot));
        // Grouping runs last, once the walk has filled conflicted and duplicated with their keys.
        addConflictEdges();
        addDuplicatedEdges();
    }

    private void addConflictEdges() {
        UmlNodeHighlighter<MavenElement> highlighter = MavenUmlProvider.getInstance().getExtras().getNodeHighlighter();
        if (highlighter != null) for (MavenUmlNode node : conflicted.keySet()) {
            // Each returned node, the key itself included, is marked with CONFLICTED_WITH; a node
            // returned for several keys keeps the last one, which depends on HashMap order.
            List<DiagramNode<MavenElement>> nodes = highlighter.onNodeSelected(Arrays.asList(new DiagramNode[]{node}), this);
            if (nodes != null) for (DiagramNode<MavenElement> to : nodes) {
                to.putUserData(MavenUmlDataKeys.CONFLICTED_WITH, node);
                // No edge from a node to itself.
                if (to != node) {
                    MavenUmlEdge e = new MavenUmlEdge(node, (MavenUmlNode) to, MavenArtifactState.CONFLICT);
                    conflicted.get(node).add(e) ;
                }
            }
        }
    }

    private void addDuplicatedEdges() {
        UmlNodeHighlighter<MavenElement> highlighter = MavenUmlProvider.getInstance().getExtras().getNodeHighlighter();
        if (highlighter != null) for (MavenUmlNode node : duplicated.keySet()) {
            List<DiagramNode<MavenElement>> nodes = highlighter.onNodeSelected(Arrays.asList(new DiagramNode[]{node}), this);
            if (nodes != null) for (DiagramNode<MavenElement> to : nodes) {
                to.putUserData(MavenUmlDataKeys.DUPLICATED_WITH, node);
                if (to != node) {
                    MavenUmlEdge e = new MavenUmlEdge(node, (MavenUmlNode) to, MavenArtifactState.DUPLICATE);
                    duplicated.get(node).add(e) ;
                }
            }
        }
    }

    /**
     * Counts leaves: a node without kept children counts 1, otherwise the sum over its children,
     * e.g. children A (a leaf) and B (two leaves) give 3.
     */
    private static int getNodeHeight(MavenUmlNode node) {
        List<MavenUmlNode> nodes = node.getUserData(MavenUmlDataKeys.CHILD_NODES);
        int h = 0;
        if (nodes == null || nodes.size() == 0) h = 1;
        else for (MavenUmlNode child : nodes) {
            h += getNodeHeight(child);
        }
        node.putUserData(MavenUmlDataKeys.TREE_HEIGHT, h);
        return h;
    }

    private void addNodesRecursively(MavenUmlNode node) {
        myNodes.add(node);
        MavenArtifactState state = node.getIdentifyingElement().getState();
        if (state == MavenArtifactState.CONFLICT) {
            conflicted.put(node, new ArrayList<MavenUmlEdge>());
        }
        else if (state == MavenArtifactState.DUPLICATE) {
            duplicated.put(node, new ArrayList<MavenUmlEdge>());
        }
        ArrayList<MavenUmlNode> kids = new ArrayList<MavenUmlNode>();
        node.putUserData(MavenUmlDataKeys.CHILD_NODES, kids);
        // A child filtered out here drops its whole subtree, since the walk never descends into
        // it.
        for (MavenElement child : node.getIdentifyingElement().getChildren()) {
            if (!suits(child.getScope(), myVisibility)) continue;
            MavenUmlNode to = new MavenUmlNode(child);
            kids.add(to);
            to.putUserData(MavenUmlDataKeys.PARENT_NODE, node);
            myEdges.add(new MavenUmlEdge(node, to));
            addNodesRecursively(to);
        }
    }

    /**
     * ALL shows everything; any other level keeps only children whose scope equals it, so under
     * COMPILE a RUNTIME child is hidden, and a null scope is hidden unless the level is ALL.
     */
    private static boolean suits(MavenArtifactScope scope, VisibilityLevel visibility) {
        if (visibility == MavenUmlVisibilityManager.ALL) return true;
        if (scope == null) return false;
        switch (scope) {
            case COMPILE: return visibility == MavenUmlVisibilityManager.COMPILE;
            case PROVIDED: return visibility == MavenUmlVisibilityManager.PROVIDED;
            case RUNTIME: return visibility == MavenUmlVisibilityManager.RUNTIME;
            case TEST: return visibility == MavenUmlVisibilityManager.TEST;
            default: return false;
        }
    }

    @NotNull
    @Override
    public Collection<DiagramNode<MavenElement>> getNodes() {
        return myNodes;
    }

    @NotNull
    @Override
    public Collection<DiagramEdge<MavenElement>> getEdges() {
        return myEdges;
    }

    @NotNull
    @Override
    public String getNodeName(DiagramNode<MavenElement> n) {
        return n.getIdentifyingElement().getName();
    }

    @Override
    public DiagramNode<MavenElement> addElement(MavenElement element) {
        if (element != null) {
            MavenUmlNode node = new MavenUmlNode(element);
            // Adds only when no equal node is listed yet; a duplicate or a null element returns
            // null.
            if (!myNodes.contains(node)) {
                myNodes.add(node);
                return node;
            }
        }
        return null;
    }

    @NotNull
    @Override
    public ModificationTracker getModificationTracker() {
        // Reuses the Maven projects manager's tracker, so the model's modification state follows
        // changes to the imported projects.
        return MavenProjectsManager.getInstance(getProject()).getModificationTracker();
    }

    @Override
    public void dispose() {
    }

    public MavenUmlNode getRoot() {
        return myRoot;
    }

    @Nullable
    public List<MavenUmlEdge> getConflictedEdgesForNode(MavenUmlNode node) {
        MavenUmlNode conflictedNode = node.getUserData(MavenUmlDataKeys.CONFLICTED_WITH);
        if (conflictedNode != null) return conflicted.get(conflictedNode);
        return null;
    }

    @Nullable
    public List<MavenUmlEdge> getDuplicatedEdgesForNode(MavenUmlNode node) {
        MavenUmlNode duplicatedNode = node.getUserData(MavenUmlDataKeys.DUPLICATED_WITH);
        if (duplicatedNode != null) return duplicated.get(duplicatedNode);
        return null;
    }

    /**
     * Appends to the visible edge list only; removeAllExtraEdges removes exactly the edges held in
     * the conflicted and duplicated lists, so an edge added here that is not in those lists stays.
     */
    public void addConflicted(MavenUmlEdge edge) {
        myEdges.add(edge);
    }

    public void addDuplicated(MavenUmlEdge edge) {
        myEdges.add(edge);
    }

    public void removeAllExtraEdges() {
        for (List<MavenUmlEdge> edges : conflicted.values()) {
            myEdges.removeAll(edges);
        }
        for (List<MavenUmlEdge> edges : duplicated.values()) {
            myEdges.removeAll(edges);
        }
    }
}
