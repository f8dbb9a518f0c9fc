/*
 * Picks diagram colors from the Maven data: conflict and duplicate edges are red, and other edges
 * take their color from the target artifact's resolution state. Node headers mark workspace
 * projects and test-scoped artifacts.
 */
package org.jetbrains.idea.maven.ext.uml;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramColorManagerBase;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;

import java.awt.Color;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.idea.maven.model.MavenArtifactState;
import org.jetbrains.idea.maven.utils.MavenArtifactScope;

public class MavenUmlColorManager extends DiagramColorManagerBase {

    public static final Color PROJECT_HEADER_COLOR = new Color(158, 188, 195);
    public static final Color TEST_HEADER_COLOR = new Color(190, 238, 217);

    @Override
    public Color getEdgeColor(DiagramEdge edge) {
        if (edge.getRelationship() instanceof MavenDependencyRelationship) return Color.RED;
        if (edge.getRelationship() == MavenUmlEdge.DUPLICATE) return Color.RED;
        // Assumes every node wraps a MavenElement; a target without an artifact has a null state
        // and keeps GENERALIZATION.
        MavenElement trg = (MavenElement) edge.getTarget().getIdentifyingElement();
        MavenArtifactState state = trg.getState();
        Color result = GENERALIZATION;
        if (state != null) {
            switch (state) {
                case ADDED: case DUPLICATE: result = GENERALIZATION; break;
                case CONFLICT: case CYCLE: result = Color.RED; break;
                // States not listed above draw black, unlike a null state, which keeps the
                // default.
                default: result = Color.BLACK;
            }
        }
        return result;
    }

    @Override
    public Color getNodeHeaderColor(DiagramBuilder builder, @Nullable DiagramNode node) {
        if (node != null) {
            MavenElement element = (MavenElement) node.getIdentifyingElement();
            // Project color wins over test color; anything else, or a null node, falls through to
            // the base header color.
            if (element.isProject()) return PROJECT_HEADER_COLOR;
            if (element.isTestArtifact()) return TEST_HEADER_COLOR;
            MavenArtifactScope scope = element.getScope();
            if (scope != null) {
                switch (scope) {
                    case TEST: return REALIZATION;
                }
            }
        }
        return NODE_HEADER_COLOR;
    }
}
