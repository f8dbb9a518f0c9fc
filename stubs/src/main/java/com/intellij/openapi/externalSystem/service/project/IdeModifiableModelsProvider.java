// Stand-in for the host IDE's API: the project model (modules, facets, libraries, artifacts) while a build system
// imports it.
package com.intellij.openapi.externalSystem.service.project;

import com.intellij.facet.ModifiableFacetModel;
import com.intellij.openapi.externalSystem.project.PackagingModifiableModel;
import com.intellij.openapi.module.ModifiableModuleModel;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.packaging.artifacts.ModifiableArtifactModel;
import com.intellij.packaging.elements.PackagingElementResolvingContext;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Only the packaging model is served: any other class passed to getModifiableModel throws
 * IllegalArgumentException, unlike the IDE, which serves further model classes. Libraries here are
 * only those made through createLibrary, and the packaging context looks them up by name in that
 * same map.
 */
public class IdeModifiableModelsProvider {
  private final ModifiableModuleModel moduleModel;
  private final Map<Module, ModifiableFacetModel> facetModels = new HashMap<>();
  private final Map<String, Library> libraries = new LinkedHashMap<>();
  private final PackagingModifiableModel packagingModel;

  public IdeModifiableModelsProvider(Project project) {
    moduleModel = new ModifiableModuleModel(project);
    ModifiableArtifactModel artifactModel = new ModifiableArtifactModel();
    packagingModel = new PackagingModifiableModel(artifactModel, new PackagingElementResolvingContext(project, artifactModel, libraries::get));
  }

  public <T> T getModifiableModel(Class<T> modelClass) {
    if (modelClass != PackagingModifiableModel.class) {
      throw new IllegalArgumentException("No model " + modelClass.getName());
    }
    return modelClass.cast(packagingModel);
  }

  public ModifiableModuleModel getModifiableModuleModel() {
    return moduleModel;
  }

  public ModifiableFacetModel getModifiableFacetModel(Module module) {
    return facetModels.computeIfAbsent(module, m -> new ModifiableFacetModel());
  }

  public ModifiableArtifactModel getModifiableArtifactModel() {
    return packagingModel.getModifiableArtifactModel();
  }

  public Library getLibraryByName(String name) {
    return libraries.get(name);
  }

  public Library createLibrary(String name) {
    Library library = new Library(name);
    libraries.put(name, library);
    return library;
  }

  public String[] getLibraryUrls(Library library, OrderRootType type) {
    return library.getUrls(type);
  }
}
