/*
 * Tests the Java EE import of pom.xml files end to end. Each test writes poms, sources and
 * repository files into a temporary directory, runs importAll, then checks the artifacts, facets
 * and files that the import produced. importAll builds a new Project and a new models provider
 * each time, so a test can edit a pom and import again to see how the result changes. layout
 * renders an artifact's packaging tree as indented text, so most assertions compare strings in
 * which each two-space indent means one level of nesting.
 */
package org.jetbrains.idea.maven.ext.jee;

import com.intellij.ide.plugins.PluginLoader;
import com.intellij.javaee.DeploymentDescriptorsConstants;
import com.intellij.javaee.ejb.facet.EjbFacet;
import com.intellij.javaee.model.EjbRootDescriptor;
import com.intellij.javaee.web.WebRoot;
import com.intellij.javaee.web.facet.WebFacet;
import com.intellij.openapi.externalSystem.project.PackagingModifiableModel;
import com.intellij.openapi.externalSystem.service.project.IdeModifiableModelsProvider;
import com.intellij.openapi.project.Project;
import com.intellij.packaging.artifacts.Artifact;
import com.intellij.packaging.elements.CompositePackagingElement;
import com.intellij.packaging.elements.PackagingElement;
import com.intellij.packaging.impl.elements.ArchivePackagingElement;
import org.jetbrains.idea.maven.importing.MavenProjectImporter;
import org.jetbrains.idea.maven.model.MavenArtifact;
import org.jetbrains.idea.maven.project.MavenProject;
import org.jetbrains.idea.maven.project.MavenProjectsManager;
import org.jetbrains.idea.maven.utils.ManifestBuilder;
import org.jetbrains.idea.maven.utils.MavenProcessCanceledException;
import org.jetbrains.idea.maven.utils.MavenProgressIndicator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.jupiter.api.Assertions.*;

/** The Java EE importers as plugin.xml registers them, run by the host's Maven import over pom.xml files. */
class JavaeeImportTest {
  /**
   * JUnit gives each test a new directory. It holds every pom and source, plus the repo folder
   * used as the local repository, and all expected paths in the assertions are resolved from it.
   */
  @TempDir
  Path dir;

  /**
   * Both fields are replaced by each importAll, so the assertions always read the results of the
   * latest import.
   */
  private Project project;
  private IdeModifiableModelsProvider models;

  /**
   * Loaded once, before any test runs, so the importers registered by the plugin are in place for
   * every import.
   */
  @BeforeAll
  static void loadPlugin() {
    PluginLoader.load("org.jetbrains.idea.maven.ext");
  }

  /**
   * util has no pom, so the import has to copy it from the repository. extra is a dependency of
   * the WAR only, so it must stay inside the WAR even when the EAR packs it skinny.
   */
  @Test
  void earNestsModulesByBundleDirAndWritesApplicationXml() throws Exception {
    write("web/src/main/webapp/WEB-INF/web.xml", "<web-app/>");
    write("web/pom.xml", pom("web", "war", dep("g", "core", "jar") + dep("g", "util", "jar") + dep("g", "extra", "jar"), ""));
    write("ejb/pom.xml", pom("ejb", "ejb", "", ""));
    write("core/pom.xml", pom("core", "jar", "", ""));
    write("ear/pom.xml", pom("ear", "ear", dep("g", "web", "war") + dep("g", "ejb", "ejb") + dep("g", "core", "jar") + dep("g", "util", "jar"),
                             plugin("maven-ear-plugin", "3.3.0",
                                    "<version>7</version><defaultLibBundleDir>lib</defaultLibBundleDir><skinnyWars>true</skinnyWars>" +
                                    "<modules><webModule><groupId>g</groupId><artifactId>web</artifactId><contextRoot>/w</contextRoot>" +
                                    "<bundleFileName>w.war</bundleFileName></webModule><ejbModule><groupId>g</groupId><artifactId>ejb</artifactId>" +
                                    "<bundleDir>/beans/</bundleDir></ejbModule></modules>")));
    importAll();

    // The exploded EAR puts the web module under its bundleFileName w.war and the EJB under its
    // bundleDir with the slashes trimmed (beans/). The jars go under defaultLibBundleDir lib. core
    // holds its module output, while util is a copy from the repository.
    String layout = layout("ear:ear exploded");
    assertTrue(layout.contains("\n  w.war\n    WEB-INF/\n"), layout);
    assertTrue(layout.contains("\n  beans/\n    g-ejb-1.0.jar\n      artifact ejb:ejb exploded\n"), layout);
    assertTrue(layout.endsWith("\n  lib/\n    g-core-1.0.jar\n      output of module core\n    g-util-1.0.jar (copy of " + dir.resolve("repo/g/util/1.0/util-1.0.jar") + ")\n"), layout);
    // skinny: the WAR's libraries that the EAR holds are dropped from the WAR's copy, the others stay
    assertTrue(layout.contains("      lib/\n        library Maven: g:extra:jar:1.0\n    META-INF/\n      MANIFEST.MF (copy of "), layout);
    // The skinny manifest is written under the EAR's target/temp/web/META-INF, not into the web
    // module itself.
    assertTrue(layout.contains("/ear/target/temp/web/META-INF/SKINNY_MANIFEST.MF)"), layout);
    // The WAR's own exploded artifact still contains core and util; only the copy of it inside the
    // EAR is trimmed.
    assertTrue(layout("web:war exploded").contains("      core-1.0.jar\n        output of module core\n      library Maven: g:util:jar:1.0\n"));
    // The packed EAR only wraps the exploded artifact.
    assertEquals("ear-1.0.ear\n  artifact ear:ear exploded\n", layout("ear:ear"));

    // application.xml lists the web module with its URI and context root, and the EJB by its path
    // inside the EAR. The configured version 7 becomes the version attribute.
    String applicationXml = Files.readString(dir.resolve("ear/target/application.xml"));
    assertTrue(applicationXml.contains("<web>\n      <web-uri>w.war</web-uri>\n      <context-root>/w</context-root>\n    </web>"), applicationXml);
    assertTrue(applicationXml.contains("<ejb>beans/g-ejb-1.0.jar</ejb>"), applicationXml);
    assertTrue(applicationXml.contains("version=\"7\""), applicationXml);
  }

  /**
   * Reads the pom without importing it. The excluded jar module old and the WAR are left out, core
   * gets the lib/ prefix and the EJB uses its bundleFileName b.jar, and the entries are joined by
   * one space.
   */
  @Test
  void earManifestClasspathHasBundleDirsAndNoExcludedModules() throws Exception {
    write("ear/pom.xml", pom("ear", "ear", dep("g", "core", "jar") + dep("g", "old", "jar") + dep("g", "beans", "ejb") + dep("g", "web", "war"),
                             plugin("maven-ear-plugin", "3.3.0",
                                    "<defaultLibBundleDir>lib</defaultLibBundleDir><modules>" +
                                    "<jarModule><groupId>g</groupId><artifactId>old</artifactId><excluded>true</excluded></jarModule>" +
                                    "<ejbModule><groupId>g</groupId><artifactId>beans</artifactId><bundleFileName>b.jar</bundleFileName></ejbModule>" +
                                    "</modules>")));
    MavenProject ear = new MavenProject(dir.resolve("ear/pom.xml").toFile(), dir.resolve("repo").toFile());
    assertEquals("lib/core-1.0.jar b.jar", ManifestBuilder.getClasspath(ear));
  }

  @Test
  void warMapsLibraryNamesFiltersThemAndExtractsOverlays() throws Exception {
    // a:util and b:util share an artifactId. The expected layout shows them as a-util.jar and
    // b-util.jar, while core, which has no clash, stays core.jar.
    write("web/pom.xml", pom("web", "war", dep("g", "core", "jar") + dep("a", "util", "jar") + dep("b", "util", "jar") + dep("g", "old", "jar") +
                                           dep("g", "beans", "ejb-client") + dep("g", "skin", "war"),
                             plugin("maven-war-plugin", "3.4.0",
                                    "<webXml>conf/web.xml</webXml><webResources><resource><directory>extra</directory>" +
                                    "<targetPath>WEB-INF/extra</targetPath></resource></webResources>" +
                                    "<outputFileNameMapping>@{artifactId}@.@{extension}@</outputFileNameMapping>" +
                                    "<packagingExcludes>WEB-INF/lib/old*</packagingExcludes>" +
                                    "<archive><manifest><addClasspath>true</addClasspath></manifest></archive>")));
    write("web/conf/web.xml", "<web-app/>");
    write("core/pom.xml", pom("core", "jar", "", ""));
    write("beans/pom.xml", pom("beans", "ejb", "", plugin("maven-ejb-plugin", "3.2.1", "<generateClient>true</generateClient>")));
    Path war = dir.resolve("repo/g/skin/1.0/skin-1.0.war");
    // Only the overlay WAR is placed in the repository. Each of its entries holds its own name as
    // content, and the META-INF entry is checked later to be left out of the extraction.
    zip(war, "index.html", "META-INF/MANIFEST.MF", "WEB-INF/web.xml");
    importAll();

    WebFacet facet = models.getModifiableFacetModel(models.getModifiableModuleModel().findModuleByName("web")).getFacetByType(WebFacet.ID);
    // The web roots come in this order: the webResources directory with its targetPath, then the
    // default webapp directory at the root, then the extracted overlay, which is named
    // groupId.artifactId-version under web/overlays.
    assertEquals(List.of(url("web/extra") + " WEB-INF/extra", url("web/src/main/webapp") + " /", url("web/overlays/g.skin-1.0") + " /"),
                 facet.getWebRoots().stream().map(r -> r.getDirectoryUrl() + " " + r.getRelativePath()).collect(Collectors.toList()));
    assertEquals(url("web/conf/web.xml"),
                 facet.getDescriptorsContainer().getConfiguration().getConfigFile(DeploymentDescriptorsConstants.WEB_XML_META_DATA).getUrl());
    // old is gone because of packagingExcludes WEB-INF/lib/old*, the skin WAR appears only as an
    // overlay and not as a library, and the EJB client shows up as beans.jar holding the exploded
    // client artifact.
    assertEquals("<output root>\n  WEB-INF/\n    classes/\n      output of module web\n    lib/\n      core.jar\n        output of module core\n" +
                 "      a-util.jar (copy of " + dir.resolve("repo/a/util/1.0/util-1.0.jar") + ")\n" +
                 "      b-util.jar (copy of " + dir.resolve("repo/b/util/1.0/util-1.0.jar") + ")\n" +
                 "      beans.jar\n        artifact beans:ejb-client exploded\n" +
                 "  META-INF/\n    MANIFEST.MF (copy of " + dir.resolve("web/target/web-1.0/META-INF/MANIFEST.MF") + ")\n" +
                 "  resources of facet Web (web)\n", layout("web:war exploded"));
    // The manifest classpath holds the mapped names of the plain jar dependencies, in dependency
    // order; beans.jar is packaged but is not listed.
    assertEquals(List.of("core.jar", "a-util.jar", "b-util.jar"), manifestClasspath("web:war exploded"));

    Path overlay = dir.resolve("web/overlays/g.skin-1.0");
    assertTrue(Files.exists(overlay.resolve("index.html")));
    assertTrue(Files.exists(overlay.resolve("WEB-INF/web.xml")));
    assertFalse(Files.exists(overlay.resolve("META-INF")));
    // The .info file next to the overlay starts with the WAR's last-modified time followed by a
    // newline.
    assertTrue(Files.readString(dir.resolve("web/overlays/g.skin-1.0.info")).startsWith(war.toFile().lastModified() + "\n"));

    // an overlay extracted with the same settings is left as it is; new settings extract it again
    Files.writeString(overlay.resolve("mine.txt"), "kept");
    importAll();
    // mine.txt is still there, which shows that the directory was not extracted again.
    assertTrue(Files.exists(overlay.resolve("mine.txt")));
    // Adding dependentWarExcludes changes the settings, so the overlay directory is emptied,
    // mine.txt included, and extracted again without WEB-INF.
    write("web/pom.xml", Files.readString(dir.resolve("web/pom.xml")).replace("<webXml>", "<dependentWarExcludes>WEB-INF/**</dependentWarExcludes><webXml>"));
    importAll();
    assertFalse(Files.exists(overlay.resolve("mine.txt")));
    assertFalse(Files.exists(overlay.resolve("WEB-INF")));
    assertTrue(Files.exists(overlay.resolve("index.html")));

    // an extraction the user cancels is done again on the next import
    write("web/pom.xml", Files.readString(dir.resolve("web/pom.xml")).replace("WEB-INF/**", "META-INF/**"));
    // An indicator that always reports cancel makes the import throw. The next import then has to
    // redo the extraction, and WEB-INF/web.xml, excluded only by the earlier settings, comes back.
    assertThrows(MavenProcessCanceledException.class, () -> importAll(new MavenProgressIndicator() {
      @Override
      public boolean isCanceled() {
        return true;
      }
    }));
    importAll();
    assertTrue(Files.exists(overlay.resolve("WEB-INF/web.xml")));
  }

  /**
   * The EJB facet takes ejb-jar.xml from resources and the Java sources as its EJB source roots.
   * generateClient adds a packed and an exploded client artifact, and both disappear when a later
   * import drops the option.
   */
  @Test
  void ejbHasDescriptorArtifactsAndClientArtifacts() throws Exception {
    write("beans/src/main/resources/META-INF/ejb-jar.xml", "<ejb-jar/>");
    write("beans/pom.xml", pom("beans", "ejb", dep("g", "util", "jar"), plugin("maven-ejb-plugin", "3.2.1", "<generateClient>true</generateClient>")));
    importAll();

    EjbFacet facet = models.getModifiableFacetModel(models.getModifiableModuleModel().findModuleByName("beans")).getFacetByType(EjbFacet.ID);
    assertEquals(url("beans/src/main/resources/META-INF/ejb-jar.xml"),
                 facet.getDescriptorsContainer().getConfiguration().getConfigFile(EjbRootDescriptor.EJB_JAR_META_DATA).getUrl());
    assertArrayEquals(new String[]{url("beans/src/main/java")}, facet.getEjbSourceRoots());
    assertEquals("beans-1.0.jar\n  artifact beans:ejb exploded\n", layout("beans:ejb"));
    assertTrue(layout("beans:ejb exploded").endsWith("  output of module beans\n"));
    assertEquals("beans-1.0-client.jar\n  artifact beans:ejb-client exploded\n", layout("beans:ejb-client"));
    // The exploded client goes to target/artifactId-version-client.
    assertEquals(dir.resolve("beans/target/beans-1.0-client").toString(), artifact("beans:ejb-client exploded").getOutputPath());

    write("beans/pom.xml", pom("beans", "ejb", "", plugin("maven-ejb-plugin", "3.2.1", "")));
    importAll();
    assertNull(artifact("beans:ejb-client"));
    assertNull(artifact("beans:ejb-client exploded"));
  }

  @Test
  void earNamesFilesByTheMappingOfItsPluginVersion() throws Exception {
    write("ear/pom.xml", pom("ear", "ear", dep("g", "util", "jar") + dep("org.x", "util", "test-jar"),
                             plugin("maven-ear-plugin", "2.10", "<fileNameMapping>no-version</fileNameMapping>")));
    importAll();
    // the two names clash ("util-tests.jar" is the second only with its classifier): the legacy mapping then uses "full"
    assertEquals("<output root>\n  resources of facet JavaEE (ear)\n  META-INF/\n    MANIFEST.MF (copy of " +
                 dir.resolve("ear/target/ear-1.0/META-INF/MANIFEST.MF") + ")\n  util.jar (copy of " + dir.resolve("repo/g/util/1.0/util-1.0.jar") +
                 ")\n  util-tests.jar (copy of " + dir.resolve("repo/org/x/util/1.0/util-1.0-tests.jar") + ")\n", layout("ear:ear exploded"));

    // A test-jar artifact gets the tests classifier and the jar extension. With true, even
    // no-version gives the full name with the groupId dots turned into dashes. An empty mapping
    // gives artifactId-version, and no-version-for-ejb drops the version of an ejb.
    MavenArtifact tests = new MavenArtifact("org.x", "core", "1.0", "test-jar", null, "compile", null);
    assertEquals("org-x-core-1.0-tests.jar", OutputFileNameMappingResolver.resolveLegacyFileNameMapping("no-version", tests, true));
    assertEquals("core-1.0-tests.jar", OutputFileNameMappingResolver.resolveLegacyFileNameMapping("", tests, false));
    assertEquals("core.jar", OutputFileNameMappingResolver.resolveLegacyFileNameMapping("no-version-for-ejb",
                                                                                         new MavenArtifact("g", "core", "1.0", "ejb", null, "compile", null), false));
    // In the newer mapping, dashClassifier? gives -tests and classifier gives plain tests. An
    // unknown token becomes empty, and the literal text and slashes are kept.
    assertEquals("org.x/core-1.0-tests.jar/tests/",
                 OutputFileNameMappingResolver.resolveOutputFileNameMapping("@{groupId}@/@{artifactId}@-@{baseVersion}@@{dashClassifier?}@.@{extension}@/@{classifier}@/@{unknown}@", tests));
  }

  private void importAll() throws Exception {
    importAll(new MavenProgressIndicator());
  }

  /**
   * Each call starts from a new Project and models provider, so only the files on disk carry over
   * from earlier imports, and the overlay checks rely on that. The repo folder is passed as the
   * local repository.
   */
  private void importAll(MavenProgressIndicator indicator) throws Exception {
    project = new Project("test");
    MavenProjectsManager manager = MavenProjectsManager.getInstance(project);
    try (Stream<Path> files = Files.walk(dir)) {
      // The cast to Iterable lets the stream drive a for loop. Sorting gives the same pom order on
      // every file system.
      for (Path pom : (Iterable<Path>)files.filter(p -> p.endsWith("pom.xml")).sorted()::iterator) {
        manager.getProjectsTree().addProject(new MavenProject(pom.toFile(), dir.resolve("repo").toFile()));
      }
    }
    models = new IdeModifiableModelsProvider(project);
    new MavenProjectImporter(project, models).importProjects(indicator);
  }

  /**
   * Returns null when no artifact has that name, which the EJB client checks rely on.
   */
  private Artifact artifact(String name) {
    return models.getModifiableArtifactModel().findArtifact(name);
  }

  /**
   * Reads the root element at once, so an unknown artifact name ends in a NullPointerException
   * instead of an empty layout.
   */
  private String layout(String artifactName) {
    StringBuilder result = new StringBuilder();
    appendLayout(artifact(artifactName).getRootElement(), "", result);
    return result.toString();
  }

  /**
   * Writes each element's toString on its own line, then recurses into composite children with two
   * more spaces. A root with one child prints "root\n  child\n".
   */
  private static void appendLayout(PackagingElement<?> element, String indent, StringBuilder result) {
    result.append(indent).append(element).append('\n');
    if (element instanceof CompositePackagingElement) {
      for (PackagingElement<?> child : ((CompositePackagingElement<?>)element).getChildren()) {
        appendLayout(child, indent + "  ", result);
      }
    }
  }

  /**
   * Reads the classpath entries the importer recorded for the manifest of that artifact.
   */
  private List<String> manifestClasspath(String artifactName) {
    return models.getModifiableModel(PackagingModifiableModel.class).getArtifactExternalDependenciesImporter().findManifestFile(artifactName).getClasspath();
  }

  private String url(String relativePath) {
    return "file://" + dir.resolve(relativePath);
  }

  /**
   * Creates the parent folders first, so a deep path such as web/src/main/webapp/WEB-INF/web.xml
   * can be written in one call.
   */
  private void write(String relativePath, String text) throws IOException {
    Files.createDirectories(dir.resolve(relativePath).getParent());
    Files.writeString(dir.resolve(relativePath), text);
  }

  /**
   * Each entry's content is its own name in the platform charset; only the entry names matter to
   * the tests.
   */
  private static void zip(Path archive, String... entries) throws IOException {
    Files.createDirectories(archive.getParent());
    try (OutputStream out = Files.newOutputStream(archive); ZipOutputStream zip = new ZipOutputStream(out)) {
      for (String entry : entries) {
        zip.putNextEntry(new ZipEntry(entry));
        zip.write(entry.getBytes());
        zip.closeEntry();
      }
    }
  }

  /**
   * Every module gets group g and version 1.0, which is why the expected names read like
   * g-ejb-1.0.jar or core-1.0.jar.
   */
  private static String pom(String artifactId, String packaging, String dependencies, String plugins) {
    return "<project xmlns=\"http://maven.apache.org/POM/4.0.0\"><groupId>g</groupId><artifactId>" + artifactId + "</artifactId>" +
           "<version>1.0</version><packaging>" + packaging + "</packaging><dependencies>" + dependencies + "</dependencies>" +
           "<build><plugins>" + plugins + "</plugins></build></project>";
  }

  /**
   * Every dependency is version 1.0. The type selects the kind, such as ejb-client or test-jar.
   */
  private static String dep(String groupId, String artifactId, String type) {
    return "<dependency><groupId>" + groupId + "</groupId><artifactId>" + artifactId + "</artifactId><version>1.0</version><type>" + type +
           "</type></dependency>";
  }

  /**
   * No groupId is given, so Maven resolves the plugin in its default plugin group.
   */
  private static String plugin(String artifactId, String version, String configuration) {
    return "<plugin><artifactId>" + artifactId + "</artifactId><version>" + version + "</version><configuration>" + configuration +
           "</configuration></plugin>";
  }
}
