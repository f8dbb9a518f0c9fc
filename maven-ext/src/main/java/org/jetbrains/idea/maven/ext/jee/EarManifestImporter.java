/*
 * Turns each dependency of an EAR-packaged project into a manifest classpath entry. It runs the
 * EAR facet importer's linking logic and captures the directory and file name that logic picks,
 * without building any packaging layout.
 */
package org.jetbrains.idea.maven.ext.jee;

import com.intellij.openapi.util.text.StringUtil;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.idea.maven.importing.ManifestImporter;
import org.jetbrains.idea.maven.model.MavenArtifact;
import org.jetbrains.idea.maven.project.MavenProject;

public class EarManifestImporter extends ManifestImporter {
  private final EarFacetImporter myEarFacetImporter;

  public EarManifestImporter(EarFacetImporter earFacetImporter) {
    myEarFacetImporter = earFacetImporter;
  }

  @Override
  protected boolean isApplicable(String packaging) {
    return "ear".equalsIgnoreCase(packaging);
  }

  @Override
  protected String doGetClasspathItem(@NotNull MavenProject mavenProject, @NotNull MavenArtifact mavenArtifact, @NotNull String artifactFileName) {
    // Slot 0 holds the target directory and slot 1 the artifact name; the array lets the anonymous
    // callback hand both values back.
    final String[] classpathItem = new String[2];
    myEarFacetImporter.link(mavenProject, mavenArtifact, artifactFileName, true, new EarFacetImporter.Linker() {
      @Override
      public void link(@Nullable String dir, @NotNull String artifactName, Element configElement) {
        classpathItem[0] = dir;
        classpathItem[1] = artifactName;
      }
    });

    // An excluded module is not linked, so it has no entry.
    if (classpathItem[1] == null) {
      return null;
    }
    // A root or empty directory adds no prefix. Directory "lib" with name "a.jar" gives
    // "lib/a.jar", while "/" with "a.jar" gives just "a.jar".
    return (!StringUtil.isEmpty(classpathItem[0]) && !"/".equals(classpathItem[0]) ? classpathItem[0] + "/" : "") + classpathItem[1];
  }
}
