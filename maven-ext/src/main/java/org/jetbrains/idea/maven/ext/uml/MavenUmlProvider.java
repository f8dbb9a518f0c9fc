/*
 * Registers the Maven dependency diagram with the diagram framework under the id MAVEN. The
 * provider keeps one element manager, one color manager and one extras object and returns the same
 * instance on every call. Each call to createVisibilityManager or createDataModel builds a new
 * object. getInstance looks the provider up by that id and casts the result to this class.
 */
package org.jetbrains.idea.maven.ext.uml;

import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramPresentationModel;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.DiagramVisibilityManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/**
 * The Maven dependency diagram of a project, registered in plugin.xml.
 */
public class MavenUmlProvider extends DiagramProvider<MavenElement> {
    public static final String ID = "MAVEN";

    private final MavenUmlElementManager myElementManager = new MavenUmlElementManager();
    private final MavenUmlColorManager myColorManager = new MavenUmlColorManager();
    private final MavenUmlExtras myExtras = new MavenUmlExtras();

    /**
     * If nothing is registered under the id, the cast passes null through. If another class owns
     * the id, the cast throws ClassCastException.
     */
    public static MavenUmlProvider getInstance() {
        return (MavenUmlProvider) DiagramProvider.findByID(ID);
    }

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public String getPresentableName() {
        return "Maven Dependencies";
    }

    @Override
    public MavenUmlElementManager getElementManager() {
        return myElementManager;
    }

    @Override
    public MavenUmlColorManager getColorManager() {
        return myColorManager;
    }

    @Override
    public MavenUmlExtras getExtras() {
        return myExtras;
    }

    @Override
    public DiagramVisibilityManager createVisibilityManager() {
        return new MavenUmlVisibilityManager();
    }

    /**
     * The virtual file and the presentation model go unused: the data model is built only from the
     * project and the element the diagram starts from.
     */
    @Override
    public DiagramDataModel<MavenElement> createDataModel(Project project, MavenElement element, VirtualFile file,
                                                          DiagramPresentationModel presentationModel) {
        return new MavenUmlDataModel(project, element);
    }
}
