// Stand-in for the host IDE's Maven plug-in: the import of the Maven projects of an IDE project. Each project gets a
// module, named by its artifactId, or by "groupId.artifactId" when an earlier project of the import has that name
// already; and each dependency that is no project of the tree gets a library. Then the importers
// that apply run, projects after the projects they depend on: preProcess for all, process for all, postProcess for
// all; then the tasks they left.
package org.jetbrains.idea.maven.importing;

import com.intellij.openapi.externalSystem.service.project.IdeModifiableModelsProvider;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.libraries.Library;
import org.jetbrains.idea.maven.model.MavenArtifact;
import org.jetbrains.idea.maven.project.*;
import org.jetbrains.idea.maven.utils.MavenProcessCanceledException;
import org.jetbrains.idea.maven.utils.MavenProgressIndicator;

import java.util.*;

public class MavenProjectImporter {
  private final Project project;
  private final MavenProjectsTree tree;
  private final IdeModifiableModelsProvider modelsProvider;

  public MavenProjectImporter(Project project, IdeModifiableModelsProvider modelsProvider) {
    this.project = project;
    this.tree = MavenProjectsManager.getInstance(project).getProjectsTree();
    this.modelsProvider = modelsProvider;
  }

  public void importProjects(MavenProgressIndicator indicator) throws MavenProcessCanceledException {
    List<MavenProject> projects = new ArrayList<>();
    Set<MavenProject> visited = new HashSet<>();
    for (MavenProject each : tree.getProjects()) {
      addAfterDependencies(each, visited, projects);
    }
    Map<MavenProject, String> moduleNames = new HashMap<>();
    Map<MavenProject, Module> modules = new HashMap<>();
    for (MavenProject each : projects) {
      String name = each.getMavenId().getArtifactId();
      if (moduleNames.containsValue(name)) name = each.getMavenId().getGroupId() + "." + name;
      Module module = modelsProvider.getModifiableModuleModel().findModuleByName(name);
      modules.put(each, module != null ? module : modelsProvider.getModifiableModuleModel().newModule(name));
      moduleNames.put(each, modules.get(each).getName());
      for (MavenArtifact dependency : each.getDependencies()) {
        String libraryName = MavenRootModelAdapter.getLibraryName(dependency);
        if (tree.findProject(dependency.getMavenId()) == null && modelsProvider.getLibraryByName(libraryName) == null) {
          Library library = modelsProvider.createLibrary(libraryName);
          library.addRoot("jar://" + dependency.getFile().getAbsolutePath().replace('\\', '/') + "!/", OrderRootType.CLASSES);
        }
      }
    }
    Map<MavenProject, List<MavenImporter>> importers = new HashMap<>();
    for (MavenProject each : projects) {
      importers.put(each, MavenImporter.getSuitableImporters(each));
      for (MavenImporter importer : importers.get(each)) {
        importer.preProcess(modules.get(each), each, MavenProjectChanges.ALL, modelsProvider);
      }
    }
    List<MavenProjectsProcessorTask> postTasks = new ArrayList<>();
    for (MavenProject each : projects) {
      for (MavenImporter importer : importers.get(each)) {
        importer.process(modelsProvider, modules.get(each), new MavenRootModelAdapter(each, modelsProvider), tree, each,
                         MavenProjectChanges.ALL, moduleNames, postTasks);
      }
    }
    for (MavenProject each : projects) {
      for (MavenImporter importer : importers.get(each)) {
        importer.postProcess(modules.get(each), each, MavenProjectChanges.ALL, modelsProvider);
      }
    }
    for (MavenProjectsProcessorTask task : postTasks) {
      task.perform(project, new MavenEmbeddersManager(), new MavenConsole(), indicator);
    }
  }

  private void addAfterDependencies(MavenProject project, Set<MavenProject> visited, List<MavenProject> result) {
    if (!visited.add(project)) {
      return;
    }
    for (MavenArtifact dependency : project.getDependencies()) {
      MavenProject dependencyProject = tree.findProject(dependency.getMavenId());
      if (dependencyProject != null) {
        addAfterDependencies(dependencyProject, visited, result);
      }
    }
    result.add(project);
  }
}
