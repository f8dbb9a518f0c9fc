// Stand-in for the host IDE's Maven plug-in: the Class-Path of a Maven project's MANIFEST.MF, as Maven's archiver
// makes it: the packaged dependencies of the kinds that go on a class path, each named by the manifest importer of
// the project's packaging.
package org.jetbrains.idea.maven.utils;

import org.jetbrains.idea.maven.importing.ManifestImporter;
import org.jetbrains.idea.maven.model.MavenArtifact;
import org.jetbrains.idea.maven.project.MavenProject;

import java.util.ArrayList;
import java.util.List;

public class ManifestBuilder {
  private static final List<String> CLASSPATH_TYPES = List.of("jar", "ejb", "ejb-client", "test-jar");

  /** The entries, separated by spaces. */
  public static String getClasspath(MavenProject project) {
    ManifestImporter importer = ManifestImporter.getManifestImporter(project.getPackaging());
    List<String> entries = new ArrayList<>();
    for (MavenArtifact artifact : project.getDependencies()) {
      if (artifact.isExportable() && CLASSPATH_TYPES.contains(artifact.getType())) {
        String entry = importer.getClasspathItem(project, artifact, artifact.getFileNameWithBaseVersion(null, null));
        if (entry != null) {
          entries.add(entry);
        }
      }
    }
    return String.join(" ", entries);
  }
}
