/*
 * Expands @{name}@ placeholders in a file name template using the artifact's coordinates. The
 * legacy name modes are passed on to EjbFileNameMapping instead.
 */
package org.jetbrains.idea.maven.ext.jee;

import com.intellij.openapi.util.text.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.idea.maven.model.MavenArtifact;

public class OutputFileNameMappingResolver {
  /**
   * The reluctant match makes "@{a}@-@{b}@" yield two placeholders, a and b, rather than one
   * placeholder spanning both.
   */
  private static final Pattern PROPERTY_PATTERN = Pattern.compile("@\\{(.+?)\\}@");

  @NotNull
  public static String resolve(String template, MavenArtifact artifact) {
    StringBuilder result = new StringBuilder();
    Matcher matcher = PROPERTY_PATTERN.matcher(template);
    Map<String, String> properties = new HashMap<String, String>();
    properties.put("groupId", artifact.getGroupId());
    properties.put("artifactId", artifact.getArtifactId());
    properties.put("version", artifact.getVersion());
    properties.put("baseVersion", artifact.getBaseVersion());
    properties.put("extension", artifact.getExtension());
    String classifier = artifact.getClassifier();
    properties.put("classifier", classifier);
    // dashClassifier and its "?" form both give "-" plus the classifier, or an empty string when
    // the classifier is null, empty or blank.
    String dashClassifier = StringUtil.isEmptyOrSpaces(classifier) ? "" : "-" + classifier;
    properties.put("dashClassifier?", dashClassifier);
    properties.put("dashClassifier", dashClassifier);

    // end marks how far the template has been copied. Text between matches is copied unchanged,
    // and each match is replaced by its value.
    int end = 0;
    while (matcher.find()) {
      result.append(template, end, matcher.start());
      end = matcher.end();

      String propertyName = matcher.group(1);
      String value = properties.get(propertyName);
      // Unknown names, and known ones whose value is null such as a missing classifier, are
      // dropped, so "@{foo}@.jar" becomes ".jar".
      if (value != null) {
        result.append(value);
      }
    }
    // Copies the text after the last placeholder, or the whole template when nothing matched.
    // Example: "@{artifactId}@-@{version}@@{dashClassifier?}@.@{extension}@" with core, 1.0, no
    // classifier and jar gives "core-1.0.jar".
    result.append(template, end, template.length());
    return result.toString();
  }

  /** The name given by maven-ear-plugin 3 and maven-war-plugin's outputFileNameMapping template. */
  @NotNull
  public static String resolveOutputFileNameMapping(String mapping, MavenArtifact artifact) {
    return resolve(mapping, artifact);
  }

  /**
   * The name given by maven-ear-plugin 2's fileNameMapping ("full", "no-version", "no-version-for-ejb", else the
   * standard name). A name that clashes with another uses the "full" form, which includes the groupId.
   */
  @NotNull
  public static String resolveLegacyFileNameMapping(String fileNameMapping, MavenArtifact artifact, boolean withConflict) {
    // A conflict overrides the configured mode and forces the full, groupId-prefixed form.
    return EjbFileNameMapping.generateFileName(artifact, withConflict ? "full" : fileNameMapping);
  }
}
