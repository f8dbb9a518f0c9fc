/*
 * Builds a file name from a mapping that contains @{name}@ placeholders, replacing each with the
 * matching coordinate of the given artifact and copying other text unchanged.
 */
package org.jetbrains.idea.maven.ext.jee;

import com.intellij.openapi.util.text.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.idea.maven.model.MavenArtifact;

public class OutputFileNameMappingResolver {

  /**
   * The reluctant group stops at the first "}@", so adjacent placeholders are matched separately.
   */
  private static final Pattern PROPERTY_PATTERN = Pattern.compile("@\\{(.+?)\\}@");

  public static String resolve(String outputFileNameMapping, MavenArtifact mavenArtifact) {
    StringBuilder sb = new StringBuilder();
    Matcher m = PROPERTY_PATTERN.matcher(outputFileNameMapping);
    Map<String, String> backProperties = new HashMap<String, String>();
    backProperties.put("groupId", mavenArtifact.getGroupId());
    backProperties.put("artifactId", mavenArtifact.getArtifactId());
    backProperties.put("version", mavenArtifact.getVersion());
    backProperties.put("extension", mavenArtifact.getExtension());
    String c = mavenArtifact.getClassifier();
    backProperties.put("classifier", c);
    // Blank or absent classifiers give an empty string, otherwise a dash plus the classifier.
    backProperties.put("dashClassifier?", StringUtil.isEmptyOrSpaces(c)? "" : "-" + c);
    int index = 0;
    while (m.find()) {
      sb.append(outputFileNameMapping, index, m.start());
      index = m.end();
      String property = m.group(1);
      String value = backProperties.get(property);
      // Unknown names and null values, such as a missing classifier, are dropped. For example,
      // "@{artifactId}@@{dashClassifier?}@.@{extension}@" for artifact "foo" with no classifier
      // and extension "jar" gives "foo.jar".
      if (value != null) {
        sb.append(value);
      }
    }
    sb.append(outputFileNameMapping, index, outputFileNameMapping.length());
    return sb.toString();
  }
}
