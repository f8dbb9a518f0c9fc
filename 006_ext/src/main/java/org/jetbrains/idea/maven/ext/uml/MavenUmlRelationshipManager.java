package org.jetbrains.idea.maven.ext.uml;

import com.intellij.diagram.DiagramCategory;
import com.intellij.diagram.DiagramRelationshipInfo;
import com.intellij.diagram.DiagramRelationshipManager;

/**
 * The data model makes every edge, so there is nothing for the host to add.
 */
public class MavenUmlRelationshipManager implements DiagramRelationshipManager<MavenElement> {
    @Override
    public DiagramRelationshipInfo getDependencyInfo(MavenElement source, MavenElement target, DiagramCategory category) {
        return null;
    }
}
