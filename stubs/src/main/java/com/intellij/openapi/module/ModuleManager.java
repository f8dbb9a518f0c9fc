// Stand-in for the host IDE's API: the modules of a project.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ModuleManager {
  private static final Map<Project, ModuleManager> INSTANCES = new WeakHashMap<>();

  private final List<Module> modules = new ArrayList<>();

  public static synchronized ModuleManager getInstance(Project project) {
    return INSTANCES.computeIfAbsent(project, p -> new ModuleManager());
  }

  public Module[] getModules() {
    return modules.toArray(new Module[0]);
  }

  public void addModule(Module module) {
    modules.add(module);
  }
}
