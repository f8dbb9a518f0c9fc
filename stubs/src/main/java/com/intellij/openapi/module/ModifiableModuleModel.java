// Stand-in for the host IDE's API: the modules of a project while they are imported.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

public class ModifiableModuleModel {
  private final Project project;
  private final List<Module> modules = new ArrayList<>();

  public ModifiableModuleModel(Project project) {
    this.project = project;
  }

  public Module newModule(String name) {
    Module module = new Module(name, project);
    modules.add(module);
    return module;
  }

  public Module findModuleByName(String name) {
    for (Module module : modules) {
      if (module.getName().equals(name)) {
        return module;
      }
    }
    return null;
  }

  public List<Module> getModules() {
    return modules;
  }
}
