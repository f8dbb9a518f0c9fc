/*
 * Imports maven-ejb-plugin projects as EJB facets. The ejb-jar.xml descriptor sits at a fixed path
 * under src/main/resources/META-INF, and output files use the jar extension. After the superclass
 * import, the module's compiled output is added to the root of the artifact that findArtifact
 * returns. The project is left out of artifacts and linked through its manifest, and library
 * dependencies are never copied into its artifact.
 */
package org.jetbrains.idea.maven.ext.jee;

import com.intellij.javaee.artifact.JavaeeArtifactUtil;
import com.intellij.javaee.ejb.facet.EjbFacet;
import com.intellij.javaee.ejb.facet.EjbFacetConfiguration;
import com.intellij.javaee.ejb.facet.EjbFacetType;
import com.intellij.javaee.model.EjbRootDescriptor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.packaging.artifacts.ArtifactType;
import com.intellij.packaging.artifacts.ModifiableArtifact;
import com.intellij.packaging.elements.PackagingElementFactory;

import java.util.List;
import java.util.Map;

import org.jetbrains.idea.maven.importing.MavenModifiableModelsProvider;
import org.jetbrains.idea.maven.importing.MavenRootModelAdapter;
import org.jetbrains.idea.maven.project.MavenProject;
import org.jetbrains.idea.maven.project.MavenProjectChanges;
import org.jetbrains.idea.maven.project.MavenProjectsProcessorTask;
import org.jetbrains.idea.maven.project.MavenProjectsTree;

public class EjbFacetImporter extends JavaeeFacetImporter<EjbFacet, EjbFacetConfiguration, EjbFacetType> {
  public EjbFacetImporter() {
    super("org.apache.maven.plugins", "maven-ejb-plugin", "ejb", EjbFacetType.getInstance(), "EJB");
  }

  /**
   * The output file ends in "jar" rather than in the "ejb" packaging name.
   */
  protected String getTargetExtension(MavenProject mavenProject) {
    return "jar";
  }

  protected void setupJavaeeFacet(EjbFacet facet, MavenProject mavenProject) {
    // The descriptor path is fixed and does not read any plugin configuration.
    setDescriptor(facet, EjbRootDescriptor.EJB_JAR_META_DATA, makePath(mavenProject, "src/main/resources/META-INF/ejb-jar.xml"));
  }

  protected ArtifactType getArtifactType(boolean exploded) {
    return exploded ? JavaeeArtifactUtil.getInstance().getExplodedEjbArtifactType()
                    : JavaeeArtifactUtil.getInstance().getEjbJarArtifactType();
  }

  /**
   * The facet's source roots are stored as EJB source roots.
   */
  protected void setSourceRoots(EjbFacet f, String[] urls) {
    f.setEjbSourceRoots(urls);
  }

  @Override
  protected void reimportFacet(MavenModifiableModelsProvider modelsProvider, Module module, MavenRootModelAdapter rootModel,
                               EjbFacet facet,
                               MavenProjectsTree mavenTree,
                               MavenProject mavenProject,
                               MavenProjectChanges changes,
                               Map<MavenProject, String> mavenProjectToModuleName,
                               List<MavenProjectsProcessorTask> postTasks) {
    super.reimportFacet(modelsProvider, module, rootModel, facet, mavenTree, mavenProject, changes, mavenProjectToModuleName, postTasks);

    // addOrFindChild keeps repeated reimports from adding the module output twice.
    findArtifact(modelsProvider, module, true)
      .getRootElement().addOrFindChild(PackagingElementFactory.getInstance().createModuleOutput(module));
  }

  /**
   * The EJB project itself is never included in an artifact.
   */
  protected boolean shouldIncludeInArtifact(MavenProject project) {
    return false;
  }

  /**
   * Dependents reach this module through a manifest reference.
   */
  protected boolean isLinkViaManifest(MavenProject project) {
    return true;
  }

  /**
   * Left empty, so library dependencies are never packaged into the EJB artifact.
   */
  protected void doAddLibraryDependency(MavenModifiableModelsProvider modelsProvider,
                                        MavenProject mavenProject,
                                        ModifiableArtifact artifact,
                                        Library depLibrary,
                                        String relativeOutputPath, final String jarFileName) {
  }
}
