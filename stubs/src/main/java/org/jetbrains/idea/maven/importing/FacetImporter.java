// Stand-in for the host IDE's Maven plug-in: an importer that gives the module a facet. process() finds the facet or
// makes a new one (set up once), then reimports it. The target file name includes the extension; with a suffix it is
// the target name and the suffix only.
package org.jetbrains.idea.maven.importing;

import com.intellij.facet.Facet;
import com.intellij.facet.FacetConfiguration;
import com.intellij.facet.FacetType;
import com.intellij.facet.ModifiableFacetModel;
import com.intellij.openapi.externalSystem.service.project.IdeModifiableModelsProvider;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.io.FileUtil;
import org.jetbrains.idea.maven.project.*;

import java.io.File;
import java.util.List;
import java.util.Map;

public abstract class FacetImporter<F extends Facet, C extends FacetConfiguration, T extends FacetType<F, C>> extends MavenImporter {
  protected final T myFacetType;
  protected final String myDefaultFacetName;

  protected FacetImporter(String pluginGroupID, String pluginArtifactID, T facetType, String defaultFacetName) {
    super(pluginGroupID, pluginArtifactID);
    myFacetType = facetType;
    myDefaultFacetName = defaultFacetName;
  }

  /**
   * This stub's preProcess does nothing: any missing facet is created and set up in process
   * instead. In the IDE's own FacetImporter, preProcess is not empty and already ensures that the
   * facet exists.
   */
  @Override
  public void preProcess(Module module, MavenProject mavenProject, MavenProjectChanges changes,
                         IdeModifiableModelsProvider modifiableModelsProvider) {
  }

  @Override
  public void process(IdeModifiableModelsProvider modifiableModelsProvider,
                      Module module,
                      MavenRootModelAdapter rootModel,
                      MavenProjectsTree mavenModel,
                      MavenProject mavenProject,
                      MavenProjectChanges changes,
                      Map<MavenProject, String> mavenProjectToModuleName,
                      List<MavenProjectsProcessorTask> postTasks) {
    ModifiableFacetModel facetModel = modifiableModelsProvider.getModifiableFacetModel(module);
    F facet = facetModel.getFacetByType(myFacetType.getId());
    if (facet == null) {
      facet = myFacetType.createFacet(module, myDefaultFacetName);
      facetModel.addFacet(facet);
      setupFacet(facet, mavenProject);
    }
    reimportFacet(modifiableModelsProvider, module, rootModel, facet, mavenModel, mavenProject, changes, mavenProjectToModuleName, postTasks);
  }

  protected abstract void setupFacet(F facet, MavenProject mavenProject);

  protected abstract void reimportFacet(IdeModifiableModelsProvider modelsProvider,
                                        Module module,
                                        MavenRootModelAdapter rootModel,
                                        F facet,
                                        MavenProjectsTree mavenTree,
                                        MavenProject mavenProject,
                                        MavenProjectChanges changes,
                                        Map<MavenProject, String> mavenProjectToModuleName,
                                        List<MavenProjectsProcessorTask> postTasks);

  protected String getTargetName(MavenProject p) {
    return p.getFinalName();
  }

  protected String getTargetExtension(MavenProject p) {
    return p.getPackaging();
  }

  protected String getTargetFileName(MavenProject p) {
    return getTargetFileName(p, "." + getTargetExtension(p));
  }

  protected String getTargetFileName(MavenProject p, String suffix) {
    return getTargetName(p) + suffix;
  }

  protected String getTargetFilePath(MavenProject p, String suffix) {
    return makePath(p, p.getBuildDirectory(), getTargetName(p) + suffix);
  }

  /** The parts joined by '/', resolved against the project's folder unless the joined path is absolute. */
  protected String makePath(MavenProject p, String... elements) {
    String path = String.join("/", elements);
    return FileUtil.toSystemIndependentName(new File(path).isAbsolute() ? path : p.getDirectory() + "/" + path);
  }
}
