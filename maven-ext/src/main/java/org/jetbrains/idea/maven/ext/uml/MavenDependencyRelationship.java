/*
 * Relationship for conflict edges: a dashed line with the standard dependency start arrow,
 * labelled with both endpoint versions joined by a colon, so source 1.0 and target 2.0 give
 * "1.0:2.0".
 */
package org.jetbrains.idea.maven.ext.uml;

import com.intellij.diagram.DiagramRelationshipInfoAdapter;
import com.intellij.diagram.DiagramRelationships;
import com.intellij.diagram.presentation.DiagramLineType;

import java.awt.Shape;

public class MavenDependencyRelationship extends DiagramRelationshipInfoAdapter {

    public MavenDependencyRelationship(MavenUmlNode src,
                                       MavenUmlNode trg) {
        super("MAVEN_DEPENDENCY_EDGE", DiagramLineType.DASHED, getVersion(src) + ":" + getVersion(trg));
    }

    private static String getVersion(MavenUmlNode node) {
        return node.getIdentifyingElement().getMavenId().getVersion();
    }

    @Override
    public Shape getStartArrow() {
        return DiagramRelationships.DEPENDENCY.getStartArrow();
    }
}
