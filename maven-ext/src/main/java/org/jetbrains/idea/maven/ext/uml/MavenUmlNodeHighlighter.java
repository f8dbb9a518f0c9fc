package org.jetbrains.idea.maven.ext.uml;

import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.extras.UmlNodeHighlighter;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.idea.maven.model.MavenId;

/**
 * Highlights, with the selected nodes, every node of the same artifact (group and artifact id, any version). When
 * the selection is the diagram's own, it also shows the conflict and duplicate edges of the selected nodes.
 */
public class MavenUmlNodeHighlighter implements UmlNodeHighlighter<MavenElement> {
    @Override
    public List<DiagramNode<MavenElement>> onNodeSelected(List<DiagramNode<MavenElement>> selected, DiagramDataModel<MavenElement> model) {
        List<DiagramNode<MavenElement>> result = new ArrayList<DiagramNode<MavenElement>>();
        for (DiagramNode<MavenElement> node : model.getNodes()) {
            for (DiagramNode<MavenElement> s : selected) {
                if (sameArtifact(node.getIdentifyingElement().getMavenId(), s.getIdentifyingElement().getMavenId())) {
                    result.add(node);
                    break;
                }
            }
        }
        // The data model asks for the same artifact while it refreshes, with its new nodes, which are never the
        // diagram's selection.
        if (model instanceof MavenUmlDataModel && model.getBuilder() != null && model.getBuilder().getSelectedNodes().equals(selected)) {
            showExtraEdges((MavenUmlDataModel) model, selected);
        }
        return result;
    }

    private static void showExtraEdges(MavenUmlDataModel model, List<DiagramNode<MavenElement>> selected) {
        model.removeAllExtraEdges();
        for (DiagramNode<MavenElement> node : selected) {
            List<MavenUmlEdge> conflicted = model.getConflictedEdgesForNode((MavenUmlNode) node);
            if (conflicted != null) for (MavenUmlEdge edge : conflicted) model.addConflicted(edge);
            List<MavenUmlEdge> duplicated = model.getDuplicatedEdgesForNode((MavenUmlNode) node);
            if (duplicated != null) for (MavenUmlEdge edge : duplicated) model.addDuplicated(edge);
        }
    }

    private static boolean sameArtifact(MavenId id1, MavenId id2) {
        return id1.getGroupId().equals(id2.getGroupId()) && id1.getArtifactId().equals(id2.getArtifactId());
    }
}
