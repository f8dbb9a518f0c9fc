/*
 * Turns the module in a data context into the diagram's root element, accepts only Gradle elements
 * as nodes, and titles each node by its element's name.
 */
package org.jetbrains.idea.gradle.ext.uml;

import com.intellij.diagram.AbstractDiagramElementManager;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKeys;
import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil;
import com.intellij.openapi.module.Module;

/**
 * Opens the diagram on the selected module, when Gradle imported it.
 */
public class GradleUmlElementManager extends AbstractDiagramElementManager<GradleElement> {
  @Override
  public GradleElement findInDataContext(DataContext context) {
    Module module = DataKeys.MODULE.getData(context);
    // The module's external project id serves as its Gradle path; with no module or no id the
    // result is null, and no root element is built.
    String gradlePath = module == null ? null : ExternalSystemApiUtil.getExternalProjectId(module);
    return gradlePath == null ? null : new GradleRootElement(module, gradlePath);
  }

  @Override
  public boolean isAcceptableAsNode(Object element) {
    return element instanceof GradleElement;
  }

  @Override
  public String getElementTitle(GradleElement element) {
    return element.getName();
  }
}
