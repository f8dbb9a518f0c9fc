package org.jetbrains.idea.maven.ext.jee;

import com.intellij.packaging.artifacts.ArtifactProperties;
import com.intellij.packaging.artifacts.ArtifactPropertiesProvider;
import com.intellij.packaging.artifacts.ArtifactType;

/**
 * Keeps {@link JavaeeArtifactProperties} on artifacts; registered in plugin.xml.
 */
public class JavaeeArtifactPropertiesProvider extends ArtifactPropertiesProvider {
  public JavaeeArtifactPropertiesProvider() {
    super("maven-javaee-properties");
  }

  public static JavaeeArtifactPropertiesProvider getInstance() {
    return EP_NAME.findExtension(JavaeeArtifactPropertiesProvider.class);
  }

  @Override
  public ArtifactProperties<?> createProperties(ArtifactType artifactType) {
    return new JavaeeArtifactProperties();
  }
}
