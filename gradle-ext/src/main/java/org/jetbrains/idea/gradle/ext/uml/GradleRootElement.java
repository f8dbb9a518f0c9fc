package org.jetbrains.idea.gradle.ext.uml;

import com.intellij.openapi.module.Module;

import org.jetbrains.annotations.NotNull;

/**
 * The module a diagram is opened on, with its Gradle path such as ":" or ":app".
 */
public class GradleRootElement extends GradleElement {
  private final Module myModule;

  public GradleRootElement(@NotNull Module module, @NotNull String gradlePath) {
    super(module.getProject(), gradlePath);
    myModule = module;
  }

  public Module getModule() {
    return myModule;
  }

  public String getGradlePath() {
    return getId();
  }

  @Override
  public String getName() {
    return myModule.getName();
  }
}
