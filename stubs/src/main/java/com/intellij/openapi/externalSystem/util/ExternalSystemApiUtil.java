// Stand-in for the host IDE's API: what the external-system import stored on a module: the path of the root
// project it belongs to and its own project id (for Gradle, its Gradle path such as ":app").
package com.intellij.openapi.externalSystem.util;

import com.intellij.openapi.module.Module;

public class ExternalSystemApiUtil {
  public static final String ROOT_PROJECT_PATH_KEY = "external.root.project.path";
  public static final String LINKED_PROJECT_ID_KEY = "external.linked.project.id";

  public static String getExternalRootProjectPath(Module module) {
    return module.getOptionValue(ROOT_PROJECT_PATH_KEY);
  }

  public static String getExternalProjectId(Module module) {
    return module.getOptionValue(LINKED_PROJECT_ID_KEY);
  }
}
