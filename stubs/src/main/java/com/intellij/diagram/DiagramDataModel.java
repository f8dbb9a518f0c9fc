// Stand-in for the host IDE's API: the data of an open diagram, made by its provider. The visibility manager comes
// from the provider; the builder is the one that shows this model.
package com.intellij.diagram;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;

import java.util.concurrent.CompletableFuture;

public abstract class DiagramDataModel<T> implements DiagramDataView<T>, Disposable {
  private final Project project;
  private final DiagramProvider<T> provider;
  private final DiagramNodeContentManager nodeContentManager = new DiagramNodeContentManager();
  private DiagramVisibilityManager visibilityManager;
  private DiagramBuilder builder;

  protected DiagramDataModel(Project project, DiagramProvider<T> provider) {
    this.project = project;
    this.provider = provider;
  }

  public Project getProject() {
    return project;
  }

  public DiagramProvider<T> getProvider() {
    return provider;
  }

  public DiagramBuilder getBuilder() {
    return builder;
  }

  void setBuilder(DiagramBuilder builder) {
    this.builder = builder;
  }

  public DiagramVisibilityManager getVisibilityManager() {
    if (visibilityManager == null) {
      visibilityManager = provider.createVisibilityManager();
    }
    return visibilityManager;
  }

  public DiagramNodeContentManager getNodeContentManager() {
    return nodeContentManager;
  }

  public abstract String getNodeName(DiagramNode<T> node);

  public abstract DiagramNode<T> addElement(T element);

  public abstract void refreshDataModel();

  public CompletableFuture<Void> refreshDataModelAsync(ProgressIndicator indicator) {
    refreshDataModel();
    return CompletableFuture.completedFuture(null);
  }

  public abstract ModificationTracker getModificationTracker();
}
