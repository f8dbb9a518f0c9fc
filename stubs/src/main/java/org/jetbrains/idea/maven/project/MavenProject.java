// Stand-in for the host IDE's Maven plug-in: a Maven project read from its pom.xml (coordinates, packaging, build
// directory and final name, parent, direct dependencies with their exclusions, build plug-ins with their
// configuration). Namespaces are dropped and ${...} references to the project's coordinates, folders and <properties>
// are filled in. Its dependency tree is resolved afresh from the poms each time it is asked for.
package org.jetbrains.idea.maven.project;

import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jetbrains.idea.maven.model.MavenArtifact;
import org.jetbrains.idea.maven.model.MavenArtifactNode;
import org.jetbrains.idea.maven.model.MavenId;
import org.jetbrains.idea.maven.model.MavenPlugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the pom once in the constructor and keeps plain fields afterwards; getProperties hands
 * out the live map, while getDependencies returns a copy. A missing groupId or version falls back
 * to the <parent> element's, and the project.* and basedir properties are put in before any
 * interpolation, but project.build.directory only after the build folder is worked out, so a
 * relative <directory> of "out" becomes "<pom folder>/out". Substituted values are interpolated
 * again, and unknown references stay as written. Dependencies default to type jar and scope
 * compile, and plug-ins to group org.apache.maven.plugins. Leaf texts of a plug-in configuration
 * are interpolated in place. Exclusions and optional flags are looked up by artifact, which
 * matches by its coordinate string. Source folders are always src/main/java and src/test/java
 * under the pom folder, whatever the pom's build section declares.
 */
public class MavenProject {
  private static final Pattern PROPERTY_REFERENCE = Pattern.compile("\\$\\{([^}]+)}");

  private final VirtualFile file;
  private final File localRepository;
  private final MavenId parentId;
  private final Map<String, String> properties = new HashMap<>();
  private final MavenId mavenId;
  private final String packaging;
  private final String buildDirectory;
  private final String finalName;
  private final List<MavenArtifact> dependencies = new ArrayList<>();
  private final Map<MavenArtifact, Set<String>> exclusions = new HashMap<>();
  private final Set<MavenArtifact> optionalDependencies = new HashSet<>();
  private final List<MavenPlugin> plugins = new ArrayList<>();
  /** The projects this one was added to, whose poms its dependency tree takes workspace dependencies from. */
  MavenProjectsTree tree = new MavenProjectsTree();

  /** Reads the pom.xml; dependency files are looked up in the local repository folder. */
  public MavenProject(File pomFile, File localRepository) throws IOException, JDOMException {
    file = new VirtualFile(pomFile);
    this.localRepository = localRepository;
    Element root = withoutNamespace(new SAXBuilder().build(pomFile).getRootElement());
    Element parent = root.getChild("parent");
    parentId = parent == null ? null : new MavenId(parent.getChildTextTrim("groupId"), parent.getChildTextTrim("artifactId"), parent.getChildTextTrim("version"));
    String version = root.getChildTextTrim("version") != null || parent == null ? root.getChildTextTrim("version") : parent.getChildTextTrim("version");
    String groupId = root.getChildTextTrim("groupId") != null || parent == null ? root.getChildTextTrim("groupId") : parent.getChildTextTrim("groupId");
    Element propertiesElement = root.getChild("properties");
    for (Object property : propertiesElement == null ? List.of() : propertiesElement.getChildren()) {
      properties.put(((Element)property).getName(), ((Element)property).getTextTrim());
    }
    properties.put("project.groupId", groupId);
    properties.put("project.artifactId", root.getChildTextTrim("artifactId"));
    properties.put("project.version", version);
    properties.put("project.basedir", getDirectory());
    properties.put("basedir", getDirectory());
    mavenId = new MavenId(interpolate(groupId), interpolate(root.getChildTextTrim("artifactId")), interpolate(version));
    packaging = root.getChildTextTrim("packaging") == null ? "jar" : interpolate(root.getChildTextTrim("packaging"));

    Element build = root.getChild("build");
    String directory = interpolate(build == null || build.getChildTextTrim("directory") == null ? "target" : build.getChildTextTrim("directory"));
    buildDirectory = FileUtil.toSystemIndependentName(new File(directory).isAbsolute() ? directory : getDirectory() + "/" + directory);
    properties.put("project.build.directory", buildDirectory);
    String name = build == null ? null : build.getChildTextTrim("finalName");
    finalName = name != null ? interpolate(name) : mavenId.getArtifactId() + "-" + mavenId.getVersion();

    for (Element dependency : children(root, "dependencies", "dependency")) {
      MavenArtifact artifact = new MavenArtifact(value(dependency, "groupId", null), value(dependency, "artifactId", null),
                                                 value(dependency, "version", null), value(dependency, "type", "jar"),
                                                 value(dependency, "classifier", null), value(dependency, "scope", "compile"), localRepository);
      dependencies.add(artifact);
      Set<String> excluded = new HashSet<>();
      for (Element exclusion : children(dependency, "exclusions", "exclusion")) {
        excluded.add(value(exclusion, "groupId", null) + ":" + value(exclusion, "artifactId", null));
      }
      exclusions.put(artifact, excluded);
      if ("true".equals(value(dependency, "optional", null))) {
        optionalDependencies.add(artifact);
      }
    }
    for (Element plugin : children(build, "plugins", "plugin")) {
      Element configuration = plugin.getChild("configuration");
      if (configuration != null) {
        interpolateAll(configuration);
      }
      plugins.add(new MavenPlugin(value(plugin, "groupId", "org.apache.maven.plugins"), value(plugin, "artifactId", null),
                                  value(plugin, "version", null), configuration));
    }
  }

  private static Element withoutNamespace(Element element) {
    element.setNamespace(Namespace.NO_NAMESPACE);
    for (Object child : element.getChildren()) {
      withoutNamespace((Element)child);
    }
    return element;
  }

  private static List<Element> children(Element element, String listName, String childName) {
    List<Element> result = new ArrayList<>();
    Element list = element == null ? null : element.getChild(listName);
    for (Object child : list == null ? List.of() : list.getChildren(childName)) {
      result.add((Element)child);
    }
    return result;
  }

  private String value(Element element, String name, String defaultValue) {
    String text = element.getChildTextTrim(name);
    return text == null || text.isEmpty() ? defaultValue : interpolate(text);
  }

  private String interpolate(String text) {
    if (text == null) {
      return null;
    }
    Matcher matcher = PROPERTY_REFERENCE.matcher(text);
    StringBuilder result = new StringBuilder();
    while (matcher.find()) {
      String value = properties.get(matcher.group(1));
      matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? interpolate(value) : matcher.group()));
    }
    return matcher.appendTail(result).toString();
  }

  private void interpolateAll(Element element) {
    if (element.getChildren().isEmpty()) {
      element.setText(interpolate(element.getText()));
    }
    for (Object child : element.getChildren()) {
      interpolateAll((Element)child);
    }
  }

  public VirtualFile getFile() {
    return file;
  }

  /** The folder of the pom.xml, '/'-separated. */
  public String getDirectory() {
    return FileUtil.toSystemIndependentName(file.toNioPath().getParent().toString());
  }

  public MavenId getMavenId() {
    return mavenId;
  }

  /** The id of the parent pom, or null. */
  public MavenId getParentId() {
    return parentId;
  }

  public File getLocalRepository() {
    return localRepository;
  }

  public String getPackaging() {
    return packaging;
  }

  /** The absolute build directory, '/'-separated. */
  public String getBuildDirectory() {
    return buildDirectory;
  }

  public String getFinalName() {
    return finalName;
  }

  /** The folders of the main sources (and of the test sources too, if asked), as Maven lays them out. */
  public List<String> getSources(boolean includingTests) {
    List<String> result = new ArrayList<>(List.of(getDirectory() + "/src/main/java"));
    if (includingTests) {
      result.add(getDirectory() + "/src/test/java");
    }
    return result;
  }

  /** A new list of the direct dependencies, which the caller may change. */
  public List<MavenArtifact> getDependencies() {
    return new ArrayList<>(dependencies);
  }

  /** The pom's <properties> and the project's own (project.version, project.build.directory, ...). */
  public Map<String, String> getProperties() {
    return properties;
  }

  /** The "groupId:artifactId" of the artifacts the dependency excludes. */
  public Set<String> getExclusions(MavenArtifact dependency) {
    return exclusions.get(dependency);
  }

  public boolean isOptional(MavenArtifact dependency) {
    return optionalDependencies.contains(dependency);
  }

  public List<MavenArtifactNode> getDependencyTree() {
    return new MavenDependencyResolver(tree, localRepository).resolve(this);
  }

  public MavenPlugin findPlugin(String groupId, String artifactId) {
    for (MavenPlugin plugin : plugins) {
      if (plugin.getGroupId().equals(groupId) && plugin.getArtifactId().equals(artifactId)) {
        return plugin;
      }
    }
    return null;
  }

  public String toString() {
    return mavenId.toString();
  }
}
