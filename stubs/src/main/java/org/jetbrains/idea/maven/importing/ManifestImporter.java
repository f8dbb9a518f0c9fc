// Stand-in for the host IDE's Maven plug-in: names a dependency in the MANIFEST.MF Class-Path of projects of some
// packaging. An extension; where none applies, the entry is the file name.
package org.jetbrains.idea.maven.importing;

import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.idea.maven.model.MavenArtifact;
import org.jetbrains.idea.maven.project.MavenProject;

public abstract class ManifestImporter {
  public static final ExtensionPointName<ManifestImporter> EXTENSION_POINT_NAME =
    ExtensionPointName.create("org.jetbrains.idea.maven.manifestImporter");

  private static final ManifestImporter DEFAULT = new ManifestImporter() {
    @Override
    protected boolean isApplicable(String packaging) {
      return true;
    }

    @Override
    protected String doGetClasspathItem(MavenProject mavenProject, MavenArtifact artifact, String artifactFileName) {
      return artifactFileName;
    }
  };

  public static ManifestImporter getManifestImporter(String packaging) {
    for (ManifestImporter importer : EXTENSION_POINT_NAME.getExtensionList()) {
      if (importer.isApplicable(packaging)) {
        return importer;
      }
    }
    return DEFAULT;
  }

  /** The Class-Path entry of the dependency, or null if it has none. */
  public String getClasspathItem(MavenProject mavenProject, MavenArtifact artifact, String artifactFileName) {
    return doGetClasspathItem(mavenProject, artifact, artifactFileName);
  }

  protected abstract boolean isApplicable(String packaging);

  protected abstract String doGetClasspathItem(MavenProject mavenProject, MavenArtifact artifact, String artifactFileName);
}
