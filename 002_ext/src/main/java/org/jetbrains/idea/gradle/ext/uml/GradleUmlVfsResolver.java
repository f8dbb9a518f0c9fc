package org.jetbrains.idea.gradle.ext.uml;

import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;

/**
 * A saved diagram names its root by the module's name.
 */
public class GradleUmlVfsResolver implements DiagramVfsResolver<GradleElement> {
  @Override
  public String getQualifiedName(GradleElement element) {
    return element instanceof GradleRootElement ? ((GradleRootElement)element).getModule().getName() : null;
  }

  @Override
  public GradleElement resolveElementByFQN(String fqn, Project project) {
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      String gradlePath = ExternalSystemApiUtil.getExternalProjectId(module);
      if (module.getName().equals(fqn) && gradlePath != null) {
        return new GradleRootElement(module, gradlePath);
      }
    }
    return null;
  }
}
