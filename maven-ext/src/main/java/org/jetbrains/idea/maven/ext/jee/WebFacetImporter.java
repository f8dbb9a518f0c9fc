/*
 * Configures an IDE web facet and its war artifacts from a Maven project's maven-war-plugin
 * settings. On reimport, the facet's web roots and web.xml descriptor are rebuilt from the plugin
 * configuration, then the inherited facet import runs, and registered WebFacetImportCallback
 * extensions are notified last. Dependencies of type war are overlays: on the packaging side they
 * become nested artifact elements under the overlay's target path, and on the facet side they are
 * unpacked into an overlays directory by a post task. That task skips extraction when a recorded
 * info file still matches the war's timestamp and patterns. Other dependencies pass through
 * packagingIncludes/packagingExcludes and may be renamed through outputFileNameMapping.
 */
package org.jetbrains.idea.maven.ext.jee;

import com.intellij.framework.detection.DetectionExcludesConfiguration;
import com.intellij.javaee.DeploymentDescriptorsConstants;
import com.intellij.javaee.artifact.JavaeeArtifactUtil;
import com.intellij.javaee.facet.WebFacetImportCallback;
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
import com.intellij.packaging.elements.PackagingElementFactory;
import com.intellij.packaging.impl.artifacts.ArtifactUtil;
import com.intellij.packaging.impl.elements.ArtifactPackagingElement;
import com.intellij.packaging.impl.elements.ProductionModuleOutputPackagingElement;
import com.intellij.util.io.Decompressor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.idea.maven.ext.MavenExtBundle;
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

/**
 * Web-specific importer for projects with war packaging, built on the shared Java EE facet
 * importer and bound to maven-war-plugin.
 */
final class WebFacetImporter extends JavaeeFacetImporter<WebFacet, WebFacetConfiguration, WebFacetType> {
  @NonNls
  private static final String WAR_PACKAGING = "war";
  /**
   * Used when outputFileNameMapping is not configured; the @{...}@ tokens are filled from the
   * dependency by OutputFileNameMappingResolver. The classifier form below is chosen only when the
   * dependency has a non-blank classifier.
   */
  private static final String DEFAULT_FILE_NAME_MAPPING = "@{artifactId}@-@{version}@.@{extension}@";
  private static final String DEFAULT_FILE_NAME_MAPPING_CLASSIFIER = "@{artifactId}@-@{version}@-@{classifier}@.@{extension}@";

  public WebFacetImporter() {
    super("org.apache.maven.plugins", "maven-war-plugin", WAR_PACKAGING, WebFacetType.getInstance());
  }

  @Override
  protected String getTargetName(MavenProject p) {
    // warName falls back to the inherited target name. A classifier is appended with a hyphen, so
    // warName "shop" and classifier "admin" give "shop-admin"; an empty classifier leaves the name
    // unchanged.
    String warName = findConfigValue(p, "warName", super.getTargetName(p));
    String classifier = findConfigValue(p, "classifier");
    return StringUtil.isEmpty(classifier) ? warName : warName + "-" + classifier;
  }

  @Override
  protected String getExplodedPath(MavenProject p) {
    // An explicit webappDirectory wins; otherwise the exploded path is the build directory joined
    // with the final name.
    String result = findConfigValue(p, "webappDirectory");
    return result == null ? makePath(p, p.getBuildDirectory(), p.getFinalName()) : makePath(p, result);
  }

  @Override
  protected void setupJavaeeFacet(WebFacet f, MavenProject p) {
  }

  @Override
  protected void reimportFacet(IdeModifiableModelsProvider modelsProvider,
                               Module module,
                               MavenRootModelAdapter rootModel,
                               WebFacet facet,
                               MavenProjectsTree mavenTree,
                               MavenProject mavenProject,
                               MavenProjectChanges changes,
                               Map<MavenProject, String> mavenProjectToModuleName,
                               List<MavenProjectsProcessorTask> postTasks) {
    // Web roots and the descriptor are rebuilt before the inherited import runs, and callbacks
    // fire only after both have finished.
    reimportWebRoots(facet, mavenProject);
    super.reimportFacet(modelsProvider, module, rootModel, facet, mavenTree, mavenProject, changes, mavenProjectToModuleName, postTasks);

    // forEachExtensionSafe logs a failing callback rather than letting it stop the others.
    WebFacetImportCallback.EP_NAME.forEachExtensionSafe(callback -> callback.webFacetImported(module, modelsProvider));
  }

  @Override
  protected void prepareRootElement(WebFacet facet, CompositePackagingElement<?> rootElement, MavenProject mavenProject) {
    // Removes every packaging element except the production output of this facet's own module, so
    // stale entries from an earlier import do not survive.
    ArtifactUtil.removeChildrenRecursively(rootElement, packagingElement -> {
      return !(packagingElement instanceof ProductionModuleOutputPackagingElement)
             || !facet.getModule().getName().equals(((ProductionModuleOutputPackagingElement)packagingElement).getModuleName());
    });
    // When nothing survived, the module output is placed under the facet type's default directory.
    boolean addModule = rootElement.getChildren().isEmpty();
    PackagingElementFactory factory = PackagingElementFactory.getInstance();
    if (addModule) {
      factory.getOrCreateDirectory(rootElement, myFacetType.getDefaultUriForDirectory())
             .addOrFindChild(factory.createModuleOutput(facet.getModule()));
    }
    else if (rootElement.getChildren().size() > 1) {
      // Otherwise the root already has children. When more than one survived the removal above, the
      // child at index 1 moves one place up; a single child stays where it is.
      rootElement.moveChild(1, -1);
    }
    // The manifest is prepared after the module output has been placed; the facet resources
    // element is added last and is not duplicated on reimport.
    prepareArtifactManifest(rootElement, mavenProject);

    rootElement.addOrFindChild(JavaeeArtifactUtil.getInstance().createFacetResourcesElement(facet));
  }

  @Override
  protected ArtifactType getArtifactType(boolean exploded) {
    // The exploded flag selects between the exploded-war and war artifact types.
    return exploded ? WebArtifactUtil.getInstance().getExplodedWarArtifactType() : WebArtifactUtil.getInstance().getWarArtifactType();
  }

  private void reimportWebRoots(WebFacet facet, MavenProject mavenProject) {
    // Roots are cleared and rebuilt each time. Order matters: webResources directories are added
    // before warSourceDirectory, and addWebRoot skips URLs already present, so a directory listed
    // in both keeps its webResources targetPath.
    facet.removeAllWebRoots();

    String webSourceDir = getWebRootPath(mavenProject);

    // An explicit webXml path is used as given; otherwise the descriptor is WEB-INF/web.xml under
    // the war source directory, e.g. src/main/webapp/WEB-INF/web.xml by default.
    String xmlFile = findConfigValue(mavenProject, "webXml");
    if (xmlFile != null) {
      xmlFile = makePath(mavenProject, xmlFile);
    }
    else {
      xmlFile = makePath(mavenProject, webSourceDir, "WEB-INF/web.xml");
    }
    setDescriptor(facet, DeploymentDescriptorsConstants.WEB_XML_META_DATA, xmlFile);

    // Each webResources/resource entry without a directory is ignored; a missing targetPath
    // defaults to "/".
    for (Element each : MavenJDOMUtil.findChildrenByPath(getConfig(mavenProject), "webResources", "resource")) {
      String dir = MavenJDOMUtil.findChildValueByPath(each, "directory");
      String targetPath = MavenJDOMUtil.findChildValueByPath(each, "targetPath", "/");
      if (dir != null) {
        addWebRoot(facet, mavenProject, dir, targetPath);
      }
    }

    addWebRoot(facet, mavenProject, webSourceDir);
  }

  private String getWebRootPath(MavenProject mavenProject) {
    // warSourceDirectory defaults to src/main/webapp, relative to the project.
    return findConfigValue(mavenProject, "warSourceDirectory", "src/main/webapp");
  }

  @Override
  @NotNull
  protected String getDescriptorsDirectoryPath(MavenProject mavenProject) {
    // Deployment descriptors are looked up in the same directory as the main web root.
    return getWebRootPath(mavenProject);
  }

  private void addWebRoot(WebFacet facet, MavenProject mavenProject, String rootDir) {
    addWebRoot(facet, mavenProject, rootDir, "/");
  }

  private void addWebRoot(WebFacet facet, MavenProject mavenProject, String rootDir, String targetPath) {
    // The directory is resolved against the project and turned into a VFS URL, so a duplicate
    // check compares URLs rather than raw configuration strings.
    String url = VfsUtilCore.pathToUrl(makePath(mavenProject, rootDir));
    if (!getExistingWebRootUrls(facet).contains(url)) {
      facet.addWebRootNoFire(url, targetPath);
    }
  }

  /**
   * Builds a fresh list of the facet's current root URLs on every call, so roots added earlier in
   * the same import are seen.
   */
  private static List<String> getExistingWebRootUrls(WebFacet facet) {
    List<String> result = new ArrayList<>();
    for (WebRoot each : facet.getWebRoots()) {
      result.add(each.getDirectoryUrl());
    }
    return result;
  }

  @Override
  protected void setSourceRoots(WebFacet f, final String[] urls) {
    f.setWebSourceRoots(urls);
  }

  @Override
  protected List<MavenArtifact> getOrderedDependenciesToPackage(MavenProject mavenProject) {
    // Dependencies matched by an overlays/overlay element are moved to the front in overlay order;
    // unmatched ones follow in their original order. With dependencies [a, b, c] and overlays [c,
    // a], c gets 0, a gets 1 and b gets -1, so the result is [c, a, b].
    List<MavenArtifact> deps = super.getOrderedDependenciesToPackage(mavenProject);
    final List<ArtifactConfig> confs = getArtifactConfigs(mavenProject, "overlays", "overlay");
    // The positions are taken from a copy, since the list being sorted changes during the sort.
    final List<MavenArtifact> original = new ArrayList<>(deps);

    deps.sort((o1, o2) -> {
      ArtifactConfig c1 = findConfigElementForArtifact(o1, confs);
      ArtifactConfig c2 = findConfigElementForArtifact(o2, confs);

      int i1 = confs.indexOf(c1);
      int i2 = confs.indexOf(c2);

      if (i1 == -1 && i2 == -1) return original.indexOf(o1) - original.indexOf(o2);
      if (i1 == -1) return 1;
      if (i2 == -1) return -1;
      return i1 - i2;
    });
    return deps;
  }

  @Override
  @NotNull
  protected String getJarFileNameForModule(MavenProject mavenProject,
                                           MavenArtifact depArtifact,
                                           MavenProject depProject,
                                           boolean withConflict) {
    // A configured outputFileNameMapping applies to every module dependency; without it the
    // default is picked by whether the dependency has a classifier.
    String mapping = findConfigValue(mavenProject, "outputFileNameMapping");
    if (mapping == null) {
      if (StringUtil.isEmptyOrSpaces(depArtifact.getClassifier())) {
        mapping = DEFAULT_FILE_NAME_MAPPING;
      }
      else {
        mapping = DEFAULT_FILE_NAME_MAPPING_CLASSIFIER;
      }
    }
    // On a name conflict the group id is prepended unless the mapping already uses it, e.g. the
    // default becomes "@{groupId}@-@{artifactId}@-@{version}@.@{extension}@".
    if (withConflict && !mapping.contains("@{groupId}@")) {
      mapping = "@{groupId}@-" + mapping;
    }

    return OutputFileNameMappingResolver.resolveOutputFileNameMapping(mapping, depArtifact);
  }
  
  @Override
  @NotNull
  protected String getJarFileNameForLibrary(MavenProject mavenProject, WebFacet facet, MavenArtifact mavenArtifact, boolean withConflict) {
    // Without a configured mapping, naming and conflict handling are left entirely to the
    // inherited method.
    String mapping = findConfigValue(mavenProject, "outputFileNameMapping");
    if (mapping == null) {
      return super.getJarFileNameForLibrary(mavenProject, facet, mavenArtifact, withConflict);
    }
    if (withConflict && !mapping.contains("@{groupId}@")) {
      mapping = "@{groupId}@-" + mapping;
    }
    return OutputFileNameMappingResolver.resolveOutputFileNameMapping(mapping, mavenArtifact);
  }
  
  @Override
  protected boolean addFacetDependency(IdeModifiableModelsProvider modelsProvider,
                                       final MavenProject mavenProject,
                                       final WebFacet facet,
                                       final ModifiableArtifact artifact,
                                       final Module depModule,
                                       final MavenArtifact depArtifact, @NotNull String jarFileName) {
    // Returns false for non-war dependencies. For war overlays it returns true even when the
    // overlay is skipped, because addOverlay then simply does nothing.
    if (!isOverlay(depArtifact)) {
      return false;
    }

    addOverlay(mavenProject, depArtifact, new AddOverlayTask() {

      @Override
      public void add(MavenProject mavenProject,
                      MavenArtifact depArtifact,
                      OverlaySettings settings) {
        // The dependency module's artifact is referenced by name through a pointer and nested
        // under the overlay's targetPath inside this artifact's root.
        Project project = depModule.getProject();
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
  protected void addModuleDependency(IdeModifiableModelsProvider modelsProvider, MavenProject mavenProject, ModifiableArtifact artifact, Module depModule, MavenArtifact depArtifact, @NotNull String jarFileName) {
    // A "client" classifier dependency is packaged as the dependency module's EJB client artifact.
    // If no such artifact is found, nothing is added and the inherited handling is not used.
    if ("client".equals(depArtifact.getClassifier())) {
      final Artifact artifactDep = findEjbClientArtifactDependency(depModule, modelsProvider);
      if (artifactDep != null) {
        final PackagingElementFactory factory = PackagingElementFactory.getInstance();
        // The archive path is the dependency packaging URL plus the jar name, checked against the
        // packaging filters before the archive is created.
        final String relativePath = getDependencyPackagingUrl(mavenProject) + "/" + jarFileName;

        if (isPackagingExcluded(mavenProject, relativePath)) return;

        final CompositePackagingElement<?> parent = factory.getOrCreateArchive(artifact.getRootElement(), relativePath);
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
    // Module and library dependencies are only added when the packaging filters accept their
    // target path.
    if (!isPackagingExcluded(mavenProject, relativeOutputPath, jarFileName)) {
      super.doAddModuleDependency(modelsProvider, mavenProject, artifact, depModule, depArtifact, jarFileName, relativeOutputPath);
    }
  }

  @Override
  protected void doAddLibraryDependency(IdeModifiableModelsProvider modelsProvider, MavenProject mavenProject,
                                        ModifiableArtifact artifact, Library depLibrary, String relativeOutputPath, String jarFileName) {
    if (!isPackagingExcluded(mavenProject, relativeOutputPath, jarFileName)) {
      super.doAddLibraryDependency(modelsProvider, mavenProject, artifact, depLibrary, relativeOutputPath, jarFileName);
    }
  }

  /**
   * Without a plugin configuration nothing is excluded. Otherwise the leading slash is dropped and
   * separators are made system-dependent before matching, so "/WEB-INF/lib/foo.jar" is tested as
   * "WEB-INF/lib/foo.jar".
   */
  private boolean isPackagingExcluded(MavenProject mavenProject, String relativePath) {
    Element configElement = getConfig(mavenProject);

    if (configElement != null) {
      String packagingIncludes = MavenJDOMUtil.findChildValueByPath(configElement, "packagingIncludes");
      String packagingExcludes = MavenJDOMUtil.findChildValueByPath(configElement, "packagingExcludes");
      String path =
        FileUtil.toSystemDependentName(StringUtil.trimStart(relativePath, "/"));
        
      return !new MavenPatternFileFilter(packagingIncludes, packagingExcludes).accept(path);
    }
    return false;
  }

  private boolean isPackagingExcluded(MavenProject mavenProject, String relativeOutputPath, String jarFileName) {

    // Joins the output path and jar name, then normalises to forward slashes, e.g. "WEB-INF/lib"
    // and "foo.jar" give "WEB-INF/lib/foo.jar".
    final String relativePath = FileUtil.toSystemIndependentName(new File(relativeOutputPath, jarFileName).getPath());

    return isPackagingExcluded(mavenProject, relativePath);

  }

  @Override
  protected boolean reimportCustomDependencyPackaging(final MavenProject mavenProject,
                                                      final WebFacet facet,
                                                      final MavenArtifact depArtifact,
                                                      final List<MavenProjectsProcessorTask> postTasks) {
    // The facet side of an overlay: a non-skipped war dependency is registered for extraction
    // instead of the default dependency handling.
    if (!isOverlay(depArtifact)) {
      return false;
    }

    addOverlay(mavenProject, depArtifact, new AddOverlayTask() {
      @Override
      public void add(MavenProject mavenProject,
                      MavenArtifact depArtifact,
                      OverlaySettings settings) {
        new OverlayExtractingTask().addIfNecessary(mavenProject, facet, depArtifact, settings, postTasks);
      }
    });
    return true;
  }

  private static boolean isOverlay(MavenArtifact depArtifact) {
    // An overlay is any dependency whose type is exactly "war".
    return WAR_PACKAGING.equals(depArtifact.getType());
  }

  @Override
  protected boolean isLinkViaManifest(MavenProject project) {
    // Dependencies are linked through the manifest only when addClasspath is enabled.
    return getManifestClasspathPrefix(project) != null;
  }

  @Override
  public String getManifestClasspathPrefix(MavenProject project) {
    // Any value other than exactly "true" disables the manifest classpath and yields null;
    // otherwise the prefix defaults to "/".
    String addClasspath = findConfigValue(project, "archive.manifest.addClasspath");
    if (!"true".equals(addClasspath)) {
      return null;
    }
    return findConfigValue(project, "archive.manifest.classpathPrefix", "/");
  }

  /**
   * Settings for one overlay, filled by collectSettings and shared by the packaging and extraction
   * paths.
   */
  private static class OverlaySettings {
    String targetPath;
    boolean isSkipped;
    List<Pattern> includes;
    List<Pattern> excludes;
  }

  /**
   * Callback that lets addOverlay apply the same settings lookup and skip check to both the
   * packaging and extraction paths.
   */
  private interface AddOverlayTask {
    void add(MavenProject mavenProject,
             MavenArtifact depArtifact,
             OverlaySettings settings);
  }

  private void addOverlay(MavenProject project, MavenArtifact artifact, AddOverlayTask task) {
    // A skipped overlay never reaches the task, so it is neither packaged nor extracted.
    OverlaySettings settings = collectSettings(project, artifact);
    if (settings.isSkipped) return;

    task.add(project, artifact, settings);
  }

  private OverlaySettings collectSettings(MavenProject project, MavenArtifact artifact) {
    // Finds the overlays/overlay element matching this dependency; targetPath defaults to "/" and
    // skip counts only when it is exactly "true".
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
    List<Pattern> result = new ArrayList<>();
    String value = findConfigValue(project, path, defaultValue);
    // The global value is a comma-separated list; each part is added as a separate pattern.
    for (String each : StringUtil.split(value, ",")) {
      MavenUtil.collectPattern(each, result);
    }
    return result;
  }

  private static List<Pattern> collectPatterns(Element configElement,
                                               String elementName,
                                               List<Pattern> defaultPatterns) {
    // Falls back to the defaults only when the element is absent; an empty element yields an empty
    // list. Child names are the singular form, so "includes" reads its "include" children.
    Element element = configElement == null ? null : configElement.getChild(elementName);
    if (element == null) return defaultPatterns;

    List<Pattern> result = new ArrayList<>();
    for (Element eachElement : (List<Element>)element.getChildren(StringUtil.unpluralize(elementName))) {
      String value = eachElement.getValue();
      if (value != null) MavenUtil.collectPattern(value, result);
    }
    return result;
  }

  /**
   * Extracts one war overlay into the project's overlays directory. addIfNecessary fills the
   * fields and queues the task, and perform runs it later with the stored state; a new instance is
   * created for each overlay.
   */
  @SuppressWarnings("InnerClassMayBeStatic")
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
      // A war whose file does not exist gets no web root and no extraction.
      if (!artifact.getFile().exists()) return;

      myMavenProject = mavenProject;
      myArtifact = artifact;
      mySettings = settings;

      disableFacetsDetection(facet);

      // The directory name joins group, artifact and version, e.g. org.acme, shop and 1.0 give
      // overlays/org.acme.shop-1.0.
      String overlayName = myArtifact.getGroupId() + "." + myArtifact.getArtifactId() + "-" + myArtifact.getVersion();
      myRelativePath = OVERLAYS_DIR_NAME + "/" + overlayName;
      myOutputDir = new File(makePath(myMavenProject, myRelativePath));

      // The web root is registered even when no extraction is queued, so an up-to-date extracted
      // overlay remains a root.
      addWebRoot(facet, myMavenProject, myRelativePath, mySettings.targetPath);

      if (shouldUpdateOverlay(myOutputDir, mySettings)) {
        postTasks.add(this);
      }
    }

    private void disableFacetsDetection(WebFacet facet) {
      Module module = facet.getModule();
      DetectionExcludesConfiguration excludesConfiguration = DetectionExcludesConfiguration.getInstance(module.getProject());
      // The whole overlays directory is excluded from framework detection, so extracted overlay
      // content is not detected as separate frameworks.
      excludesConfiguration.addExcludedUrl(VfsUtilCore.pathToUrl(makePath(myMavenProject, OVERLAYS_DIR_NAME)), null);
    }

    @Override
    public void perform(Project project,
                        MavenEmbeddersManager embeddersManager,
                        MavenConsole console,
                        MavenProgressIndicator process) throws MavenProcessCanceledException {
      process.setText(MavenExtBundle.message("progress.text.clearing.war.overlay.content.for", myArtifact));
      // The output directory is removed first, so files left from an earlier extraction with other
      // patterns do not remain.
      FileUtil.delete(myOutputDir);

      // Settings are recorded only after a whole extraction, so a failed or cancelled one is retried
      // on the next import.
      FileUtil.delete(makeInfoFile(myOutputDir));
      extractWarContent(project, myOutputDir.toPath(), mySettings, process);

      scheduleFileRefresh();
    }

    private boolean shouldUpdateOverlay(File overlayDir, OverlaySettings settings) {
      // Extraction is needed when the directory or info file is missing, the info file cannot be
      // read, or its content differs from the current timestamp and patterns.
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
     * Old content is deleted before writing. A write failure is only logged, which means the next
     * import sees no matching info file and extracts again.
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
      // The info file sits beside the overlay directory, e.g. overlays/org.acme.shop-1.0.info.
      return new File(overlayDir.getParentFile(), overlayDir.getName() + ".info");
    }

    private String makeInfoFileContent(OverlaySettings settings) {
      // Three lines: the war file's modification time, then the include patterns, then the exclude
      // patterns, so replacing the war or changing patterns triggers re-extraction.
      String timestamp = String.valueOf(myArtifact.getFile().lastModified());
      String includesString = makePatternsString(settings.includes);
      String excludesString = makePatternsString(settings.excludes);
      return timestamp + "\n" + includesString + "\n" + excludesString;
    }

    private String makePatternsString(List<Pattern> patterns) {
      // Duplicates are removed and the rest sorted, so the order of patterns in the configuration
      // does not force re-extraction: ["b", "a", "a"] becomes "a, b".
      Set<String> set = new HashSet<>();
      for (Pattern each : patterns) {
        set.add(each.pattern());
      }
      List<String> list = new ArrayList<>(set);
      Collections.sort(list);
      return StringUtil.join(list, ", ");
    }

    private void extractWarContent(Project project,
                                   Path outputDir,
                                   OverlaySettings settings,
                                   MavenProgressIndicator process) throws MavenProcessCanceledException {
      process.setText(MavenExtBundle.message("progress.text.extracting.war.overlay.content.for", myArtifact));

      // The JarFile is opened only to count entries for progress; the extraction itself reads the
      // same file through Decompressor.Zip.
      try (JarFile jar = new JarFile(myArtifact.getFile())) {
        Files.createDirectories(outputDir);

        int size = jar.size();
        // One-element array used as a mutable counter inside the lambda.
        int[] i = new int[] { 0 };

        new Decompressor.Zip(myArtifact.getFile()).filter(entryName -> {
          // Cancellation is thrown from inside the filter to stop extraction; it is rethrown below
          // as MavenProcessCanceledException, and no settings are saved.
          if (process.isCanceled()) {
            throw new ProcessCanceledException();
          }
          // Directory entries lose their trailing slash before being matched against the patterns.
          String name = StringUtil.trimTrailing(entryName, '/');
          process.setText2(name);
          // Progress counts entries already visited: with 50 entries, the tenth shows 9/50 = 0.18.
          process.setFraction((double)(i[0]++) / size);
          return MavenUtil.isIncluded(name, settings.includes, settings.excludes);
        }).extract(outputDir);
        // Settings are recorded only after extract returns without an exception.
        saveOverlaySettings(outputDir.toFile(), settings);
      }
      catch (ProcessCanceledException e) {
        throw new MavenProcessCanceledException(e);
      }
      catch (IOException e) {
        // I/O errors are reported to the user rather than rethrown, and no settings are written,
        // so the next import retries.
        MavenUtil.showError(project, MavenExtBundle.message("notification.title.cannot.extract.content", myArtifact), e);
      }
    }

    private void scheduleFileRefresh() {
      // The asynchronous refresh is posted to run later on the application thread, so the IDE
      // picks up the extracted files.
      ApplicationManager.getApplication().invokeLater(() -> {
        VirtualFileManager.getInstance().refreshWithoutFileWatcher(true);
      });
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      // Tasks are equal when they refer to the identical Maven project instance and an equal
      // artifact; hashCode combines the same two fields.
      return
        myMavenProject == ((OverlayExtractingTask)o).myMavenProject &&
        myArtifact.equals(((OverlayExtractingTask)o).myArtifact);
    }

    @Override
    public int hashCode() {
      return 31 * myMavenProject.hashCode() + myArtifact.hashCode();
    }
  }
}
