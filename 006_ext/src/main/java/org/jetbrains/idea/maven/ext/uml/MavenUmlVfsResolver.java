package org.jetbrains.idea.maven.ext.uml;

import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.openapi.project.Project;

import org.jetbrains.idea.maven.project.MavenProject;
import org.jetbrains.idea.maven.project.MavenProjectsManager;

/**
 * A saved diagram names its root by the project's Maven id (group:artifact:version).
 */
public class MavenUmlVfsResolver implements DiagramVfsResolver<MavenElement> {
    @Override
    public String getQualifiedName(MavenElement element) {
        return element.getId();
    }

    @Override
    public MavenElement resolveElementByFQN(String fqn, Project project) {
        for (MavenProject mavenProject : MavenProjectsManager.getInstance(project).getProjects()) {
            if (mavenProject.getMavenId().getKey().equals(fqn)) {
                return new MavenElement(project, mavenProject, null);
            }
        }
        return null;
    }
}
