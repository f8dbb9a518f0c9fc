/*
 * Configures the EJB facet and its packaging artifacts during Maven import, on top of the shared
 * Java EE facet importer. ensureArtifactExists creates the artifacts, and reimportFacet later
 * fills them. Both overrides extend that work with a second, exploded-and-archive pair of client
 * artifacts, which exist only while the plugin configuration has generateClient set to true.
 * Library dependencies are never copied into the artifacts here.
 */
package org.jetbrains.idea.maven.ext.jee;

import com.intellij.javaee.artifact.JavaeeArtifactUtil;
import com.intellij.javaee.ejb.facet.EjbFacet;
import com.intellij.javaee.ejb.facet.EjbFacetConfiguration;
import com.intellij.javaee.ejb.facet.EjbFacetType;
import com.intellij.javaee.model.EjbRootDescriptor;
import com.intellij.openapi.externalSystem.service.project.IdeModifiableModelsProvider;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.packaging.artifacts.Artifact;
import com.intellij.packaging.artifacts.ArtifactType;
import com.intellij.packaging.artifacts.ModifiableArtifact;
import com.intellij.packaging.artifacts.ModifiableArtifactModel;
import com.intellij.packaging.elements.CompositePackagingElement;
import com.intellij.packaging.elements.PackagingElement;
import com.intellij.packaging.elements.PackagingElementFactory;
import com.intellij.packaging.impl.elements.ArchivePackagingElement;

import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jetbrains.idea.maven.importing.MavenRootModelAdapter;
import org.jetbrains.idea.maven.project.MavenProject;
import org.jetbrains.idea.maven.project.MavenProjectChanges;
import org.jetbrains.idea.maven.project.MavenProjectsManager;
import org.jetbrains.idea.maven.project.MavenProjectsProcessorTask;
import org.jetbrains.idea.maven.project.MavenProjectsTree;
import org.jetbrains.idea.maven.utils.MavenUtil;

public class EjbFacetImporter extends JavaeeFacetImporter<EjbFacet, EjbFacetConfiguration, EjbFacetType> {
  public EjbFacetImporter() {
    super("org.apache.maven.plugins", "maven-ejb-plugin", "ejb",
          EjbFacetType.getInstance());
  }

  protected String getTargetExtension(MavenProject mavenProject) {
    return "jar";
  }

  protected void setupJavaeeFacet(EjbFacet facet, MavenProject mavenProject) {
    // The ejb-jar.xml descriptor is always expected under src/main/resources/META-INF of the
    // project; no plugin setting is consulted for its location.
    setDescriptor(facet, EjbRootDescriptor.EJB_JAR_META_DATA, makePath(mavenProject, "src/main/resources/META-INF/ejb-jar.xml"));
  }

  protected ArtifactType getArtifactType(boolean exploded) {
    // The exploded flag selects the directory-layout EJB type; otherwise the packed EJB jar type
    // is used.
    return exploded ? JavaeeArtifactUtil.getInstance().getExplodedEjbArtifactType() : JavaeeArtifactUtil.getInstance().getEjbJarArtifactType();
  }

  @Override
  protected void setSourceRoots(EjbFacet facet, String[] urls) {
    facet.setEjbSourceRoots(urls);
  }

  @Override
  protected boolean shouldIncludeInArtifact(MavenProject project) {
    return false;
  }

  @Override
  protected void ensureArtifactExists(MavenProject mavenProject, IdeModifiableModelsProvider modelsProvider, Module module, boolean exploded) {
    // The base call creates the main artifacts first. Client artifacts are added only when
    // generateClient is on, so a project without that setting stops here.
    super.ensureArtifactExists(mavenProject, modelsProvider, module, exploded);
    if (!shouldGenerateClient(mavenProject)) {
      return;
    }

    String explodedClientArtifactName = MavenUtil.getEjbClientArtifactName(module, true);
    ModifiableArtifactModel artifactModel = modelsProvider.getModifiableArtifactModel();
    Artifact explodedArtifact = artifactModel.findArtifact(explodedClientArtifactName);
    // An artifact that already has the client name but the wrong type is removed and recreated
    // rather than retyped, so the name always ends up on an exploded EJB artifact.
    if (explodedArtifact == null || !explodedArtifact.getArtifactType().equals(JavaeeArtifactUtil.getInstance().getExplodedEjbArtifactType())) {
      if (explodedArtifact != null) {
        artifactModel.removeArtifact(explodedArtifact);
      }
      explodedArtifact = addArtifact(explodedClientArtifactName, JavaeeArtifactUtil.getInstance().getExplodedEjbArtifactType(), artifactModel);
    }

    String archiveClientArtifactName = MavenUtil.getEjbClientArtifactName(module, false);
    Artifact archiveArtifact = artifactModel.findArtifact(archiveClientArtifactName);
    // The archive client follows the same rule, except that it must be an EJB jar artifact.
    if (archiveArtifact == null || !archiveArtifact.getArtifactType().equals(JavaeeArtifactUtil.getInstance().getEjbJarArtifactType())) {
      if (archiveArtifact != null) {
        artifactModel.removeArtifact(archiveArtifact);
      }
      archiveArtifact = addArtifact(archiveClientArtifactName, JavaeeArtifactUtil.getInstance().getEjbJarArtifactType(), artifactModel);
    }

    // The archive packs the exploded client artifact. addOrFindChild keeps repeated imports from
    // adding that element twice.
    PackagingElement<?> artifactElement = PackagingElementFactory.getInstance().createArtifactElement(explodedArtifact, module.getProject());
    archiveArtifact.getRootElement().addOrFindChild(artifactElement);
  }

  private boolean shouldGenerateClient(MavenProject mavenProject) {
    Element cfg = getConfig(mavenProject);
    // Boolean.parseBoolean treats a missing config, a missing element or any text other than
    // "true" (in any case) as false, so no client is generated in those cases.
    return cfg != null && Boolean.parseBoolean(cfg.getChildTextTrim("generateClient"));
  }

  @Override
  protected void doAddLibraryDependency(IdeModifiableModelsProvider modelsProvider,
                                        MavenProject mavenProject,
                                        ModifiableArtifact artifact,
                                        Library depLibrary,
                                        String relativeOutputPath,
                                        String jarFileName) {
    // we do not put this lib to artifact but link to it via manifest
  }

  /**
   * Returns true for every project, matching the empty doAddLibraryDependency above, which keeps
   * libraries out of the artifact itself.
   */
  protected boolean isLinkViaManifest(MavenProject project) {
    return true;
  }

  @Override
  protected void reimportFacet(IdeModifiableModelsProvider modelsProvider,
                               Module module,
                               MavenRootModelAdapter rootModel,
                               EjbFacet facet,
                               MavenProjectsTree mavenTree,
                               MavenProject mavenProject,
                               MavenProjectChanges changes,
                               Map<MavenProject, String> mavenProjectToModuleName,
                               List<MavenProjectsProcessorTask> postTasks) {
    super.reimportFacet(modelsProvider, module, rootModel, facet, mavenTree, mavenProject, changes, mavenProjectToModuleName, postTasks);

    // After the base reimport, the module's compile output is added to the artifact that
    // findArtifact returns. addOrFindChild keeps a single copy across repeated imports.
    findArtifact(modelsProvider, module, true).getRootElement().addOrFindChild(PackagingElementFactory.getInstance().createModuleOutput(module));
    configClientArtifact(modelsProvider, module, rootModel, facet, mavenProject);
  }

  /**
   * Brings the client artifacts in line with the current configuration. When generateClient is
   * off, it removes both. Otherwise it prepares the exploded client like the main facet and
   * rebuilds the archive so that it wraps that exploded client.
   */
  private void configClientArtifact(IdeModifiableModelsProvider modelsProvider,
                                    Module module,
                                    MavenRootModelAdapter rootModel,
                                    EjbFacet facet,
                                    MavenProject mavenProject) {
    ModifiableArtifactModel artifactModel = modelsProvider.getModifiableArtifactModel();
    String explodedClientArtifactName = MavenUtil.getEjbClientArtifactName(module, true);
    Artifact explodedArtifact = artifactModel.findArtifact(explodedClientArtifactName);
    String archiveClientArtifactName = MavenUtil.getEjbClientArtifactName(module, false);
    Artifact archiveArtifact = artifactModel.findArtifact(archiveClientArtifactName);

    if (!shouldGenerateClient(mavenProject)) {
      // Turning generateClient off after an earlier import removes the client artifacts that
      // import left behind.
      if (explodedArtifact != null) {
        artifactModel.removeArtifact(explodedArtifact);
      }
      if (archiveArtifact != null) {
        artifactModel.removeArtifact(archiveArtifact);
      }
      return;
    }

    // When generateClient is on, ensureArtifactExists has already created both artifacts under
    // these names; the asserts depend on that call order.
    assert explodedArtifact != null;
    assert archiveArtifact != null;

    // Changes are made on the modifiable artifact obtained from the model, not on the instance
    // that was looked up.
    ModifiableArtifact modifiableExplodedArtifact = artifactModel.getOrCreateModifiableArtifact(explodedArtifact);

    prepareRootElement(facet, modifiableExplodedArtifact.getRootElement(), mavenProject);

    reimportSourceRoots(facet, rootModel);
    reimportAppServerDescriptors(facet, mavenProject);

    modifiableExplodedArtifact.getRootElement().addOrFindChild(PackagingElementFactory.getInstance().createModuleOutput(module));

    // Example: if getArchiveOutputPath gives "target" and getTargetFileName gives "app-client",
    // the exploded client is written to "target/app-client" and the archive is named
    // "app-client.jar".
    String archiveOutputPath = getArchiveOutputPath(mavenProject);
    String targetFileName = getTargetFileName(mavenProject, "-client");
    modifiableExplodedArtifact.setOutputPath(archiveOutputPath + "/" + targetFileName);

    ModifiableArtifact modifiableArchiveArtifact = artifactModel.getOrCreateModifiableArtifact(archiveArtifact);

    boolean shouldConfigurePaths = MavenProjectsManager.getInstance(module.getProject()).getImportingSettings().isUseMavenOutput();
    if (shouldConfigurePaths) {
      modifiableArchiveArtifact.setOutputPath(archiveOutputPath);
    }

    CompositePackagingElement<?> root = modifiableArchiveArtifact.getRootElement();
    // The jar artifact type is expected to give an archive root, which is what allows its file
    // name to be set here.
    assert root instanceof ArchivePackagingElement;
    ((ArchivePackagingElement)root).setArchiveFileName(targetFileName + ".jar");

    //noinspection unchecked
    modifiableArchiveArtifact.getRootElement().removeAllChildren();
    // The children were cleared just before, so the archive ends up holding exactly this one
    // element, whatever earlier imports or edits had placed there.
    PackagingElement<?> artifactElement = PackagingElementFactory.getInstance().createArtifactElement(modifiableExplodedArtifact, module.getProject());
    modifiableArchiveArtifact.getRootElement().addOrFindChild(artifactElement);
  }
}
