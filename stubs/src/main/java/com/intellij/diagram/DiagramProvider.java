// Stand-in for the host IDE's API: a kind of diagram. Providers are registered in plugin.xml under
// "com.intellij.diagram.Provider".
package com.intellij.diagram;

import com.intellij.diagram.extras.DiagramExtras;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class DiagramProvider<T> {
  public static final ExtensionPointName<DiagramProvider<?>> EP_NAME = ExtensionPointName.create("com.intellij.diagram.Provider");

  @SuppressWarnings("rawtypes")
  public static DiagramProvider findByID(String id) {
    for (DiagramProvider<?> provider : EP_NAME.getExtensionList()) {
      if (provider.getID().equals(id)) {
        return provider;
      }
    }
    return null;
  }

  public abstract String getID();

  public abstract String getPresentableName();

  public abstract DiagramElementManager<T> getElementManager();

  public abstract DiagramExtras<T> getExtras();

  /** The colours of nodes and edges, or null for the host's. */
  public DiagramColorManager getColorManager() {
    return null;
  }

  public abstract DiagramVisibilityManager createVisibilityManager();

  public abstract DiagramDataModel<T> createDataModel(Project project, T element, VirtualFile file, DiagramPresentationModel presentationModel);
}
