// Stand-in for the host IDE's API: the event an action is updated and performed with.
package com.intellij.openapi.actionSystem;

public class AnActionEvent {
  private final DataContext dataContext;
  private final Presentation presentation;

  public AnActionEvent(DataContext dataContext, Presentation presentation) {
    this.dataContext = dataContext;
    this.presentation = presentation;
  }

  public DataContext getDataContext() {
    return dataContext;
  }

  @SuppressWarnings("unchecked")
  public <T> T getData(DataKey<T> key) {
    return (T)dataContext.getData(key.getName());
  }

  public Presentation getPresentation() {
    return presentation;
  }
}
