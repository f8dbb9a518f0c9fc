/*
 * Links one Java EE dependency into an EAR artifact imported from Maven. link builds the
 * dependency's path inside the EAR, nests the dependency's own IDE artifact at that path when one
 * exists, then has the shared configurator add the module to application.xml.
 */
package org.jetbrains.idea.maven.ext.javaee.ear

import com.intellij.facet.FacetTypeId
import com.intellij.javaee.facet.JavaeeFacet
import com.intellij.javaee.web.facet.WebFacet
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.packaging.elements.CompositePackagingElement
import com.intellij.packaging.elements.PackagingElement
import com.intellij.packaging.elements.PackagingElementFactory
import org.jdom.Element
import org.jetbrains.idea.maven.ext.javaee.JavaeeImporterArtifact
import org.jetbrains.idea.maven.model.MavenArtifact
import org.jetbrains.idea.maven.project.MavenProject
import org.jetbrains.idea.maven.utils.MavenJDOMUtil

/**
 * Places the dependency's artifact into the EAR layout and registers the module in application.xml.
 */
class FacetDependencyLinker(
  private val artifactDep: JavaeeImporterArtifact?,
  private val configurator: EarFacetConfigurator,
  private val mavenProject: MavenProject,
  private val artifact: JavaeeImporterArtifact,
  private val depArtifact: MavenArtifact,
  private val project: Project,
  private val depFacetTypeId: FacetTypeId<out JavaeeFacet<*>>) : EarFacetConfiguratorLinker() {

  override fun link(dir: String?, artifactName: String, configElement: Element?) {
    // An empty or null dir places it at the EAR root; dir "lib" and name "a.jar" give "lib/a.jar".
    val relativePath = if (StringUtil.isEmpty(dir)) artifactName else "$dir/$artifactName"
    // With no IDE artifact for the dependency nothing is packaged, but application.xml is still
    // updated below.
    if (artifactDep != null) {
      val factory = PackagingElementFactory.getInstance()

      // Unpacking makes the path a plain directory; otherwise it becomes a nested archive.
      val parent: CompositePackagingElement<*> = if (configurator.shouldUnpackNestedArchive(configElement, mavenProject, artifact, depArtifact)) {
        factory.getOrCreateDirectory(artifact.rootElement, relativePath)!!
      }
      else {
        factory.getOrCreateArchive(artifact.rootElement, relativePath)!!
      }

      val artifactElement: PackagingElement<*> = factory.createArtifactElement(artifactDep.name, project)
      parent.addOrFindChild(artifactElement)
    }

    val isWeb = depFacetTypeId == WebFacet.ID
    // Only web modules get a context root, read from configElement with "/" as fallback.
    val contextRoot = if (isWeb) MavenJDOMUtil.findChildValueByPath(configElement, "contextRoot", "/") else null
    configurator.writeFacetIntoAppXml(relativePath, isWeb, contextRoot)
  }
}
