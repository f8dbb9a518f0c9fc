/*
 * Ties the Gradle dependency diagram into the diagram framework: it names the diagram, hands out
 * one element manager and one extras object per provider, a fresh visibility manager on each call,
 * and a data model built from the element the diagram is opened on.
 */
package org.jetbrains.idea.gradle.ext.uml;

import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramPresentationModel;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.DiagramVisibilityManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/**
 * The Gradle dependency diagram of a module, registered in plugin.xml.
 */
public class GradleUmlProvider extends DiagramProvider<GradleElement> {
  /**
   * Returned by getID to identify this diagram kind.
   */
  public static final String ID = "GRADLE_DEPENDENCIES";

  private final GradleUmlElementManager myElementManager = new GradleUmlElementManager();
  private final GradleUmlExtras myExtras = new GradleUmlExtras();

  @Override
  public String getID() {
    return ID;
  }

  @Override
  public String getPresentableName() {
    return "Gradle Dependencies";
  }

  @Override
  public GradleUmlElementManager getElementManager() {
    return myElementManager;
  }

  @Override
  public GradleUmlExtras getExtras() {
    return myExtras;
  }

  @Override
  public DiagramVisibilityManager createVisibilityManager() {
    return new GradleUmlVisibilityManager();
  }

  @Override
  public DiagramDataModel<GradleElement> createDataModel(Project project, GradleElement element, VirtualFile file,
                                                         DiagramPresentationModel presentationModel) {
    // Only a root element becomes the model's root; any other element, or null, is passed on as
    // null.
    return new GradleUmlDataModel(project, element instanceof GradleRootElement ? (GradleRootElement)element : null, this);
  }
}
