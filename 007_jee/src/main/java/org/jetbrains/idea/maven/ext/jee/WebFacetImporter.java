/*
 * Imports a Maven war-plugin configuration into an IDE web facet and its packaging artifacts.
 * reimportFacet first rebuilds the facet's web roots and web.xml descriptor from the plugin
 * configuration, then runs the shared JavaEE reimport, which calls back into the overridden hooks
 * for target names, exploded path, root element layout, jar file names and per-dependency
 * packaging. Dependencies of type "war" are treated as overlays: in artifacts they become
 * references to the dependency module's artifact under the overlay target path, and for custom
 * packaging an OverlayExtractingTask unpacks the war into an overlays directory as a post task. A
 * sibling .info file records what was extracted so unchanged overlays are not unpacked again, and
 * packagingIncludes/packagingExcludes decide which module and library jars are packaged.
 */
package org.jetbrains.idea.maven.ext.jee;

import com.intellij.framework.detection.DetectionExcludesConfiguration;
import com.intellij.javaee.DeploymentDescriptorsConstants;
import com.intellij.javaee.artifact.JavaeeArtifactUtil;
import com.intellij.javaee.facet.JavaeeFacetType;
import com.intellij.javaee.web.WebRoot;
import com.intellij.javaee.web.artifact.WebArtifactUtil;
import com.intellij.javaee.web.facet.WebFacet;
import com.intellij.javaee.web.facet.WebFacetConfiguration;
import com.intellij.javaee.web.facet.WebFacetType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.externalSystem.service.project.IdeModifiableModelsProvider;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.packaging.artifacts.Artifact;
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
import com.intellij.util.io.Decompressor;

import gnu.trove.THashSet;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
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
import org.jetbrains.jps.maven.compiler.MavenPatternFileFilter;

public class WebFacetImporter extends JavaeeFacetImporter<WebFacet, WebFacetConfiguration, WebFacetType> {

  public WebFacetImporter() {
    // Binds this importer to maven-war-plugin of the org.apache.maven.plugins group, to projects
    // with "war" packaging and to the web facet type.
    super("org.apache.maven.plugins", "maven-war-plugin", WAR_PACKAGING, (JavaeeFacetType)WebFacetType.getInstance());
  }

  protected String getTargetName(MavenProject mavenProject) {
    // warName defaults to the base target name and a non-empty classifier is appended after a
    // dash, e.g. warName "shop" with classifier "test" gives "shop-test", while a missing or empty
    // classifier leaves "shop".
    String warName = findConfigValue(mavenProject, "warName", super.getTargetName(mavenProject));
    final String classifier = findConfigValue(mavenProject, "classifier");
    return StringUtil.isEmpty(classifier) ? warName : warName + '-' + classifier;
  }

  protected String getExplodedPath(MavenProject mavenProject) {
    // An explicit webappDirectory wins; without it the exploded path is built from the project's
    // build directory and final name.
    String result = findConfigValue(mavenProject, "webappDirectory");
    if (result == null) {
      return makePath(mavenProject, mavenProject.getBuildDirectory(), mavenProject.getFinalName());
    }
    return makePath(mavenProject, result);
  }

  /**
   * Nothing web-specific is set here; web roots and the descriptor are handled by reimportWebRoots
   * during reimportFacet.
   */
  protected void setupJavaeeFacet(WebFacet facet, MavenProject mavenProject) {
  }

  protected void reimportFacet(IdeModifiableModelsProvider modelsProvider,
                               Module module,
                               MavenRootModelAdapter rootModel,
                               WebFacet facet,
                               MavenProjectsTree mavenTree,
                               MavenProject mavenProject,
                               MavenProjectChanges changes,
                               Map<MavenProject, String> mavenProjectToModuleName,
                               List<MavenProjectsProcessorTask> postTasks) {
    // Web roots and the web.xml descriptor are rebuilt before the shared reimport runs.
    reimportWebRoots(facet, mavenProject);
    super.reimportFacet(modelsProvider, module, rootModel, facet, mavenTree, mavenProject, changes, mavenProjectToModuleName, postTasks);
  }

  protected void prepareRootElement(WebFacet f, CompositePackagingElement<?> rootElement, MavenProject mavenProject) {
    // keep only this module's own production output
    ArtifactUtil.removeChildrenRecursively(rootElement, element -> !(element instanceof ProductionModuleOutputPackagingElement) ||
                                                                   !f.getModule().getName().equals(
                                                                     ((ProductionModuleOutputPackagingElement)element).getModuleName()));
    // After the removal, an empty root means this module's production output was not present, so
    // it is created under the facet type's default directory URI.
    boolean addModule = rootElement.getChildren().isEmpty();
    PackagingElementFactory factory = PackagingElementFactory.getInstance();
    if (addModule) {
      factory.getOrCreateDirectory(rootElement, myFacetType.getDefaultUriForDirectory())
        .addOrFindChild(factory.createModuleOutput(f.getModule()));
    }
    else if (rootElement.getChildren().size() > 1) {
      rootElement.moveChild(1, -1);
    }

    // The manifest is prepared before the facet resources element is added to the root.
    prepareArtifactManifest(rootElement, mavenProject);

    PackagingElement<?> element = JavaeeArtifactUtil.getInstance().createFacetResourcesElement(f);
    rootElement.addOrFindChild(element);
  }

  protected ArtifactType getArtifactType(boolean exploded) {
    return exploded ? WebArtifactUtil.getInstance().getExplodedWarArtifactType() : WebArtifactUtil.getInstance().getWarArtifactType();
  }

  private void reimportWebRoots(WebFacet facet, MavenProject mavenProject) {
    // All roots are cleared first so roots from an earlier import whose configuration has since
    // changed do not remain.
    facet.removeAllWebRoots();

    String webSourceDir = getWebRootPath(mavenProject);

    // A configured webXml path is resolved against the project; otherwise the descriptor is
    // WEB-INF/web.xml inside the war source directory, e.g. src/main/webapp/WEB-INF/web.xml by
    // default.
    String xmlFile = findConfigValue(mavenProject, "webXml");
    if (xmlFile != null) {
      xmlFile = makePath(mavenProject, xmlFile);
    }
    else {
      xmlFile = makePath(mavenProject, webSourceDir, "WEB-INF/web.xml");
    }
    setDescriptor(facet, DeploymentDescriptorsConstants.WEB_XML_META_DATA, xmlFile);

    // Each webResources/resource entry with a directory becomes a web root at its targetPath,
    // which defaults to "/"; entries without a directory are skipped.
    for (Element each : MavenJDOMUtil.findChildrenByPath(getConfig(mavenProject), "webResources", "resource")) {
      String dir = MavenJDOMUtil.findChildValueByPath(each, "directory");
      String targetPath = MavenJDOMUtil.findChildValueByPath(each, "targetPath", "/");
      if (dir != null) {
        addWebRoot(facet, mavenProject, dir, targetPath);
      }
    }

    // The war source directory is added last at "/"; because addWebRoot skips URLs already
    // present, a webResources entry naming the same directory keeps its own targetPath.
    addWebRoot(facet, mavenProject, webSourceDir);
  }

  private String getWebRootPath(MavenProject mavenProject) {
    return findConfigValue(mavenProject, "warSourceDirectory", "src/main/webapp");
  }

  @NotNull
  protected String getDescriptorsDirectoryPath(MavenProject mavenProject) {
    // Deployment descriptors are looked for in the same directory as the war sources.
    String webRootPath = getWebRootPath(mavenProject);
    return webRootPath;
  }

  private void addWebRoot(WebFacet facet, MavenProject mavenProject, String rootDir) {
    addWebRoot(facet, mavenProject, rootDir, "/");
  }

  private void addWebRoot(WebFacet facet, MavenProject mavenProject, String rootDir, String targetPath) {
    // A root is added only if its URL is not yet among the facet's roots, so the same directory is
    // never registered twice.
    String url = VfsUtilCore.pathToUrl(makePath(mavenProject, rootDir));
    if (!getExistingWebRootUrls(facet).contains(url)) {
      facet.addWebRootNoFire(url, targetPath);
    }
  }

  /**
   * Builds a fresh list of the current root directory URLs on every call, so roots added earlier
   * in the same import are seen.
   */
  private static List<String> getExistingWebRootUrls(WebFacet facet) {
    List<String> result = new ArrayList<String>();
    for (WebRoot each : facet.getWebRoots()) {
      result.add(each.getDirectoryUrl());
    }
    return result;
  }

  protected void setSourceRoots(WebFacet facet, String[] urls) {
    facet.setWebSourceRoots(urls);
  }

  /**
   * Orders dependencies so those matching an overlays/overlay entry come first, in the order of
   * the overlay entries, followed by all others in their original relative order.
   */
  protected List<MavenArtifact> getOrderedDependenciesToPackage(MavenProject mavenProject) {
    final List<MavenArtifact> deps = super.getOrderedDependenciesToPackage(mavenProject);
    final List<ArtifactConfig> confs = getArtifactConfigs(mavenProject, "overlays", "overlay");
    // The copy keeps the original positions, since deps itself is reordered in place while the
    // comparator runs.
    final List<MavenArtifact> original = new ArrayList<>(deps);

    Collections.sort(deps, (o1, o2) -> {
      ArtifactConfig c1 = findConfigElementForArtifact(o1, confs);
      ArtifactConfig c2 = findConfigElementForArtifact(o2, confs);

      int index1 = confs.indexOf(c1);
      int index2 = confs.indexOf(c2);

      // Example: deps [a, b, c] with overlay entries for c then a gives index 1 for a, -1 for b
      // and 0 for c, so the result is [c, a, b].
      if (index1 == -1 && index2 == -1) return original.indexOf(o1) - original.indexOf(o2);
      if (index1 == -1) return 1;
      if (index2 == -1) return -1;

      return index1 - index2;
    });
    return deps;
  }

  @NotNull
  protected String getJarFileNameForModule(MavenProject mavenProject,
                                           MavenArtifact depArtifact,
                                           MavenProject depProject,
                                           boolean withConflict) {
    // Without an outputFileNameMapping the default mapping is used, in the variant with the
    // classifier token only when the dependency has a non-blank classifier.
    String mapping = findConfigValue(mavenProject, OUTPUT_FILE_NAME_MAPPING);
    if (mapping == null) {
      if (StringUtil.isEmptyOrSpaces(depArtifact.getClassifier())) {
        mapping = DEFAULT_FILE_NAME_MAPPING;
      }
      else {
        mapping = DEFAULT_FILE_NAME_MAPPING_CLASSIFIER;
      }
    }
    // On a name conflict the group id token is prefixed unless the mapping already has one, e.g.
    // "@{artifactId}@-@{version}@.@{extension}@" becomes
    // "@{groupId}@-@{artifactId}@-@{version}@.@{extension}@".
    if (withConflict && !mapping.contains(GROUP_ID)) {
      mapping = GROUP_ID + '-' + mapping;
    }
    String fileName = OutputFileNameMappingResolver.resolve(mapping, depArtifact);
    return fileName;
  }

  @Override
  @NotNull
  protected String getJarFileNameForLibrary(MavenProject mavenProject, WebFacet facet, MavenArtifact mavenArtifact, boolean withConflict) {
    // Unlike module jars, library jars fall back to the base naming when no mapping is configured;
    // only an explicit mapping is resolved here.
    String mapping = findConfigValue(mavenProject, OUTPUT_FILE_NAME_MAPPING);
    if (mapping == null) {
      String jarFileNameForLibrary = super.getJarFileNameForLibrary(mavenProject, facet, mavenArtifact, withConflict);
      return jarFileNameForLibrary;
    }
    if (withConflict && !mapping.contains(GROUP_ID)) {
      mapping = GROUP_ID + '-' + mapping;
    }
    String fileName = OutputFileNameMappingResolver.resolve(mapping, mavenArtifact);
    return fileName;
  }

  protected boolean addFacetDependency(IdeModifiableModelsProvider modelsProvider,
                                       final MavenProject mavenProject,
                                       WebFacet facet,
                                       final ModifiableArtifact artifact,
                                       final Module depModule,
                                       final MavenArtifact depArtifact,
                                       @NotNull String jarFileName) {
    // Dependencies that are not of type "war" return false and leave the artifact untouched; war
    // dependencies return true even when their overlay is marked skip.
    if (!isOverlay(depArtifact)) return false;

    addOverlay(mavenProject, depArtifact, new AddOverlayTask() {
      public void add(MavenProject mavenProject, MavenArtifact depArtifact, OverlaySettings settings) {
        Project project = depModule.getProject();
        // The pointer names the dependency module's artifact for this packaging and is placed in
        // the directory for the overlay's targetPath inside the artifact root.
        ArtifactPointer pointer = ArtifactPointerManager.getInstance(project)
          .createPointer(MavenUtil.getArtifactName(myPackaging, depModule, true));

        PackagingElementFactory.getInstance()
          .getOrCreateDirectory(artifact.getRootElement(), settings.targetPath)
          .addOrFindChild(new ArtifactPackagingElement(project, pointer));
      }
    });

    return true;
  }

  @Override
  protected void addModuleDependency(IdeModifiableModelsProvider modelsProvider,
                                     MavenProject mavenProject,
                                     ModifiableArtifact artifact,
                                     Module depModule,
                                     MavenArtifact depArtifact,
                                     @NotNull String jarFileName) {
    // A dependency with the "client" classifier is packaged from the dependency module's EJB
    // client artifact as an archive at the dependency packaging URL plus the jar name; if no such
    // artifact exists, or the path is excluded by packaging filters, nothing is added.
    if ("client".equals(depArtifact.getClassifier())) {
      Artifact artifactDep = findEjbClientArtifactDependency(depModule, modelsProvider);
      if (artifactDep != null) {
        PackagingElementFactory factory = PackagingElementFactory.getInstance();
        String relativePath = getDependencyPackagingUrl(mavenProject) + '/' + jarFileName;
        if (isPackagingExcluded(mavenProject, relativePath)) return;
        CompositePackagingElement<?> parent = factory.getOrCreateArchive(artifact.getRootElement(), relativePath);
        parent.addOrFindChild(factory.createArtifactElement(artifactDep, depModule.getProject()));
      }
    }
    else {
      super.addModuleDependency(modelsProvider, mavenProject, artifact, depModule, depArtifact, jarFileName);
    }
  }

  @Override
  protected void doAddModuleDependency(IdeModifiableModelsProvider modelsProvider,
                                       MavenProject mavenProject,
                                       ModifiableArtifact artifact,
                                       Module depModule,
                                       MavenArtifact depArtifact,
                                       String jarFileName,
                                       String relativeOutputPath) {
    // Module jars are packaged only if the combined output path and jar name pass the
    // packagingIncludes/packagingExcludes filter.
    if (!isPackagingExcluded(mavenProject, relativeOutputPath, jarFileName)) {
      super.doAddModuleDependency(modelsProvider, mavenProject, artifact, depModule, depArtifact, jarFileName, relativeOutputPath);
    }
  }

  @Override
  protected void doAddLibraryDependency(IdeModifiableModelsProvider modelsProvider,
                                        MavenProject mavenProject,
                                        ModifiableArtifact artifact,
                                        Library depLibrary,
                                        String relativeOutputPath,
                                        String jarFileName) {
    // Library jars follow the same packaging filter as module jars.
    if (!isPackagingExcluded(mavenProject, relativeOutputPath, jarFileName)) {
      super.doAddLibraryDependency(modelsProvider, mavenProject, artifact, depLibrary, relativeOutputPath, jarFileName);
    }
  }

  /**
   * Without plugin configuration nothing is excluded; otherwise the path, with a leading "/"
   * removed and separators made system-dependent, must be accepted by a filter built from
   * packagingIncludes and packagingExcludes.
   */
  private boolean isPackagingExcluded(MavenProject mavenProject, String relativePath) {
    Element configElement = getConfig(mavenProject);
    if (configElement != null) {
      String packagingIncludes = MavenJDOMUtil.findChildValueByPath(configElement, "packagingIncludes");
      String packagingExcludes = MavenJDOMUtil.findChildValueByPath(configElement, "packagingExcludes");
      String path = FileUtil.toSystemDependentName(StringUtil.trimStart(relativePath, "/"));
      return !new MavenPatternFileFilter(packagingIncludes, packagingExcludes).accept(path);
    }
    return false;
  }

  private boolean isPackagingExcluded(MavenProject mavenProject, String relativeOutputPath, String jarFileName) {
    // The output path and jar name are joined with File and forced back to forward slashes, e.g.
    // "WEB-INF/lib" and "a.jar" give "WEB-INF/lib/a.jar".
    String relativePath = FileUtil.toSystemIndependentName(new File(relativeOutputPath, jarFileName).getPath());
    return isPackagingExcluded(mavenProject, relativePath);
  }

  @Override
  protected boolean reimportCustomDependencyPackaging(final MavenProject mavenProject,
                                                      final WebFacet facet,
                                                      MavenArtifact depArtifact,
                                                      final List<MavenProjectsProcessorTask> postTasks) {
    // For war dependencies the overlay content is extracted to disk by a post task instead of
    // being packaged directly; true is returned even if the overlay is skipped or not extracted.
    if (!isOverlay(depArtifact)) return false;

    addOverlay(mavenProject, depArtifact, new AddOverlayTask() {
      public void add(MavenProject mavenProject, MavenArtifact depArtifact, OverlaySettings settings) {
        new OverlayExtractingTask().addIfNecessary(mavenProject, facet, depArtifact, settings, postTasks);
      }
    });
    return true;
  }

  private static boolean isOverlay(MavenArtifact depArtifact) {
    return WAR_PACKAGING.equals(depArtifact.getType());
  }

  @Override
  protected boolean isLinkViaManifest(MavenProject project) {
    // Manifest linking is on exactly when a classpath prefix is returned, which happens whenever
    // addClasspath is enabled.
    return getManifestClasspathPrefix(project) != null;
  }

  public String getManifestClasspathPrefix(MavenProject project) {
    String addClasspath = findConfigValue(project, "archive.manifest.addClasspath");
    // Only the exact string "true" enables the manifest classpath; when it does, the prefix
    // defaults to "/" so the result is then never null.
    if (!"true".equals(addClasspath)) return null;
    return findConfigValue(project, "archive.manifest.classpathPrefix", "/");
  }

  private void addOverlay(MavenProject project, MavenArtifact artifact, AddOverlayTask task) {
    OverlaySettings settings = collectSettings(project, artifact);
    // The overlay skip flag is checked here once for both the artifact path and the extraction
    // path.
    if (settings.isSkipped) return;
    task.add(project, artifact, settings);
  }

  private interface AddOverlayTask {
    void add(MavenProject mavenProject, MavenArtifact depArtifact, OverlaySettings settings);
  }

  private OverlaySettings collectSettings(MavenProject project, MavenArtifact artifact) {
    // Settings come from the overlays/overlay entry matching this artifact, with targetPath
    // defaulting to "/" and skip to "false".
    Element configElement = findConfigElementForArtifact(artifact, project, "overlays", "overlay");
    OverlaySettings result = new OverlaySettings();
    result.targetPath = MavenJDOMUtil.findChildValueByPath(configElement, "targetPath", "/");
    result.isSkipped = "true".equals(MavenJDOMUtil.findChildValueByPath(configElement, "skip", "false"));

    List<Pattern> defaultIncludes = collectGlobalPatterns(project, "dependentWarIncludes", "**/*");
    List<Pattern> defaultExcludes = collectGlobalPatterns(project, "dependentWarExcludes", "META-INF/**");

    result.includes = collectPatterns(configElement, "includes", defaultIncludes);
    result.excludes = collectPatterns(configElement, "excludes", defaultExcludes);

    return result;
  }

  private List<Pattern> collectGlobalPatterns(MavenProject project, String path, String defaultValue) {
    List<Pattern> result = new ArrayList<Pattern>();
    String value = findConfigValue(project, path, defaultValue);
    for (String each : StringUtil.split(value, ",")) {
      MavenUtil.collectPattern(each, result);
    }
    return result;
  }

  /**
   * Reads child elements named by the singular form, e.g. include elements inside includes; only
   * an absent element or config yields the defaults, while a present but empty one yields an empty
   * list.
   */
  private static List<Pattern> collectPatterns(Element configElement, String elementName, List<Pattern> defaultPatterns) {
    Element element = configElement == null ? null : configElement.getChild(elementName);
    if (element == null) return defaultPatterns;

    List<Pattern> result = new ArrayList<Pattern>();
    for (Element eachElement : element.getChildren(StringUtil.unpluralize(elementName))) {
      String value = eachElement.getValue();
      if (value != null) {
        MavenUtil.collectPattern(value, result);
      }
    }
    return result;
  }

  /**
   * Holds one overlay's target path, skip flag and compiled include and exclude patterns.
   */
  private static class OverlaySettings {
    String targetPath;
    boolean isSkipped;
    List<Pattern> includes;
    List<Pattern> excludes;
  }

  /**
   * Carries one overlay from addIfNecessary, which fills its fields during import, to perform,
   * which runs later as a post task using those fields.
   */
  private class OverlayExtractingTask implements MavenProjectsProcessorTask {
    private static final String OVERLAYS_DIR_NAME = "overlays";

    private MavenProject myMavenProject;
    private MavenArtifact myArtifact;
    private String myRelativePath;

    private OverlaySettings mySettings;
    private File myOutputDir;

    public void addIfNecessary(MavenProject mavenProject,
                               WebFacet facet,
                               MavenArtifact artifact,
                               OverlaySettings settings,
                               List<MavenProjectsProcessorTask> postTasks) {
      // A war file missing on disk leaves the overlay out entirely, including its web root.
      if (!artifact.getFile().exists()) return;

      myMavenProject = mavenProject;
      myArtifact = artifact;
      mySettings = settings;

      disableFacetsDetection(facet);

      // Example: group org.acme, artifact base, version 1.0 gives the relative path
      // "overlays/org.acme.base-1.0".
      String overlayName = myArtifact.getGroupId() + '.' + myArtifact.getArtifactId() + '-' + myArtifact.getVersion();
      myRelativePath = OVERLAYS_DIR_NAME + '/' + overlayName;
      myOutputDir = new File(makePath(myMavenProject, myRelativePath));

      // The web root is registered on every import, even when no extraction is needed, since
      // reimportWebRoots clears all roots first.
      addWebRoot(facet, myMavenProject, myRelativePath, mySettings.targetPath);

      // The task is queued only when the extracted content is missing or out of date.
      if (shouldUpdateOverlay(myOutputDir, mySettings)) {
        postTasks.add(this);
      }
    }

    /**
     * Excludes the overlays directory from framework detection.
     */
    private void disableFacetsDetection(WebFacet facet) {
      Module module = facet.getModule();
      DetectionExcludesConfiguration excludesConfiguration = DetectionExcludesConfiguration.getInstance(module.getProject());
      // The whole overlays directory is excluded, not just this overlay's subdirectory.
      excludesConfiguration.addExcludedUrl(VfsUtilCore.pathToUrl(makePath(myMavenProject, OVERLAYS_DIR_NAME)), null);
    }

    public void perform(Project project,
                        MavenEmbeddersManager embeddersManager,
                        MavenConsole console,
                        MavenProgressIndicator process) throws MavenProcessCanceledException {
      process.setText("Clearing war-overlay content for " + myArtifact);
      // The info file sits beside the output directory, not inside it, so it is deleted on its own
      // and written again only after a whole extraction.
      FileUtil.delete(myOutputDir);

      FileUtil.delete(makeInfoFile(myOutputDir));

      extractWarContent(project, myOutputDir, mySettings, process);
      // The refresh is scheduled after extraction so the extracted files become visible in the
      // virtual file system.
      scheduleFileRefresh();
    }

    /**
     * Re-extraction is needed when the directory or its info file is missing, the info file cannot
     * be read, or its content differs from what the current settings would write.
     */
    private boolean shouldUpdateOverlay(File overlayDir, OverlaySettings settings) {
      if (!overlayDir.exists()) return true;

      File infoFile = makeInfoFile(overlayDir);
      if (!infoFile.exists()) return true;

      try {
        String expectedContent = makeInfoFileContent(settings);
        String actualContent = FileUtil.loadFile(infoFile);
        return !expectedContent.equals(actualContent);
      }
      catch (IOException e) {
        return true;
      }
    }

    /**
     * An existing info file is deleted before writing; a write failure is only logged, and the
     * missing or stale file then causes re-extraction on the next import.
     */
    private void saveOverlaySettings(File overlayDir, OverlaySettings settings) {
      File file = makeInfoFile(overlayDir);
      String content = makeInfoFileContent(settings);
      try {
        FileUtil.delete(file);
        FileUtil.writeToFile(file, content.getBytes(StandardCharsets.UTF_8));
      }
      catch (IOException e) {
        MavenLog.LOG.info(e);
      }
    }

    private File makeInfoFile(File overlayDir) {
      // The info file is a sibling of the overlay directory, e.g. overlays/org.acme.base-1.0.info.
      return new File(overlayDir.getParentFile(), overlayDir.getName() + ".info");
    }

    private String makeInfoFileContent(OverlaySettings settings) {
      // The war file's last-modified value is part of the content, so replacing the war file as
      // well as changing the patterns triggers a new extraction.
      String timestamp = String.valueOf(myArtifact.getFile().lastModified());
      String includesString = makePatternsString(settings.includes);
      String excludesString = makePatternsString(settings.excludes);

      return timestamp + '\n' +
             includesString + '\n' +
             excludesString;
    }

    private String makePatternsString(List<Pattern> patterns) {
      // Duplicates are dropped and the rest sorted so that the same pattern set always yields the
      // same string regardless of order.
      THashSet<String> set = new THashSet<String>();
      for (Pattern each : patterns) {
        set.add(each.pattern());
      }
      List<String> list = new ArrayList<String>(set);
      Collections.sort(list);
      return StringUtil.join(list, ", ");
    }

    private void extractWarContent(Project project,
                                   File outputDir,
                                   final OverlaySettings settings,
                                   final MavenProgressIndicator process) throws MavenProcessCanceledException {
      process.setText("Extracting war-overlay content for " + myArtifact);
      FileUtil.createDirectory(outputDir);

      try {
        // The jar is opened only to count entries for the progress fraction; the actual unpacking
        // is done by the Decompressor.
        try (JarFile jar = new JarFile(myArtifact.getFile())) {
          final int size = jar.size();
          // A one-element array lets the filter lambda advance the counter, which a captured local
          // variable cannot do.
          final int[] index = {0};
          new Decompressor.Zip(myArtifact.getFile())
            .filter((entryName) -> {
              // Cancellation is raised from inside the filter so extraction stops midway; it is
              // rethrown below as MavenProcessCanceledException.
              if (process.isCanceled()) throw new ProcessCanceledException();
              String name = StringUtil.trimTrailing(entryName, '/');
              process.setText2(name);
              // Example: with 50 entries, the tenth entry sets the fraction to 9 / 50 = 0.18.
              process.setFraction(((double)index[0]++) / size);
              return MavenUtil.isIncluded(name, settings.includes, settings.excludes);
            })
            .extract(outputDir);
          // Settings are saved only after extraction finished without an exception, so an
          // interrupted or failed extraction is retried next time.
          saveOverlaySettings(outputDir, settings);
        }
      }
      catch (ProcessCanceledException e) {
        throw new MavenProcessCanceledException(e);
      }
      catch (IOException e) {
        // I/O failures are shown as an error rather than thrown, and no info file is written.
        MavenUtil.showError(project, "Cannot extract content of " + myArtifact, e);
      }
    }

    private void scheduleFileRefresh() {
      // In unit test mode the refresh runs at once and synchronously; otherwise it is posted to
      // run later asynchronously.
      if (ApplicationManager.getApplication().isUnitTestMode()) {
        VirtualFileManager.getInstance().refreshWithoutFileWatcher(false);
      }
      else {
        ApplicationManager.getApplication().invokeLater(() -> VirtualFileManager.getInstance().refreshWithoutFileWatcher(true));
      }
    }

    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      // The project is compared by identity and the artifact by equals, matching the fields
      // combined in hashCode.
      return myMavenProject == ((OverlayExtractingTask)o).myMavenProject && myArtifact.equals(((OverlayExtractingTask)o).myArtifact);
    }

    public int hashCode() {
      return 31 * myMavenProject.hashCode() + myArtifact.hashCode();
    }
  }

  @NonNls
  private static final String WAR_PACKAGING = "war";

  private static final String OUTPUT_FILE_NAME_MAPPING = "outputFileNameMapping";
  /**
   * This token is also searched for in mappings to decide whether a group id prefix is needed on
   * conflicts.
   */
  private static final String GROUP_ID = "@{groupId}@";
  private static final String DEFAULT_FILE_NAME_MAPPING = "@{artifactId}@-@{version}@.@{extension}@";
  private static final String DEFAULT_FILE_NAME_MAPPING_CLASSIFIER = "@{artifactId}@-@{version}@-@{classifier}@.@{extension}@";
}
