// Stand-in for the host IDE's API: the data keys actions ask for.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

public class DataKeys {
  public static final DataKey<Project> PROJECT = DataKey.create("project");
  public static final DataKey<Module> MODULE = DataKey.create("module");
}
