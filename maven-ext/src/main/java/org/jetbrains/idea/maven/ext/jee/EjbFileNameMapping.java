/*
 * Builds dependency file names following the legacy name modes. A name is the artifactId, an
 * optional base version, an optional classifier and the extension, and the full mode adds a
 * groupId prefix.
 */
package org.jetbrains.idea.maven.ext.jee;

import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.idea.maven.model.MavenArtifact;

public class EjbFileNameMapping {
  @NotNull
  private static String generateFileName(MavenArtifact artifact, boolean addVersion) {
    String extension = artifact.getExtension();
    StringBuilder buffer = new StringBuilder(128);
    buffer.append(artifact.getArtifactId());

    if (addVersion) {
      buffer.append('-').append(artifact.getBaseVersion());
    }
    if (!StringUtil.isEmpty(artifact.getClassifier())) {
      buffer.append('-').append(artifact.getClassifier());
    }
    if (!StringUtil.isEmpty(extension)) {
      buffer.append('.').append(extension);
    }
    return buffer.toString();
  }

  @NotNull
  public static String generateFileName(MavenArtifact artifact, @Nullable String mappingName) {
    if ("full".equals(mappingName)) {
      // Dots become dashes, so groupId "org.example" turns that name into
      // "org-example-core-1.0-tests.jar".
      String dashedGroupId = artifact.getGroupId().replace('.', '-');
      return dashedGroupId + "-" + generateFileName(artifact, true);
    } else if ("no-version".equals(mappingName)) {
      return generateFileName(artifact, false);
    } else if ("no-version-for-ejb".equals(mappingName)) {
      // Only artifacts of type "ejb" lose the version; all other types keep it.
      boolean isEjb = "ejb".equals(artifact.getType());
      return generateFileName(artifact, !isEjb);
    } else {
      // A null or unrecognised mapping name falls back to the versioned standard name.
      return generateFileName(artifact, true);
    }
  }
}
