/*
 * Dependency edge whose look is chosen from an artifact state: plain tree edges share INFO,
 * duplicates share DUPLICATE, and each conflict gets its own version-labelled
 * MavenDependencyRelationship.
 */
package org.jetbrains.idea.maven.ext.uml;

import com.intellij.diagram.DiagramEdgeBase;
import com.intellij.diagram.DiagramRelationshipInfoAdapter;
import com.intellij.diagram.presentation.DiagramLineType;

import java.awt.Shape;

import org.jetbrains.idea.maven.model.MavenArtifactState;

public class MavenUmlEdge extends DiagramEdgeBase<MavenElement> {

    public static final DiagramRelationshipInfoAdapter INFO = new DiagramRelationshipInfoAdapter("MAVEN_DEPENDENCY") {
        @Override
        public Shape getStartArrow() {
            return DELTA_SMALL;
        }
    };

    /**
     * Dotted with no arrow; the color manager recognises it by identity.
     */
    public static final DiagramRelationshipInfoAdapter DUPLICATE = new DiagramRelationshipInfoAdapter("MAVEN_DUPLICATE", DiagramLineType.DOTTED) {
        @Override
        public Shape getStartArrow() {
            return NONE;
        }
    };

    public MavenUmlEdge(MavenUmlNode from, MavenUmlNode to) {
        this(from, to, null);
    }

    public MavenUmlEdge(MavenUmlNode from, MavenUmlNode to, MavenArtifactState state) {
        // Any state other than CONFLICT or DUPLICATE, including the null from the two-argument
        // constructor, yields INFO.
        super(from, to, state == MavenArtifactState.CONFLICT ? new MavenDependencyRelationship(from, to) :
                          state == MavenArtifactState.DUPLICATE ? DUPLICATE : INFO);
    }
}
