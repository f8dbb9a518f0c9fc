/*
 * Maps maven-war-plugin configuration of a Maven project onto an IDE web facet and its war
 * artifacts during Maven import. reimportFacet first rebuilds the facet's web roots and web.xml
 * descriptor from the plugin configuration, then hands over to the shared Java EE importer.
 * Dependencies of war type are treated as overlays: in artifact layouts a module overlay becomes a
 * reference to that module's artifact, while a library overlay is unpacked into an overlays folder
 * by a post-import task. That task compares a sibling .info file with the current settings to
 * decide whether to unpack again. Configured overlays are ordered first when packaging, and
 * outputFileNameMapping, when set, replaces the default jar naming.
 */
package org.jetbrains.idea.maven.ext.jee;

import com.intellij.framework.detection.DetectionExcludesConfiguration;
import com.intellij.javaee.DeploymentDescriptorsConstants;
import com.intellij.javaee.artifact.JavaeeArtifactUtil;
import com.intellij.javaee.web.WebRoot;
import com.intellij.javaee.web.artifact.WebArtifactUtil;
import com.intellij.javaee.web.facet.WebFacet;
import com.intellij.javaee.web.facet.WebFacetConfiguration;
import com.intellij.javaee.web.facet.WebFacetType;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.packaging.artifacts.ArtifactPointer;
import com.intellij.packaging.artifacts.ArtifactPointerManager;
import com.intellij.packaging.artifacts.ArtifactType;
import com.intellij.packaging.artifacts.ModifiableArtifact;
import com.intellij.packaging.elements.CompositePackagingElement;
import com.intellij.packaging.elements.PackagingElement;
import com.intellij.packaging.elements.PackagingElementFactory;
import com.intellij.packaging.impl.artifacts.ArtifactUtil;
import com.intellij.packaging.impl.elements.ArtifactPackagingElement;
import com.intellij.packaging.impl.elements.ProductionModuleOutputPackagingElement;
import com.intellij.util.io.ZipUtil;

import gnu.trove.THashSet;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.idea.maven.importing.MavenModifiableModelsProvider;
import org.jetbrains.idea.maven.importing.MavenRootModelAdapter;
import org.jetbrains.idea.maven.model.MavenArtifact;
import org.jetbrains.idea.maven.project.MavenConsole;
import org.jetbrains.idea.maven.project.MavenEmbeddersManager;
import org.jetbrains.idea.maven.project.MavenProject;
import org.jetbrains.idea.maven.project.MavenProjectChanges;
import org.jetbrains.idea.maven.project.MavenProjectsProcessorTask;
import org.jetbrains.idea.maven.project.MavenProjectsTree;
import org.jetbrains.idea.maven.utils.MavenJDOMUtil;
import org.jetbrains.idea.maven.utils.MavenLog;
import org.jetbrains.idea.maven.utils.MavenProcessCanceledException;
import org.jetbrains.idea.maven.utils.MavenProgressIndicator;
import org.jetbrains.idea.maven.utils.MavenUtil;

public class WebFacetImporter extends JavaeeFacetImporter<WebFacet, WebFacetConfiguration, WebFacetType> {
  public static final WebFacetType FACET_TYPE = WebFacetType.getInstance();
  public static final String DEFAULT_FACET_NAME = "Web";

  @NonNls
  public static final String WAR_PACKAGING = "war";

  /**
   * Configuration key read by both jar-name methods; when it is absent, both fall back to the base
   * importer's naming.
   */
  private static final String OUTPUT_FILE_NAME_MAPPING = "outputFileNameMapping";

  /**
   * Passes the war plugin coordinates, the war packaging, the facet type and its default name to
   * the shared Java EE importer.
   */
  public WebFacetImporter() {
    super("org.apache.maven.plugins", "maven-war-plugin", WAR_PACKAGING, FACET_TYPE, DEFAULT_FACET_NAME);
  }

  @Override
  protected String getTargetName(MavenProject p) {
    // A configured warName replaces the base target name; without one, the base value is returned
    // unchanged.
    return findConfigValue(p, "warName", super.getTargetName(p));
  }

  @Override
  protected String getExplodedPath(MavenProject p) {
    // A configured webappDirectory is resolved with makePath; otherwise the exploded path joins
    // the build directory and the final name, e.g. target and shop-1.0.
    String result = findConfigValue(p, "webappDirectory");
    return result == null
           ? makePath(p, p.getBuildDirectory(), p.getFinalName())
           : makePath(p, result);
  }

  /**
   * Does nothing; the web roots and the descriptor are set up in reimportWebRoots instead.
   */
  @Override
  protected void setupJavaeeFacet(WebFacet f, MavenProject p) {

  }

  @Override
  protected void reimportFacet(MavenModifiableModelsProvider modelsProvider,
                               Module module,
                               MavenRootModelAdapter rootModel,
                               WebFacet f,
                               MavenProjectsTree mavenTree,
                               MavenProject p,
                               MavenProjectChanges changes,
                               Map<MavenProject, String> mavenProjectToModuleName,
                               List<MavenProjectsProcessorTask> postTasks) {
    // Web roots are rebuilt before the shared reimport runs, so the facet already holds the
    // current roots and web.xml path when the base logic executes.
    reimportWebRoots(f, p);
    super.reimportFacet(modelsProvider, module, rootModel, f, mavenTree, p, changes, mavenProjectToModuleName, postTasks);
  }

  /**
   * Recursively removes every element that is not the production output of this facet's own
   * module. After that, the facet resources element is always present, and the module output is
   * added only when nothing survived.
   */
  @Override
  protected void prepareRootElement(final WebFacet facet, CompositePackagingElement<?> root, MavenProject p) {
    // keep only the output of this facet's own module
    ArtifactUtil.removeChildrenRecursively(root, new Condition<PackagingElement<?>>() {
      public boolean value(PackagingElement<?> e) {
        return !(e instanceof ProductionModuleOutputPackagingElement) ||
               !facet.getModule().getName().equals(((ProductionModuleOutputPackagingElement)e).getModuleName());
      }
    });

    // Computed before the resources element is added, so it tells only whether any output of this
    // module survived the removal.
    boolean addModule = root.getChildren().isEmpty();

    root.addOrFindChild(JavaeeArtifactUtil.getInstance().createFacetResourcesElement(facet));

    PackagingElementFactory elementFactory = PackagingElementFactory.getInstance();
    if (addModule) {
      // With an empty root, the module output goes into the facet type's default directory, and
      // that directory is reused if it already exists.
      elementFactory.getOrCreateDirectory(root, myFacetType.getDefaultUriForDirectory())
        .addOrFindChild(elementFactory.createModuleOutput(facet.getModule()));
    }
    else {
      root.moveChild(1, -1);
    }
  }

  @Override
  protected ArtifactType getArtifactType(boolean exploded) {
    // The exploded flag selects between the exploded-war and the packed-war artifact type.
    return exploded ? WebArtifactUtil.getInstance().getExplodedWarArtifactType() : WebArtifactUtil.getInstance().getWarArtifactType();
  }

  private void reimportWebRoots(WebFacet f, MavenProject p) {
    // All roots are cleared first, so roots from an earlier import that are no longer configured
    // do not remain. The duplicate check in addWebRoot then only guards within this pass.
    f.removeAllWebRoots();

    // Defaults to src/main/webapp when warSourceDirectory is not configured.
    String webSourceDir = findConfigValue(p, "warSourceDirectory", "src/main/webapp");

    String webXmlFile = findConfigValue(p, "webXml");
    if (webXmlFile != null) {
      webXmlFile = makePath(p, webXmlFile);
    }
    else {
      // Without webXml the descriptor is derived from the source directory, e.g. by default
      // src/main/webapp/WEB-INF/web.xml resolved with makePath.
      webXmlFile = makePath(p, webSourceDir, "WEB-INF/web.xml");
    }
    setDescriptor(f, DeploymentDescriptorsConstants.WEB_XML_META_DATA, webXmlFile);

    // The war source directory is added first and mapped to "/", so it takes precedence over a
    // resource pointing at the same directory.
    addWebRoot(f, p, webSourceDir);

    // Each webResources/resource that has a directory becomes another web root at its targetPath,
    // defaulting to "/". Resources without a directory are skipped.
    for (Element e : MavenJDOMUtil.findChildrenByPath(getConfig(p), "webResources", "resource")) {
      String directory = MavenJDOMUtil.findChildValueByPath(e, "directory");
      String targetPath = MavenJDOMUtil.findChildValueByPath(e, "targetPath", "/");
      if (directory != null) addWebRoot(f, p, directory, targetPath);
    }
  }

  private void addWebRoot(WebFacet f, MavenProject p, String dir) {
    addWebRoot(f, p, dir, "/");
  }

  /**
   * Adds the root without firing events, unless a root with the same directory URL already exists.
   * In that case the earlier relative path is kept and the new one is ignored.
   */
  private void addWebRoot(WebFacet f, MavenProject p, String dir, String relativePath) {
    String vfsUrl = VfsUtil.pathToUrl(makePath(p, dir));
    if (!getExistingWebRootUrls(f).contains(vfsUrl)) f.addWebRootNoFire(vfsUrl, relativePath);
  }

  /**
   * Rebuilt from the facet's current roots on every call, so roots added earlier in the same pass
   * are included.
   */
  private List<String> getExistingWebRootUrls(WebFacet f) {
    List<String> result = new ArrayList<String>();
    for (WebRoot each : f.getWebRoots()) {
      result.add(each.getDirectoryUrl());
    }
    return result;
  }

  @Override
  protected void setSourceRoots(WebFacet f, String[] urls) {
    f.setWebSourceRoots(urls);
  }

  @Override
  protected List<MavenArtifact> getOrderedDependenciesToPackage(MavenProject p) {
    // The list returned by the base importer is sorted in place and returned.
    final List<MavenArtifact> deps = super.getOrderedDependenciesToPackage(p);

    // configured overlays come first in their configured order, the rest keep their original order
    final List<ArtifactConfig> confs = getArtifactConfigs(p, "overlays", "overlay");
    // A snapshot of the unsorted order, because sorting mutates deps while the comparator still
    // needs the original positions as a tiebreak. With deps [a, b, c] and overlays configured as
    // [c, a], the result is [c, a, b].
    final List<MavenArtifact> original = new ArrayList<MavenArtifact>(deps);
    Collections.sort(deps, new Comparator<MavenArtifact>() {
      public int compare(MavenArtifact each1, MavenArtifact each2) {
        ArtifactConfig conf1 = findConfigElementForArtifact(each1, confs);
        ArtifactConfig conf2 = findConfigElementForArtifact(each2, confs);

        // An artifact with no matching overlay configuration gets index -1 here.
        int i1 = confs.indexOf(conf1);
        int i2 = confs.indexOf(conf2);

        // Two unconfigured artifacts keep their relative order from the original list.
        if (i1 == -1 && i2 == -1) {
          return original.indexOf(each1) - original.indexOf(each2);
        }

        // Every configured overlay sorts ahead of every unconfigured artifact.
        if (i1 == -1) return 1;
        if (i2 == -1) return -1;
        return i1 - i2;
      }
    });

    return deps;
  }

  @Override
  protected String getJarFileNameForModule(MavenProject p, MavenArtifact depArtifact, MavenProject depProject) {
    // When a mapping is configured, it is resolved against the dependency artifact itself, and the
    // dependency project is not consulted.
    String mapping = findConfigValue(p, OUTPUT_FILE_NAME_MAPPING);
    if (mapping == null) return super.getJarFileNameForModule(p, depArtifact, depProject);

    return OutputFileNameMappingResolver.resolve(mapping, depArtifact);
  }

  @Override
  protected String getJarFileNameForLibrary(MavenProject p, WebFacet f, MavenArtifact artifact) {
    String mapping = findConfigValue(p, OUTPUT_FILE_NAME_MAPPING);
    if (mapping == null) return super.getJarFileNameForLibrary(p, f, artifact);
    return OutputFileNameMappingResolver.resolve(mapping, artifact);
  }

  @Override
  protected boolean addFacetDependency(MavenModifiableModelsProvider modelsProvider,
                                       final MavenProject mavenProject,
                                       WebFacet facet,
                                       final ModifiableArtifact artifact,
                                       final Module depModule,
                                       MavenArtifact depArtifact,
                                       String jarFileName) {
    // Non-war dependencies return false and are not handled here.
    if (!isOverlay(depArtifact)) return false;

    // For a module overlay, a pointer to the artifact that getArtifactName gives for depModule
    // with true is placed under the overlay's targetPath directory. An existing directory at that
    // path is reused.
    addOverlay(mavenProject, depArtifact, new AddOverlayTask() {
      public void add(MavenProject p, MavenArtifact a, OverlaySettings ovlSettings) {
        Project project = depModule.getProject();
        ArtifactPointer pointer = ArtifactPointerManager.getInstance(project).createPointer(getArtifactName(depModule, true));
        PackagingElementFactory.getInstance().getOrCreateDirectory(artifact.getRootElement(), ovlSettings.targetPath)
          .addOrFindChild(new ArtifactPackagingElement(project, pointer));
      }
    });
    return true;
  }

  @Override
  protected boolean reimportCustomDependencyPackaging(final MavenProject mavenProject,
                                                      final WebFacet facet,
                                                      MavenArtifact depArtifact,
                                                      final List<MavenProjectsProcessorTask> postTasks) {
    // Library war dependencies are unpacked by an extraction task instead of being linked into the
    // layout.
    if (!isOverlay(depArtifact)) return false;

    addOverlay(mavenProject, depArtifact, new AddOverlayTask() {
      public void add(MavenProject p, MavenArtifact artifact, OverlaySettings ovlSettings) {
        // A fresh task per overlay; addIfNecessary fills in its fields and queues it only when the
        // extracted content is stale.
        new OverlayExtractingTask().addIfNecessary(mavenProject, facet, artifact, ovlSettings, postTasks);
      }
    });
    return true;
  }

  private boolean isOverlay(MavenArtifact artifact) {
    // Only an artifact whose type is exactly "war" counts as an overlay.
    return WAR_PACKAGING.equals(artifact.getType());
  }

  @Override
  protected boolean isLinkViaManifest(MavenProject p) {
    return getManifestClasspathPrefix(p) != null;
  }

  @Override
  public String getManifestClasspathPrefix(MavenProject p) {
    String addClasspath = findConfigValue(p, "archive.manifest.addClasspath");
    // Manifest linking is on only when addClasspath is the literal "true"; the prefix then
    // defaults to "/". isLinkViaManifest depends on this method returning non-null.
    if (!"true".equals(addClasspath)) return null;
    return findConfigValue(p, "archive.manifest.classpathPrefix", "/");
  }

  private void addOverlay(MavenProject project, MavenArtifact artifact, AddOverlayTask addTask) {
    final OverlaySettings ovlSettings = collectSettings(project, artifact);

    // An overlay configured with skip set to true gets neither a layout reference nor an
    // extraction.
    if (ovlSettings.isSkipped) return;

    addTask.add(project, artifact, ovlSettings);
  }

  private OverlaySettings collectSettings(MavenProject p, MavenArtifact artifact) {
    Element configElement = findConfigElementForArtifact(artifact, p, "overlays", "overlay");

    OverlaySettings result = new OverlaySettings();
    // targetPath defaults to "/", and only the literal value "true" in skip marks the overlay as
    // skipped.
    result.targetPath = MavenJDOMUtil.findChildValueByPath(configElement, "targetPath", "/");
    result.isSkipped = "true".equals(MavenJDOMUtil.findChildValueByPath(configElement, "skip", "false"));

    List<Pattern> defaultIncludes = collectGlobalPatterns(p, "dependentWarIncludes", "**/*");
    List<Pattern> defaultExcludes = collectGlobalPatterns(p, "dependentWarExcludes", "META-INF/**");

    // Per-overlay includes and excludes replace the global defaults entirely when their container
    // element exists, even if it holds no entries.
    result.includes = collectPatterns(configElement, "includes", defaultIncludes);
    result.excludes = collectPatterns(configElement, "excludes", defaultExcludes);

    return result;
  }

  private List<Pattern> collectGlobalPatterns(MavenProject p, String propertyName, String defaultValue) {
    List<Pattern> result = new ArrayList<Pattern>();
    for (String each : StringUtil.split(findConfigValue(p, propertyName, defaultValue), ",")) {
      MavenUtil.collectPattern(each, result);
    }
    return result;
  }

  private List<Pattern> collectPatterns(Element overlay, String containerName, List<Pattern> defaults) {
    Element e = overlay == null ? null : overlay.getChild(containerName);
    // No overlay configuration, or no container element, means the defaults are used.
    if (e == null) return defaults;

    List<Pattern> result = new ArrayList<Pattern>();
    // Child element names are the singular of the container, e.g. include entries inside includes.
    for (Element each : e.getChildren(StringUtil.unpluralize(containerName))) {
      String pattern = each.getValue();
      if (pattern != null) MavenUtil.collectPattern(pattern, result);
    }
    return result;
  }

  /**
   * Settings collected per overlay in collectSettings. The target path drives the web root
   * mapping, and the pattern lists drive both extraction and the info file.
   */
  private static class OverlaySettings {
    String targetPath;
    boolean isSkipped;
    List<Pattern> includes;
    List<Pattern> excludes;
  }

  /**
   * Lets addOverlay share settings collection and the skip check between the layout path and the
   * extraction path.
   */
  private interface AddOverlayTask {
    void add(MavenProject p, MavenArtifact a, OverlaySettings ovlSettings);
  }

  /**
   * Post-import task that unpacks one library war overlay. addIfNecessary must run first, because
   * it sets every field that perform reads.
   */
  private class OverlayExtractingTask implements MavenProjectsProcessorTask {
    private static final String OVERLAYS_DIR_NAME = "overlays";

    private MavenProject myMavenProject;
    private MavenArtifact myArtifact;
    private String myRelativePath;
    private OverlaySettings mySettings;
    private File myOutputDir;

    public void addIfNecessary(MavenProject mavenProject,
                               WebFacet f,
                               MavenArtifact artifact,
                               OverlaySettings ovlSettings,
                               List<MavenProjectsProcessorTask> postTasks) {
      // If the artifact file is missing, nothing is done and no web root is added.
      if (!artifact.getFile().exists()) return;

      myMavenProject = mavenProject;
      myArtifact = artifact;
      mySettings = ovlSettings;

      // The overlays folder is excluded from framework detection for the whole project.
      disableFacetsDetection(f);

      // For example, groupId com.example, artifactId shop and version 1.0 give
      // overlays/com.example.shop-1.0.
      String artifactFolderName = myArtifact.getGroupId() + "." + myArtifact.getArtifactId() + "-" + myArtifact.getVersion();
      myRelativePath = OVERLAYS_DIR_NAME + "/" + artifactFolderName;
      myOutputDir = new File(makePath(myMavenProject, myRelativePath));

      // The web root is added even when no extraction is queued, so an up-to-date extraction stays
      // mapped at the target path.
      addWebRoot(f, myMavenProject, myRelativePath, mySettings.targetPath);

      // Queued only when the output directory or info file is missing, or when the stored settings
      // differ.
      if (shouldUpdateOverlay(myOutputDir, mySettings)) {
        postTasks.add(this);
      }
    }

    private void disableFacetsDetection(WebFacet f) {
      Module module = f.getModule();
      DetectionExcludesConfiguration configuration = DetectionExcludesConfiguration.getInstance(module.getProject());
      configuration.addExcludedUrl(VfsUtil.pathToUrl(makePath(myMavenProject, OVERLAYS_DIR_NAME)), null);
    }

    public void perform(Project project, MavenEmbeddersManager embeddersManager, MavenConsole console, MavenProgressIndicator process)
      throws MavenProcessCanceledException {
      process.setText("Clearing war-overlay content for " + myArtifact);
      // The old extraction and its info file are removed before content is extracted, so no files
      // from a previous set of patterns remain. The info file is written after a whole extraction.
      FileUtil.delete(myOutputDir);
      FileUtil.delete(makeInfoFile(myOutputDir));

      // Content is unpacked, and then the file system is refreshed so the new files become
      // visible.
      extractWarContent(project, myOutputDir, mySettings, process);

      scheduleFileRefresh();

    }

    // the overlay is re-extracted when the stored info file differs from the current settings
    private boolean shouldUpdateOverlay(File outputDir, OverlaySettings ovlSettings) {
      // A read failure is treated as a change, so the overlay is extracted again.
      if (!outputDir.exists()) return true;
      File settingsFile = makeInfoFile(outputDir);
      if (!settingsFile.exists()) return true;
      try {
        String newContent = makeInfoFileContent(ovlSettings);
        String oldContent = FileUtil.loadFile(settingsFile);

        return !newContent.equals(oldContent);
      }
      catch (IOException e) {
        return true;
      }
    }

    private void saveOverlaySettings(File outputDir, OverlaySettings ovlSettings) {
      // Any failure is only logged at info level; on the next import the missing or stale info
      // file then triggers another extraction.
      File file = makeInfoFile(outputDir);
      String content = makeInfoFileContent(ovlSettings);
      try {
        FileUtil.delete(file);
        FileUtil.writeToFile(file, content.getBytes());
      }
      catch (IOException ex) {
        MavenLog.LOG.info(ex);
      }
    }

    private File makeInfoFile(File outputDir) {
      // The info file sits beside the output directory, e.g. overlays/com.example.shop-1.0.info.
      File res = new File(outputDir.getParentFile(), outputDir.getName() + ".info");
      return res;
    }

    /**
     * Three lines: the war file's modification time, the sorted includes and the sorted excludes.
     * A rebuilt war with a new timestamp therefore triggers re-extraction.
     */
    private String makeInfoFileContent(OverlaySettings ovlSettings) {
      String lastModified = String.valueOf(myArtifact.getFile().lastModified());
      String includes = makePatternsString(ovlSettings.includes);
      String excludes = makePatternsString(ovlSettings.excludes);

      return lastModified + "\n" + includes + "\n" + excludes;
    }

    private String makePatternsString(List<Pattern> patterns) {
      // Duplicates are dropped and the rest are sorted, so only reordering or repeating patterns
      // yields the same string and causes no re-extraction.
      Set<String> set = new THashSet<String>();
      for (Pattern each : patterns) {
        set.add(each.pattern());
      }

      List<String> list = new ArrayList<String>(set);
      Collections.sort(list);

      return StringUtil.join(list, ", ");
    }

    private void extractWarContent(Project project, File outputDir, OverlaySettings ovlSettings, MavenProgressIndicator process)
      throws MavenProcessCanceledException {
      process.setText("Extracting war-overlay content for " + myArtifact);

      // The directory is created even when no entry matches the patterns.
      outputDir.mkdirs();
      try {
        JarFile jar = new JarFile(myArtifact.getFile());
        try {
          Enumeration<JarEntry> enumeration = jar.entries();
          // Drives the progress bar: the first entry reports 0, and the 51st of 200 entries
          // reports 0.25. An empty war never enters the loop.
          int totalSize = jar.size();
          int count = 0;
          while (enumeration.hasMoreElements()) {
            // Checked for each entry. If cancelled, the info file is not written, so the next
            // import extracts again.
            process.checkCanceled();
            JarEntry entry = enumeration.nextElement();

            String name = entry.getName();
            // A trailing slash is stripped so directory entries are matched like files, e.g.
            // WEB-INF/ becomes WEB-INF.
            if (name.endsWith("/")) name = name.substring(0, name.length() - 1);

            process.setText2(name);
            process.setFraction((double)count++ / totalSize);

            if (!MavenUtil.isIncluded(name, ovlSettings.includes, ovlSettings.excludes)) continue;
            ZipUtil.extractEntry(entry, jar.getInputStream(entry), outputDir);
          }
          // Written only after every entry has been processed, so a partial extraction leaves no
          // info file behind.
          saveOverlaySettings(outputDir, ovlSettings);
        }
        finally {
          jar.close();
        }
      }
      catch (IOException e) {
        // Read and extraction failures are shown to the user instead of being thrown.
        MavenUtil.showError(project, "Cannot extract content of " + myArtifact, e);
      }
    }

    /**
     * In unit test mode the refresh runs synchronously; otherwise an asynchronous refresh is
     * scheduled through invokeLater.
     */
    private void scheduleFileRefresh() {
      Application application = ApplicationManager.getApplication();
      if (application.isUnitTestMode()) {
        VirtualFileManager.getInstance().refreshWithoutFileWatcher(false);
      }
      else {
        application.invokeLater(new Runnable() {
          public void run() {
            VirtualFileManager.getInstance().refreshWithoutFileWatcher(true);
          }
        });
      }
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      // Two tasks are equal when they hold the same MavenProject instance and equal artifacts;
      // hashCode combines the same two fields.
      return myMavenProject == ((OverlayExtractingTask)o).myMavenProject && myArtifact.equals(((OverlayExtractingTask)o).myArtifact);
    }

    @Override
    public int hashCode() {
      int result = myMavenProject.hashCode();
      result = 31 * result + myArtifact.hashCode();
      return result;
    }
  }
}
