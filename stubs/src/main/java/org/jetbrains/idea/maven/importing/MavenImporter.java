// Stand-in for the host IDE's Maven plug-in: an importer extension, which sets up the IDE's model for the Maven
// projects that use its build plug-in. The host calls preProcess for all, then process, then postProcess.
package org.jetbrains.idea.maven.importing;

import com.intellij.openapi.externalSystem.service.project.IdeModifiableModelsProvider;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import org.jdom.Element;
import org.jetbrains.idea.maven.model.MavenPlugin;
import org.jetbrains.idea.maven.project.*;
import org.jetbrains.idea.maven.utils.MavenJDOMUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract class MavenImporter {
  public static final ExtensionPointName<MavenImporter> EXTENSION_POINT_NAME = ExtensionPointName.create("org.jetbrains.idea.maven.importer");

  protected final String myPluginGroupID;
  protected final String myPluginArtifactID;

  protected MavenImporter(String pluginGroupID, String pluginArtifactID) {
    myPluginGroupID = pluginGroupID;
    myPluginArtifactID = pluginArtifactID;
  }

  public static List<MavenImporter> getSuitableImporters(MavenProject project) {
    List<MavenImporter> result = new ArrayList<>();
    for (MavenImporter importer : EXTENSION_POINT_NAME.getExtensionList()) {
      if (importer.isApplicable(project)) {
        result.add(importer);
      }
    }
    return result;
  }

  public boolean isApplicable(MavenProject project) {
    return project.findPlugin(myPluginGroupID, myPluginArtifactID) != null;
  }

  public void getSupportedPackagings(Collection<String> result) {
  }

  public void getSupportedDependencyTypes(Collection<String> result, SupportedRequestType type) {
  }

  public abstract void preProcess(Module module, MavenProject mavenProject, MavenProjectChanges changes,
                                  IdeModifiableModelsProvider modifiableModelsProvider);

  public abstract void process(IdeModifiableModelsProvider modifiableModelsProvider,
                               Module module,
                               MavenRootModelAdapter rootModel,
                               MavenProjectsTree mavenModel,
                               MavenProject mavenProject,
                               MavenProjectChanges changes,
                               Map<MavenProject, String> mavenProjectToModuleName,
                               List<MavenProjectsProcessorTask> postTasks);

  public void postProcess(Module module, MavenProject mavenProject, MavenProjectChanges changes,
                          IdeModifiableModelsProvider modifiableModelsProvider) {
  }

  /** The configuration of this importer's build plug-in in the project, or null. */
  protected Element getConfig(MavenProject project) {
    MavenPlugin plugin = project.findPlugin(myPluginGroupID, myPluginArtifactID);
    return plugin == null ? null : plugin.getConfigurationElement();
  }

  protected Element getConfig(MavenProject project, String path) {
    return MavenJDOMUtil.findChildByPath(getConfig(project), path);
  }

  protected String findConfigValue(MavenProject project, String path) {
    return MavenJDOMUtil.findChildValueByPath(getConfig(project), path);
  }

  protected String findConfigValue(MavenProject project, String path, String defaultValue) {
    return MavenJDOMUtil.findChildValueByPath(getConfig(project), path, defaultValue);
  }
}
