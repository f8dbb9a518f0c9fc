/*
 * Supplies the Java EE artifact properties under a fixed id and gives access to its registered
 * instance through a static lookup.
 */
package org.jetbrains.idea.maven.ext.jee;

import com.intellij.packaging.artifacts.ArtifactPropertiesProvider;

/**
 * Keeps {@link JavaeeArtifactProperties} on artifacts; registered in plugin.xml.
 */
public class JavaeeArtifactPropertiesProvider extends ArtifactPropertiesProvider {
  public JavaeeArtifactPropertiesProvider() {
    // This id is the key under which these properties are kept on artifacts.
    super("maven-javaee-properties");
  }

  public static JavaeeArtifactPropertiesProvider getInstance() {
    // Looks up the registered extension of this exact class in the provider extension point.
    return EP_NAME.findExtension(JavaeeArtifactPropertiesProvider.class);
  }
}
