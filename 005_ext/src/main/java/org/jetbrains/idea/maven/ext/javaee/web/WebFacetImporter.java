/*
 * Turns maven-war-plugin configuration into a web facet and its war artifacts. A reimport first
 * rebuilds the facet's web roots and web.xml descriptor from warSourceDirectory, webResources and
 * webXml. It then hands over to the base importer, whose overridable hooks here supply target
 * names, exploded paths, artifact layout, jar names, dependency order and
 * packagingIncludes/packagingExcludes filtering. Dependencies of type war are overlays: they are
 * either packaged as nested artifacts or extracted by OverlayExtractingTask into an overlays
 * folder, with a sibling ".info" file that records what was extracted so unchanged overlays are
 * not unpacked again. RemoveOldOverlaysPostTask is put at the head of the post tasks and deletes
 * overlay folders that are no longer web roots.
 */
package org.jetbrains.idea.maven.ext.javaee.web;

import com.intellij.framework.detection.DetectionExcludesConfiguration;
import com.intellij.javaee.DeploymentDescriptorsConstants;
import com.intellij.javaee.appServers.facet.AppServerWebFacetSettingsService;
import com.intellij.javaee.artifact.JavaeeArtifactUtil;
import com.intellij.javaee.facet.JavaeeFacetEx;
import com.intellij.javaee.facet.JavaeeFacetType;
import com.intellij.javaee.web.WebRoot;
import com.intellij.javaee.web.artifact.WebArtifactUtil;
import com.intellij.javaee.web.facet.WebFacet;
import com.intellij.javaee.web.facet.WebFacetConfiguration;
import com.intellij.javaee.web.facet.WebFacetEx;
import com.intellij.javaee.web.facet.WebFacetType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.externalSystem.project.PackagingModel;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.packaging.artifacts.Artifact;
import com.intellij.packaging.artifacts.ArtifactPointer;
import com.intellij.packaging.artifacts.ArtifactPointerManager;
import com.intellij.packaging.artifacts.ArtifactType;
import com.intellij.packaging.artifacts.ModifiableArtifact;
import com.intellij.packaging.artifacts.ModifiableArtifactModel;
import com.intellij.packaging.elements.CompositePackagingElement;
import com.intellij.packaging.elements.PackagingElementFactory;
import com.intellij.packaging.impl.artifacts.ArtifactUtil;
import com.intellij.packaging.impl.elements.ArtifactPackagingElement;
import com.intellij.packaging.impl.elements.ProductionModuleOutputPackagingElement;
import com.intellij.util.UriUtil;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.io.Decompressor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
import org.jetbrains.idea.maven.ext.javaee.JavaeeFacetImporterBase;
import org.jetbrains.idea.maven.ext.javaee.JavaeeFacetLibraryWrapper;
import org.jetbrains.idea.maven.ext.javaee.JavaeePostTask;
import org.jetbrains.idea.maven.ext.javaee.LibraryHelper;
import org.jetbrains.idea.maven.ext.javaee.ModuleFacetHelper;
import org.jetbrains.idea.maven.ext.javaee.OutputFileNameMappingResolver;
import org.jetbrains.idea.maven.model.MavenArtifact;
import org.jetbrains.idea.maven.project.MavenConsole;
import org.jetbrains.idea.maven.project.MavenEmbeddersManager;
import org.jetbrains.idea.maven.project.MavenProject;
import org.jetbrains.idea.maven.project.MavenProjectsProcessorTask;
import org.jetbrains.idea.maven.project.MavenProjectsTree;
import org.jetbrains.idea.maven.utils.MavenJDOMUtil;
import org.jetbrains.idea.maven.utils.MavenLog;
import org.jetbrains.idea.maven.utils.MavenProcessCanceledException;
import org.jetbrains.idea.maven.utils.MavenProgressIndicator;
import org.jetbrains.idea.maven.utils.MavenUtil;
import org.jetbrains.jps.maven.compiler.MavenPatternFileFilter;

/**
 * Importer bound to the war packaging of maven-war-plugin; most of its hooks read that plugin's
 * configuration through findConfigValue and getConfig.
 */
class WebFacetImporter extends JavaeeFacetImporterBase<WebFacet, WebFacetConfiguration, WebFacetType> {
  @NonNls private static final String WAR_PACKAGING = "war";
  /**
   * Placeholder templates passed to OutputFileNameMappingResolver when the project sets no
   * outputFileNameMapping; the second one is chosen for dependencies that have a non-blank
   * classifier.
   */
  private static final String DEFAULT_FILE_NAME_MAPPING = "@{artifactId}@-@{version}@.@{extension}@";
  private static final String DEFAULT_FILE_NAME_MAPPING_CLASSIFIER = "@{artifactId}@-@{version}@-@{classifier}@.@{extension}@";

  WebFacetImporter() {
    super("org.apache.maven.plugins", "maven-war-plugin", WAR_PACKAGING, WebFacetType.getInstance());
  }

  @Override
  protected String getTargetName(MavenProject p) {
    // warName falls back to the base target name. For example, warName "shop" with classifier
    // "dev" gives "shop-dev", and a missing or empty classifier leaves "shop".
    String warName = findConfigValue(p, "warName", super.getTargetName(p));
    String classifier = findConfigValue(p, "classifier");

    return StringUtil.isEmpty(classifier) ? warName : warName + "-" + classifier;
  }

  @Override
  protected String getExplodedPath(MavenProject p) {
    String result = findConfigValue(p, "webappDirectory");
    // An explicit webappDirectory is resolved against the project by makePath; otherwise the
    // exploded war goes to <buildDirectory>/<finalName>.
    return result == null ? makePath(p, p.getBuildDirectory(), p.getFinalName()) : makePath(p, result);
  }

  @Override
  protected void reimportJavaeeFacet(@NotNull final Project project,
                                     @NotNull String moduleName,
                                     String @NotNull [] sourceRoots,
                                     @NotNull final LibraryHelper libraryHelper,
                                     @NotNull final ModuleFacetHelper moduleFacetHelper,
                                     @NotNull final PackagingModel packagingModel,
                                     @NotNull final JavaeeFacetEx facet,
                                     @NotNull String facetName,
                                     @NotNull MavenProjectsTree mavenTree,
                                     @NotNull MavenProject mavenProject,
                                     @NotNull Map<MavenProject, String> mavenProjectToModuleName,
                                     @NotNull List<MavenProjectsProcessorTask> postTasks) {

    // The facet type given to the constructor is the web facet type, so the facet passed in here
    // is expected to be a web facet.
    WebFacetEx webFacet = (WebFacetEx)facet;

    // will be properly updated in super.reimportJavaeeFacet and processed by OverlayExtractingTask
    reimportWebRoots(webFacet, mavenProject);
    // Runs after the roots are reset, so overlay roots that the dependency hooks add later (see
    // reimportCustomDependencyPackaging) land on the fresh list and are not wiped.
    super.reimportJavaeeFacet(project, moduleName, sourceRoots, libraryHelper, moduleFacetHelper, packagingModel, facet, facetName, mavenTree,
                              mavenProject, mavenProjectToModuleName, postTasks);

    AppServerWebFacetSettingsService appServerSettingsService = AppServerWebFacetSettingsService.getInstance();
    // The app-server settings service can be absent, in which case no extra artifact settings are
    // set up.
    if(appServerSettingsService != null) {
      ModifiableArtifactModel artifactModel = packagingModel.getModifiableArtifactModel();
      appServerSettingsService.setupAdditionalSettings(project, "Maven", artifactModel);
    }

    // Built after super has run, so its snapshot of web roots already includes this import's
    // overlay folders; index 0 makes it run before the extraction tasks queued during super.
    postTasks.add(0, new RemoveOldOverlaysPostTask(mavenProject, webFacet));
  }

  /**
   * Deletes overlay folders left over from earlier imports. It compares each subfolder of overlays
   * with the web-root paths captured at construction, and deletes only folders that have a
   * matching ".info" file.
   */
  private class RemoveOldOverlaysPostTask implements MavenProjectsProcessorTask, JavaeePostTask {
    private final MavenProject mavenProject;
    private final Set<String> currentRoots;

    RemoveOldOverlaysPostTask(@NotNull MavenProject mavenProject, WebFacetEx facet) {
      // Holds web-root paths in '/' form so they can be matched against the overlays subfolder
      // paths in perform.
      currentRoots = CollectionFactory.createFilePathSet();
      this.mavenProject = mavenProject;

      for (WebRoot each : facet.getWebRoots()) {
        VirtualFile file = each.getFile();
        // Only roots that resolve to a VirtualFile are recorded; only those count as current when
        // folders are compared.
        if (file == null) continue;

        // Normalised to '/' separators because perform normalises each subfolder path the same way
        // before the lookup.
        currentRoots.add(FileUtil.toSystemIndependentName(file.getPath()));
      }
    }

    public void perform(Project project,
                        MavenEmbeddersManager embeddersManager,
                        MavenConsole console,
                        MavenProgressIndicator indicator) {
      // Entry point of the processor-task interface; it forwards to the JavaeePostTask variant and
      // ignores the embedder and console.
      perform(project,indicator);
    }

    @Override
    public void perform(@NotNull Project project, @NotNull MavenProgressIndicator mavenProgressIndicator) {
      File overlaysDir = new File(makePath(mavenProject, "overlays"));

      File[] existingSubdirs = overlaysDir.listFiles();
      // listFiles returns null when the overlays folder doesn't exist, so there is nothing to
      // clean.
      if (existingSubdirs == null) return;

      for (File eachSubdir : existingSubdirs) {
        // A folder that is still a web root of the facet belongs to a current overlay and is kept.
        if (currentRoots.contains(FileUtil.toSystemIndependentName(eachSubdir.getPath()))) continue;

        // The listing also holds the ".info" files themselves; for "x.info" this looks up
        // "x.info.info", which doesn't exist, so those files are only removed together with their
        // folder.
        File infoFile = makeOverlayInfoFile(eachSubdir);

        if (infoFile.exists()) {
          // make sure its an overlay dir
          FileUtil.delete(eachSubdir);
          FileUtil.delete(infoFile);
        }
      }
    }
  }

  /**
   * Rebuilds the war artifact root: it keeps only this module's production output, makes sure that
   * output is present under the facet type's default directory, then adds the manifest and the
   * facet resources.
   */
  @Override
  protected void prepareRootElement(Project project,
                                    String moduleName,
                                    String facetName,
                                    MavenProject mavenProject,
                                    CompositePackagingElement<?> rootElement) {

    // everything except this module's production output is removed
    ArtifactUtil.removeChildrenRecursively(rootElement,
                                           element -> !(element instanceof ProductionModuleOutputPackagingElement)
                                                      || !moduleName.equals(((ProductionModuleOutputPackagingElement)element).getModuleName()));

    // An empty root after the filter means the module's production output was not there and has to
    // be created.
    boolean addModule = rootElement.getChildren().isEmpty();

    PackagingElementFactory factory = PackagingElementFactory.getInstance();
    if (addModule) {
      // The directory comes from the web facet type's default URI; getOrCreateDirectory and
      // addOrFindChild reuse existing nodes, so repeated imports don't add duplicates.
      factory.getOrCreateDirectory(rootElement, ((WebFacetType)myFacetType).getDefaultUriForDirectory())
        .addOrFindChild(factory.createModuleOutput(moduleName, project));
    }
    else if (rootElement.getChildren().size() > 1) {
      // Production output of this module was the only kind of child kept by the filter above, so a
      // non-empty root already holds it; a second kept child at index 1 moves one place up, and a
      // single kept child stays where it is.
      rootElement.moveChild(1, -1);
    }

    // The manifest is prepared before the facet resources element is added; addOrFindChild keeps a
    // single resources element across reimports.
    prepareArtifactManifest(rootElement, mavenProject);
    rootElement.addOrFindChild(JavaeeArtifactUtil.getInstance().createFacetResourcesElement(project, moduleName, myFacetType, facetName));
  }

  @Override
  protected ArtifactType getArtifactType(boolean exploded) {
    // The exploded flag selects between the exploded-war and packed-war artifact types.
    return exploded ? WebArtifactUtil.getInstance().getExplodedWarArtifactType() : WebArtifactUtil.getInstance().getWarArtifactType();
  }

  /**
   * Clears every web root, sets the web.xml descriptor, adds each webResources directory in
   * declared order, and adds the war source directory last at "/". Because addWebRoot skips URLs
   * already present, a resource directory that is the same as the war source keeps the resource's
   * targetPath.
   */
  private void reimportWebRoots(WebFacetEx facet, MavenProject mavenProject) {
    facet.removeAllWebRoots();
    String webSourceDir = getWebRootPath(mavenProject);

    String xmlFile = findConfigValue(mavenProject, "webXml");

    if (xmlFile != null) {
      // An explicit webXml path is resolved relative to the project.
      xmlFile = makePath(mavenProject, xmlFile);
    }
    else {
      // By default the descriptor sits inside the war source directory, e.g.
      // "src/main/webapp/WEB-INF/web.xml".
      xmlFile = makePath(mavenProject, webSourceDir, "WEB-INF/web.xml");
    }

    setDescriptor(facet, DeploymentDescriptorsConstants.WEB_XML_META_DATA, xmlFile);

    // Each webResources/resource entry without a directory is ignored; a missing targetPath maps
    // the directory to the root "/".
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
    // Falls back to the standard Maven webapp folder when warSourceDirectory isn't configured.
    return findConfigValue(mavenProject, "warSourceDirectory", "src/main/webapp");
  }

  @Override
  @NotNull
  protected String getDescriptorsDirectoryPath(MavenProject mavenProject) {
    // Deployment descriptors are looked up in the same folder as the war source directory.
    String direcotry = getWebRootPath(mavenProject);
    return direcotry;
  }

  private void addWebRoot(WebFacetEx facet, MavenProject mavenProject, String rootDir) {
    addWebRoot(facet, mavenProject, rootDir, "/");
  }

  private void addWebRoot(WebFacetEx facet, MavenProject mavenProject, String rootDir, String targetPath) {
    // Converted to a VFS URL so that it compares directly with WebRoot.getDirectoryUrl values.
    String url = VfsUtilCore.pathToUrl(makePath(mavenProject, rootDir));

    // Prevents the same directory from being added twice, whether it comes from webResources, the
    // war source or an overlay.
    if (!getExistingWebRootUrls(facet).contains(url)) {
      facet.addWebRootNoFire(url, targetPath);
    }
  }

  /**
   * Collects the directory URLs of the current web roots; it is rebuilt on every call, so roots
   * added a moment earlier are seen.
   */
  private static List<String> getExistingWebRootUrls(WebFacetEx facet) {
    List<String> result = new ArrayList<>();
    for (WebRoot each : facet.getWebRoots()) {
      result.add(each.getDirectoryUrl());
    }
    return result;
  }

  /**
   * Puts dependencies that match an overlays/overlay entry first, in the order the entries are
   * declared, and leaves the rest after them in their original order. For example, deps [a, b, c]
   * with overlays listing c then a become [c, a, b].
   */
  @Override
  protected List<MavenArtifact> getOrderedDependenciesToPackage(MavenProject mavenProject) {
    final List<MavenArtifact> deps = super.getOrderedDependenciesToPackage(mavenProject);
    final List<ArtifactConfig> confs = getArtifactConfigs(mavenProject, "overlays", "overlay");
    final List<MavenArtifact> original = new ArrayList<>(deps);

    Comparator<MavenArtifact> comparator = (o1, o2) -> {
      ArtifactConfig c1 = findConfigElementForArtifact(o1, confs);
      ArtifactConfig c2 = findConfigElementForArtifact(o2, confs);

      // A dependency whose matched config is not in confs gets index -1 and counts as
      // unconfigured.
      int index1 = confs.indexOf(c1);
      int index2 = confs.indexOf(c2);

      if (index1 == -1 && index2 == -1) {
        // The positions come from a copy made before the sort, as deps changes while it is sorted.
        return original.indexOf(o1) - original.indexOf(o2);
      }
      else if (index1 == -1) {
        // Unconfigured artifacts sort after configured ones.
        return 1;
      }
      else if (index2 == -1) {
        return -1;
      }
      else {
        // Both are non-negative list indices, so the difference cannot overflow.
        return index1 - index2;
      }
    };
    deps.sort(comparator);
    return deps;
  }

  @NotNull
  @Override
  protected String getJarFileNameForModule(MavenProject mavenProject, MavenArtifact depArtifact, MavenProject depProject, boolean withConflict) {
    // A project-wide outputFileNameMapping wins; otherwise the default template is picked by
    // whether the dependency has a classifier.
    String m = findConfigValue(mavenProject, "outputFileNameMapping");
    if (m == null) {
      if (StringUtil.isEmptyOrSpaces(depArtifact.getClassifier())) {
        m = DEFAULT_FILE_NAME_MAPPING;
      } else {
        m = DEFAULT_FILE_NAME_MAPPING_CLASSIFIER;
      }
    }
    // On a name conflict the groupId is prefixed unless the template already uses it, e.g.
    // "@{groupId}@-@{artifactId}@-@{version}@.@{extension}@".
    if (withConflict && !m.contains("@{groupId}@")) {
      m = "@{groupId}@-" + m;
    }
    String s = OutputFileNameMappingResolver.resolveOutputFileNameMapping(m, depArtifact);

    return s;
  }

  @NotNull
  @Override
  protected String getJarFileNameForLibrary(MavenProject mavenProject,
                                                  MavenArtifact mavenArtifact,
                                                  boolean withConflict) {
    String m = findConfigValue(mavenProject, "outputFileNameMapping");
    if (m == null) {
      // Without a custom mapping, library jar names come from the base importer, while the module
      // branch above always uses a template.
      String jarFileNameForLibrary = super.getJarFileNameForLibrary(mavenProject, mavenArtifact, withConflict);
      return jarFileNameForLibrary;
    }
    if (withConflict && !m.contains("@{groupId}@")) {
      m = "@{groupId}@-" + m;
    }
    String s = OutputFileNameMappingResolver.resolveOutputFileNameMapping(m, mavenArtifact);

    return s;
  }

  @Override
  protected boolean addFacetDependency(Project project,
                                       ModifiableArtifactModel artifactModel,
                                       final MavenProject mavenProject,
                                       final ModifiableArtifact artifact,
                                       @NotNull final String depModuleName,
                                       ModuleFacetHelper moduleFacetHelper,
                                       MavenArtifact depArtifact,
                                       @NotNull String jarFileName) {
    // Only war-typed dependencies (overlays) are handled here; true is returned for them even when
    // the overlay is skipped and nothing is added.
    if (!isOverlay(depArtifact)) return false;

    addOverlay(mavenProject, depArtifact, (mavenProject1, depArtifact1, settings) -> {
      // The pointer names the dependency module's war artifact by the name
      // MavenUtil.getArtifactName builds; the nested artifact is placed under the overlay's
      // targetPath.
      ArtifactPointer pointer = ArtifactPointerManager.getInstance(project)
        .createPointer(MavenUtil.getArtifactName(myPackaging, depModuleName, true));

      PackagingElementFactory.getInstance()
        .getOrCreateDirectory(artifact.getRootElement(), settings.targetPath)
        .addOrFindChild(new ArtifactPackagingElement(project, pointer));
    });
    return true;
  }

  @Override
  protected void addModuleDependency(Project project,
                                     PackagingModel packagingModel,
                                     MavenProject mavenProject,
                                     ModifiableArtifact artifact,
                                     @NotNull String depModuleName,
                                     final MavenArtifact depArtifact,
                                     @NotNull String jarFileName) {
    // an EJB client dependency is packaged from the matching EJB client artifact
    ModifiableArtifactModel artifactModel = packagingModel.getModifiableArtifactModel();
    // When no EJB client artifact exists for the module, nothing is packaged for this dependency.
    if ("client".equals(depArtifact.getClassifier())) {
      Artifact artifactDep = findEjbClientArtifactDependency(artifactModel, depModuleName);
      if (artifactDep != null) {
        PackagingElementFactory factory = PackagingElementFactory.getInstance();
        String relativePath = getDependencyPackagingUrl() + "/" + jarFileName;
        // The archive path "<dependency packaging url>/<jarFileName>" is checked against
        // packagingIncludes/packagingExcludes before the archive is created.
        if (isPackagingExcluded(mavenProject, relativePath)) return;
        CompositePackagingElement<?> parent = factory.getOrCreateArchive(artifact.getRootElement(), relativePath);
        parent.addOrFindChild(factory.createArtifactElement(artifactDep.getName(), project));
      }
    } else {
      super.addModuleDependency(project, packagingModel, mavenProject, artifact, depModuleName, depArtifact, jarFileName);
    }
  }

  @Override
  protected void doAddModuleDependency(Project project,
                                       PackagingModel packagingModel,
                                       MavenProject mavenProject,
                                       ModifiableArtifact artifact,
                                       @NotNull String depModuleName,
                                       MavenArtifact depArtifact,
                                       String jarFileName,
                                       String relativeOutputPath) {
    // Module outputs excluded by the war plugin's packaging patterns are left out of the artifact.
    if (!isPackagingExcluded(mavenProject, relativeOutputPath, jarFileName)) {
      super.doAddModuleDependency(project, packagingModel, mavenProject, artifact, depModuleName, depArtifact, jarFileName, relativeOutputPath);
    }
  }

  @Override
  protected void doAddLibraryDependency(PackagingModel packagingModel,
                                  MavenProject mavenProject,
                                  ModifiableArtifact artifact,
                                  JavaeeFacetLibraryWrapper library,
                                  String[] libraryUrls,
                                  String relativeOutputPath,
                                  String jarFileName) {
    // Same pattern filter as for modules, applied to library jars.
    if (!isPackagingExcluded(mavenProject, relativeOutputPath, jarFileName)) {
      super.doAddLibraryDependency(packagingModel, mavenProject, artifact, library, libraryUrls, relativeOutputPath, jarFileName);
    }
  }

  /**
   * Matches a path inside the war against packagingIncludes/packagingExcludes. Without plugin
   * configuration nothing is excluded. The leading '/' is trimmed and separators are made
   * system-dependent before matching, e.g. "/WEB-INF/lib/a.jar" becomes "WEB-INF/lib/a.jar".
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
    // Joins through File and converts back to '/', e.g. "WEB-INF/lib" and "a.jar" give
    // "WEB-INF/lib/a.jar".
    String relativePath = FileUtil.toSystemIndependentName(new File(relativeOutputPath, jarFileName).getPath());
    return isPackagingExcluded(mavenProject, relativePath);
  }

  @Override
  protected boolean reimportCustomDependencyPackaging(final Project project,
                                                      final MavenProject mavenProject,
                                                      final JavaeeFacetEx facet,
                                                      final MavenArtifact depArtifact,
                                                      final List<MavenProjectsProcessorTask> postTasks) {
    // War overlays are extracted instead of packaged the usual way; returning true marks the
    // dependency as handled here.
    if (!isOverlay(depArtifact)) return false;

    // The callback gets the same project and artifact, plus settings, and runs only when the
    // overlay isn't skipped.
    addOverlay(mavenProject, depArtifact, (mavenProject1, depArtifact1, settings) -> new OverlayExtractingTask()
      .addIfNecessary(project, mavenProject1, (WebFacetEx)facet, depArtifact1, settings, postTasks));

    return true;
  }

  /**
   * Overlay detection relies only on the dependency type being "war".
   */
  private static boolean isOverlay(MavenArtifact depArtifact) {
    return WAR_PACKAGING.equals(depArtifact.getType());
  }


  @Override
  protected boolean isLinkViaManifest(MavenProject project) {
    // Dependencies are linked through the manifest only when archive.manifest.addClasspath is
    // "true".
    return getManifestClasspathPrefix(project) != null;
  }

  @Override
  public String getManifestClasspathPrefix(MavenProject project) {
    String addClasspath = findConfigValue(project, "archive.manifest.addClasspath");
    if (!"true".equals(addClasspath)) return null;
    // The prefix defaults to "/" when addClasspath is on but classpathPrefix is unset.
    return findConfigValue(project, "archive.manifest.classpathPrefix", "/");
  }

  private void addOverlay(MavenProject project, MavenArtifact artifact, AddOverlayTask task) {
    OverlaySettings settings = collectSettings(project, artifact);

    // An overlay entry with skip=true leaves the dependency out entirely, both from packaging and
    // from extraction.
    if (settings.isSkipped) return;

    task.add(project, artifact, settings);
  }

  private OverlaySettings collectSettings(MavenProject project, MavenArtifact artifact) {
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
    for (String each : StringUtil.split(value, ",")) {
      MavenUtil.collectPattern(each, result);
    }
    return result;
  }

  private static List<Pattern> collectPatterns(Element configElement, String elementName, List<Pattern> defaultPatterns) {
    Element element = configElement == null ? null : configElement.getChild(elementName);
    // No entry or no <includes>/<excludes> element means the defaults apply; an element that is
    // present but empty gives an empty list instead.
    if (element == null) return defaultPatterns;

    List<Pattern> result = new ArrayList<>();
    // Child names come from unpluralizing the container name, so <includes> is read as <include>
    // children and <excludes> as <exclude> children.
    for (Element eachElement : element.getChildren(StringUtil.unpluralize(elementName))) {
      String value = eachElement.getValue();
      if (value != null) {
        MavenUtil.collectPattern(value, result);
      }
    }
    return result;
  }

  /**
   * Extracts one war overlay into overlays/<group>.<artifact>-<version>. addIfNecessary fills the
   * fields and queues the task only when the recorded settings are stale; perform wipes the
   * folder, re-extracts it and writes the info file.
   */
  private class OverlayExtractingTask implements MavenProjectsProcessorTask, JavaeePostTask {
    private static final String OVERLAYS_DIR_NAME = "overlays";

    private MavenProject myMavenProject;
    private MavenArtifact myArtifact;
    private String myRelativePath;

    private OverlaySettings mySettings;

    private File myOutputDir;

    public void addIfNecessary(Project project,
                               MavenProject mavenProject,
                               WebFacetEx facet,
                               MavenArtifact artifact,
                               OverlaySettings settings,
                               List<MavenProjectsProcessorTask> postTasks) {
      // A war file that doesn't exist on disk gets neither a web root nor an extraction task.
      if (!artifact.getFile().exists()) return;

      myMavenProject = mavenProject;
      myArtifact = artifact;
      mySettings = settings;

      // keep framework detection out of the extracted overlays folder
      disableFacetsDetection(project);

      // For example, group "com.acme", artifact "base", version "1.0" give
      // "overlays/com.acme.base-1.0".
      String overlayName = myArtifact.getGroupId() + "." + myArtifact.getArtifactId() + "-" + myArtifact.getVersion();
      myRelativePath = OVERLAYS_DIR_NAME + "/" + overlayName;
      myOutputDir = new File(makePath(myMavenProject, myRelativePath));

      // The web root is added on every import, even when no extraction is needed, so
      // RemoveOldOverlaysPostTask sees the folder as current and keeps it.
      addWebRoot(facet, myMavenProject, myRelativePath, mySettings.targetPath);

      // Extraction is queued only when the folder or its info file is missing or the recorded
      // settings differ.
      if (shouldUpdateOverlay(myOutputDir, mySettings)) {
        postTasks.add(this);
      }
    }

    private void disableFacetsDetection(Project project) {
      DetectionExcludesConfiguration excludesConfiguration = DetectionExcludesConfiguration.getInstance(project);
      // The whole overlays folder is excluded, not just this overlay's subfolder.
      excludesConfiguration.addExcludedUrl(VfsUtilCore.pathToUrl(makePath(myMavenProject, OVERLAYS_DIR_NAME)), null);
    }

    public void perform(Project project, MavenEmbeddersManager embeddersManager, MavenConsole console, MavenProgressIndicator process)
      throws MavenProcessCanceledException {
      perform(project,process);
    }

    @Override
    public void perform(Project project, MavenProgressIndicator process) throws MavenProcessCanceledException {
      process.setText(MavenExtBundle.message("progress.text.clearing.war.overlay.content.for", myArtifact));
      FileUtil.delete(myOutputDir);
      // The info file is written only after a whole extraction, so one that fails or is cancelled
      // is redone on the next import.
      FileUtil.delete(makeOverlayInfoFile(myOutputDir));
      extractWarContent(project, myOutputDir.toPath(), mySettings, process);
      // The refresh comes after extraction so the IDE's virtual file system picks up the new
      // files.
      scheduleFileRefresh();
    }

    private boolean shouldUpdateOverlay(File overlayDir, OverlaySettings settings) {
      // A missing folder always triggers extraction.
      if (!overlayDir.exists()) return true;

      File infoFile = makeOverlayInfoFile(overlayDir);

      if (!infoFile.exists()) return true;

      try {
        // Any change to the war file's modification time or to the include or exclude patterns
        // makes the texts differ; a read failure also forces re-extraction.
        String expectedContent = makeInfoFileContent(settings);
        String actualContent = FileUtil.loadFile(infoFile);
        return !expectedContent.equals(actualContent);
      }
      catch (IOException e) {
        return true;
      }
    }

    /**
     * Replaces the info file; a write failure is only logged, and the overlay is then re-extracted
     * on the next import.
     */
    private void saveOverlaySettings(File overlayDir, OverlaySettings settings) {
      File file = makeOverlayInfoFile(overlayDir);
      String content = makeInfoFileContent(settings);

      try {
        FileUtil.delete(file);
        FileUtil.writeToFile(file, content.getBytes(StandardCharsets.UTF_8));
      }
      catch (IOException e) {
        MavenLog.LOG.info(e);
      }
    }

    private String makeInfoFileContent(OverlaySettings settings) {
      // Three lines: the war file's modification time, the sorted include patterns, then the
      // sorted exclude patterns.
      String timestamp = String.valueOf(myArtifact.getFile().lastModified());
      String includesString = makePatternsString(settings.includes);
      String excludesString = makePatternsString(settings.excludes);
      return timestamp + "\n" + includesString + "\n" + excludesString;
    }

    private static String makePatternsString(List<Pattern> patterns) {
      // Duplicates are dropped and the rest sorted, so repeated or reordered patterns don't change
      // the text and don't trigger extraction.
      Set<String> set = new HashSet<>();
      for (Pattern each : patterns) {
        set.add(each.pattern());
      }
      List<String> list = new ArrayList<>(set);
      Collections.sort(list); // sorted list is used for proper string comparison
      return StringUtil.join(list, ", ");
    }

    private void extractWarContent(Project project, Path outputDir, OverlaySettings settings, MavenProgressIndicator process)
      throws MavenProcessCanceledException {

      process.setText(MavenExtBundle.message("progress.text.extracting.war.overlay.content.for", myArtifact));

      // The JarFile is opened only to count entries for progress; Decompressor reads the archive
      // on its own.
      try (JarFile jar = new JarFile(myArtifact.getFile())){
        Files.createDirectories(outputDir);
        int size = jar.size();
        // One-element array so the filter lambda can update the counter.
        int[] processed = new int[1];
        new Decompressor.Zip(myArtifact.getFile())
          .filter(entryName -> {
            if (process.isCanceled()) {
              // can not be converted to MavenProcessCanceledException
              throw new ProcessCanceledException();
            }

            String name = UriUtil.trimTrailingSlashes(entryName);

            process.setText2(name);

            // The fraction grows from 0 towards 1 over all the archive's entries, directories
            // included.
            process.setFraction((double)(processed[0]++) / size);

            // Directory entries lose their trailing slash before they are matched against the
            // overlay's patterns.
            return MavenUtil.isIncluded(name, settings.includes, settings.excludes);
          })
          .extract(outputDir);
        // Written only after extraction succeeds, which is what makes shouldUpdateOverlay pick up
        // interrupted runs.
        saveOverlaySettings(outputDir.toFile(), settings);
      }
      catch (ProcessCanceledException e) {
        // The ProcessCanceledException thrown from the filter is turned into the Maven
        // cancellation exception here.
        throw new MavenProcessCanceledException(e);
      }
      catch (IOException e) {
        // I/O errors are reported to the user and not rethrown; no info file is written.
        MavenUtil.showError(project, MavenExtBundle.message("notification.title.cannot.extract.content", myArtifact), e);
      }
    }

    private static void scheduleFileRefresh() {
      // Runs later on the application thread; the refresh itself is asynchronous.
      ApplicationManager.getApplication().invokeLater(() -> {
        VirtualFileManager.getInstance().refreshWithoutFileWatcher(true);
      });
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      // Two tasks are equal when they are for the same MavenProject instance and an equal
      // artifact; hashCode uses the same two fields.
      return myMavenProject == ((OverlayExtractingTask)o).myMavenProject && myArtifact.equals(((OverlayExtractingTask)o).myArtifact);
    }

    @Override
    public int hashCode() {
      return 31 * myMavenProject.hashCode() + myArtifact.hashCode();
    }
  }

  /**
   * Per-overlay settings built by collectSettings: the target folder in the war, the skip flag,
   * and the compiled include and exclude patterns.
   */
  private static class OverlaySettings {
    String targetPath;
    boolean isSkipped;
    List<Pattern> includes;
    List<Pattern> excludes;
  }

  private static File makeOverlayInfoFile(File overlayDir) {
    // The info file sits next to the folder, e.g. "overlays/x" maps to "overlays/x.info".
    return new File(overlayDir.getParentFile(), overlayDir.getName() + ".info");
  }

  /**
   * Callback run by addOverlay with the resolved settings of an overlay that isn't skipped.
   */
  private interface AddOverlayTask {
    void add(MavenProject project, MavenArtifact artifact, OverlaySettings settings);
  }
}
