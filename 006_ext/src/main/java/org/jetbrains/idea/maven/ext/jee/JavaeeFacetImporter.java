/*
 * Imports Maven projects of one packaging into Java EE facets, keeping a packed and an exploded
 * artifact per module in step with the Maven model. preProcess creates both artifacts by name, or
 * recreates them if their type is wrong. reimportFacet then sets their output paths and makes the
 * packed artifact's root hold only a reference to the exploded one. It then rebuilds the exploded
 * layout from the project's exportable dependencies. Each dependency becomes an archive wrapping a
 * sibling module's output or the elements of a matching library, placed under a directory built
 * from the facet type's default jar URI and optionally listed in the manifest classpath.
 * Subclasses change the result through protected hooks, many of which do nothing or return a fixed
 * value here.
 */
package org.jetbrains.idea.maven.ext.jee;

import com.intellij.facet.ModifiableFacetModel;
import com.intellij.javaee.artifact.JavaeeArtifactUtil;
import com.intellij.javaee.facet.JavaeeFacet;
import com.intellij.javaee.facet.JavaeeFacetConfiguration;
import com.intellij.javaee.facet.JavaeeFacetType;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.packaging.artifacts.Artifact;
import com.intellij.packaging.artifacts.ArtifactType;
import com.intellij.packaging.artifacts.ModifiableArtifact;
import com.intellij.packaging.artifacts.ModifiableArtifactModel;
import com.intellij.packaging.elements.CompositePackagingElement;
import com.intellij.packaging.elements.PackagingElement;
import com.intellij.packaging.elements.PackagingElementFactory;
import com.intellij.packaging.impl.artifacts.ArtifactUtil;
import com.intellij.packaging.impl.elements.ArchivePackagingElement;
import com.intellij.packaging.impl.elements.ManifestFileUtil;
import com.intellij.packaging.ui.ManifestFileConfiguration;
import com.intellij.util.PathUtil;
import com.intellij.util.SmartList;
import com.intellij.util.descriptors.ConfigFileMetaData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.idea.maven.importing.ArtifactExternalDependenciesImporter;
import org.jetbrains.idea.maven.importing.FacetImporter;
import org.jetbrains.idea.maven.importing.MavenModifiableModelsProvider;
import org.jetbrains.idea.maven.importing.MavenRootModelAdapter;
import org.jetbrains.idea.maven.model.MavenArtifact;
import org.jetbrains.idea.maven.project.MavenProject;
import org.jetbrains.idea.maven.project.MavenProjectChanges;
import org.jetbrains.idea.maven.project.MavenProjectsProcessorTask;
import org.jetbrains.idea.maven.project.MavenProjectsTree;
import org.jetbrains.idea.maven.project.SupportedRequestType;
import org.jetbrains.idea.maven.utils.MavenJDOMUtil;

/**
 * Base importer for Java EE facets. For each module whose Maven packaging matches, it keeps two
 * artifacts, a packed one and an exploded one, and fills the exploded one from the project's
 * dependencies.
 */
public abstract class JavaeeFacetImporter<FACET_TYPE extends JavaeeFacet,
    FACET_CONFIG_TYPE extends JavaeeFacetConfiguration,
    FACET_TYPE_TYPE extends JavaeeFacetType<FACET_TYPE, FACET_CONFIG_TYPE>>
  extends FacetImporter<FACET_TYPE, FACET_CONFIG_TYPE, FACET_TYPE_TYPE> {
  /**
   * Maven packaging this importer handles; it is matched against projects ignoring case and also
   * forms the middle part of both artifact names.
   */
  private final String myPackaging;

  public JavaeeFacetImporter(final String pluginGroupID,
                             final String pluginArtifactID,
                             final String packaging,
                             FACET_TYPE_TYPE facetType,
                             final String defaultFacetName) {
    super(pluginGroupID, pluginArtifactID, facetType, defaultFacetName);
    myPackaging = packaging;
  }

  public boolean isApplicable(final MavenProject mavenProject) {
    // Case is ignored, so a project packaged as "WAR" matches "war"; a null project packaging
    // gives false rather than an exception.
    return myPackaging.equalsIgnoreCase(mavenProject.getPackaging());
  }

  public void getSupportedPackagings(final Collection<String> result) {
    result.add(myPackaging);
  }

  public void getSupportedDependencyTypes(final Collection<String> result, final SupportedRequestType type) {
    // The same fixed set is reported for every request type, since the type argument is not
    // consulted.
    Collections.addAll(result, "ejb", "ejb-client", "war", "ear", "sar");
  }

  @Override
  protected void setupFacet(final FACET_TYPE facet, MavenProject mavenProject) {
    setupJavaeeFacet(facet, mavenProject);
  }

  @Override
  public void preProcess(Module module,
                         MavenProject mavenProject,
                         MavenProjectChanges changes,
                         MavenModifiableModelsProvider modifiableModelsProvider) {
    super.preProcess(module, mavenProject, changes, modifiableModelsProvider);
    // Both artifacts must exist before reimportFacet runs, because findArtifact there hands
    // whatever lookup returns straight to getOrCreateModifiableArtifact.
    ensureArtifactExists(modifiableModelsProvider, module, false);
    ensureArtifactExists(modifiableModelsProvider, module, true);
  }

  protected String getExplodedPath(MavenProject mavenProject) {
    // An empty extension asks for the target file path without a suffix, which serves as the
    // exploded artifact's output directory.
    return getTargetFilePath(mavenProject, "");
  }

  protected abstract void setupJavaeeFacet(final FACET_TYPE facet, MavenProject mavenProject);

  @Override
  protected void reimportFacet(MavenModifiableModelsProvider modelsProvider,
                               Module module,
                               MavenRootModelAdapter rootModel,
                               FACET_TYPE facet,
                               MavenProjectsTree mavenModel,
                               MavenProject mavenProject,
                               MavenProjectChanges changes,
                               Map<MavenProject, String> mavenProjectToModuleName,
                               List<MavenProjectsProcessorTask> postTasks) {
    // The exploded artifact is configured first because the archive artifact's root is rebuilt to
    // hold only a reference to it.
    final ModifiableArtifact artifact = findArtifact(modelsProvider, module, true);
    configureArtifactPaths(mavenProject, artifact, true);
    final ModifiableArtifact archiveArtifact = findArtifact(modelsProvider, module, false);
    configureArtifactPaths(mavenProject, archiveArtifact, false);
    // Clearing the packed root drops every element it held, including ones added by hand, so after
    // the next two steps it holds only the reference to the exploded artifact.
    archiveArtifact.getRootElement().removeAllChildren();

    // The packed artifact refers to the exploded one, so building the archive packs whatever
    // layout the exploded artifact ends up with.
    final PackagingElement<?> artifactElement = PackagingElementFactory.getInstance().createArtifactElement(artifact, module.getProject());
    archiveArtifact.getRootElement().addOrFindChild(artifactElement);

    // Dependencies are added only to the exploded artifact; the packed one picks them up through
    // the reference.
    reimportDependenciesPackaging(facet, artifact, module, rootModel, mavenProject, mavenModel, modelsProvider, mavenProjectToModuleName, postTasks);
    reimportSourceRoots(facet, rootModel);
  }

  /**
   * With exploded set, the output path is the exploded path; otherwise it is the build directory
   * and the archive name is set.
   */
  private void configureArtifactPaths(MavenProject mavenProject, final ModifiableArtifact artifact, boolean exploded) {
    if (exploded) {
      artifact.setOutputPath(getExplodedPath(mavenProject));
    }
    else {
      // The packed artifact goes into the Maven build directory, which makePath turns into the
      // output path used below.
      String dir = mavenProject.getBuildDirectory();

      artifact.setOutputPath(makePath(mavenProject, dir));

      CompositePackagingElement<?> root = artifact.getRootElement();
      // Only an archive root can carry a file name, so any other kind of root keeps its layout and
      // gets no name.
      if (root instanceof ArchivePackagingElement) {
        ((ArchivePackagingElement)root).setArchiveFileName(getTargetFileName(mavenProject));
      }
    }
  }

  protected ModifiableArtifact findArtifact(final MavenModifiableModelsProvider modelsProvider, final Module module, boolean exploded) {
    ModifiableArtifactModel artifactModel = modelsProvider.getArtifactModel();
    // Lookup by name returns null if the artifact is absent; callers rely on ensureArtifactExists
    // having run in preProcess so a real artifact is passed on.
    final Artifact artifact = artifactModel.findArtifact(getArtifactName(module, exploded));
    return artifactModel.getOrCreateModifiableArtifact(artifact);
  }

  private void ensureArtifactExists(MavenModifiableModelsProvider modelsProvider,
                                    Module module,
                                    boolean exploded) {
    final String name = getArtifactName(module, exploded);
    final ModifiableArtifactModel artifactModel = modelsProvider.getArtifactModel();
    final Artifact existingArtifact = artifactModel.findArtifact(name);
    final ArtifactType artifactType = getArtifactType(exploded);
    // An artifact with the right name but the wrong type is removed and added again empty, so its
    // previous contents are lost; a matching one is left untouched.
    if (existingArtifact == null || !existingArtifact.getArtifactType().equals(artifactType)) {
      if (existingArtifact != null) {
        artifactModel.removeArtifact(existingArtifact);
      }
      artifactModel.addArtifact(name, artifactType);
    }
  }

  protected String getArtifactName(final Module module, boolean exploded) {
    return getArtifactName(myPackaging, module, exploded);
  }

  public static String getArtifactName(final String packaging, final Module module, boolean exploded) {
    // For example, module "web" with packaging "war" gives "web:war" and, when exploded, "web:war
    // exploded".
    final String artifactName = module.getName() + ":" + packaging;
    return exploded? artifactName + " exploded" : artifactName;
  }

  protected abstract ArtifactType getArtifactType(boolean exploded);

  private void reimportDependenciesPackaging(final FACET_TYPE facet,
                                             final ModifiableArtifact artifact,
                                             final Module module,
                                             final MavenRootModelAdapter rootModel,
                                             final MavenProject mavenProject,
                                             final MavenProjectsTree mavenModel,
                                             final MavenModifiableModelsProvider modelsProvider,
                                             final Map<MavenProject, String> mavenProjectToModuleName,
                                             final List<MavenProjectsProcessorTask> postTasks) {
    // The exploded root is reset first, so each reimport starts from the facet resources alone and
    // dependencies are appended after them.
    prepareRootElement(facet, artifact.getRootElement(), mavenProject);
    for (MavenArtifact dependencyArtifact : getOrderedDependenciesToPackage(mavenProject)) {
      // Dependencies not marked exportable are never packaged by either branch below.
      if (!dependencyArtifact.isExportable()) continue;

      // A dependency that is itself a project in the tree is packaged from its module's output;
      // anything else is treated as a library.
      final MavenProject dependencyProject = mavenModel.findProject(dependencyArtifact.getMavenId());
      if (dependencyProject != null) {
        final String fileName = getJarFileNameForModule(mavenProject, dependencyArtifact, dependencyProject);
        final Module depModule = modelsProvider
          .getModuleModel().findModuleByName(mavenProjectToModuleName.get(dependencyProject));
        // A missing module means the dependency is skipped; addFacetDependency returning true
        // means a subclass has already packaged it, so the default archive is not added.
        if (depModule == null || addFacetDependency(modelsProvider, mavenProject, facet, artifact, depModule, dependencyArtifact, fileName)) {
          continue;
        }
        addModuleDependency(modelsProvider, mavenProject, artifact, depModule, dependencyArtifact, fileName);
      }
      else {
        // The file name is computed before the custom hook runs; if the hook returns true, the
        // library lookup and packaging are skipped.
        String fileName = getJarFileNameForLibrary(mavenProject, facet, dependencyArtifact);
        if (reimportCustomDependencyPackaging(mavenProject, facet, dependencyArtifact, postTasks)) {
          continue;
        }
        // With no library found for the artifact, the dependency is silently left out of the
        // layout.
        final Library library = rootModel.findLibrary(dependencyArtifact);
        if (library != null) {
          addLibraryDependency(modelsProvider, module.getProject(), mavenProject, facet, artifact, library, dependencyArtifact, fileName);
        }
      }
    }
  }

  protected String getJarFileNameForModule(MavenProject mavenProject,
                                           MavenArtifact dependencyArtifact,
                                           MavenProject dependencyProject) {
    // For example, a dependency project with final name "core-1.0" and extension "jar" gives
    // "core-1.0.jar".
    return dependencyProject.getFinalName() + "." + dependencyArtifact.getExtension();
  }

  @Nullable
  protected String getJarFileNameForLibrary(MavenProject mavenProject, FACET_TYPE facet, MavenArtifact dependencyArtifact) {
    // The name of the resolved local artifact file, used as the packaged file name.
    return dependencyArtifact.getFile().getName();
  }


  protected void prepareRootElement(final FACET_TYPE facet, final CompositePackagingElement<?> rootElement, MavenProject mavenProject) {
    rootElement.removeAllChildren();
    // The facet's own resources element always becomes the first child of the rebuilt root.
    rootElement.addOrFindChild(JavaeeArtifactUtil.getInstance().createFacetResourcesElement(facet));
  }

  protected List<MavenArtifact> getOrderedDependenciesToPackage(MavenProject mavenProject) {
    return mavenProject.getDependencies();
  }

  protected boolean reimportCustomDependencyPackaging(final MavenProject mavenProject,
                                                      final FACET_TYPE facet,
                                                      final MavenArtifact dependencyArtifact,
                                                      final List<MavenProjectsProcessorTask> postTasks) {
    return false;
  }

  protected boolean addFacetDependency(final MavenModifiableModelsProvider modelsProvider,
                                       final MavenProject mavenProject,
                                       final FACET_TYPE facet,
                                       final ModifiableArtifact artifact,
                                       final Module depModule,
                                       final MavenArtifact dependencyArtifact, String fileName) {
    return false;
  }

  @Nullable
  protected JavaeeFacet findFacetDependency(final Module module,
                                            final MavenModifiableModelsProvider modifiableModelsProvider,
                                            final JavaeeFacetType... facetTypes) {
    // Facets are searched in the dependency module's model, trying the types in the order given;
    // the first type with a facet wins, and null means none matched or no types were passed.
    ModifiableFacetModel facetModel = modifiableModelsProvider.getFacetModel(module);
    for (JavaeeFacetType facetType : facetTypes) {
      JavaeeFacet facet = (JavaeeFacet)facetModel.getFacetByType(facetType.getId());
      if (facet != null) {
        return facet;
      }
    }
    return null;
  }

  protected void addModuleDependency(final MavenModifiableModelsProvider modelsProvider,
                                     final MavenProject mavenProject,
                                     final ModifiableArtifact artifact,
                                     final Module depModule,
                                     final MavenArtifact dependencyArtifact,
                                     String fileName) {
    // The destination directory is the normalized dependency packaging URL, always starting and
    // ending with a slash.
    doAddModuleDependency(modelsProvider, mavenProject, artifact, depModule, fileName, buildCopyPackagingUrl(mavenProject));
  }

  protected void doAddModuleDependency(final MavenModifiableModelsProvider modelsProvider,
                                       final MavenProject mavenProject,
                                       final ModifiableArtifact artifact,
                                       final Module depModule,
                                       final String fileName,
                                       final String copyPackagingUrl) {
    final PackagingElementFactory elementFactory = PackagingElementFactory.getInstance();
    // The module's output is wrapped in an archive named after fileName, so the dependency appears
    // as a single jar-like entry.
    final CompositePackagingElement<?> archive = elementFactory.createArchive(fileName);
    archive.addOrFindChild(elementFactory.createModuleOutput(depModule));
    addPackagingElements(modelsProvider, mavenProject, artifact, copyPackagingUrl, Collections.singletonList(archive));
  }

  private void addPackagingElements(MavenModifiableModelsProvider modelsProvider,
                                    MavenProject mavenProject,
                                    ModifiableArtifact artifact,
                                    String copyPackagingUrl, List<? extends PackagingElement<?>> packagingElements) {
    final PackagingElementFactory elementFactory = PackagingElementFactory.getInstance();
    // With manifest linking, copies of the elements are placed under the prefix directory only to
    // compute classpath entries; the originals stay free for the artifact root below.
    if (isLinkViaManifest(mavenProject)) {
      String classpathPrefix = getManifestClasspathPrefix(mavenProject);
      List<PackagingElement<?>> copies = new ArrayList<PackagingElement<?>>();
      for (PackagingElement<?> element : packagingElements) {
        copies.add(ArtifactUtil.copyWithChildren(element, modelsProvider
                           .getPackagingElementResolvingContext()
                           .getProject()));
      }
      // A null prefix falls back to the packaging URL; notNullize replaces only null, so an empty
      // prefix is kept as is.
      List<? extends PackagingElement<?>> parents = elementFactory.createParentDirectories(StringUtil.notNullize(classpathPrefix, copyPackagingUrl), copies);
      ArtifactExternalDependenciesImporter externalDependenciesImporter = modelsProvider.getArtifactExternalDependenciesImporter();
      // Classpath entries come from the elements' positions under that directory and are added
      // only if the artifact has a manifest file; otherwise nothing is recorded.
      List<String> classpath = ManifestFileUtil.getClasspathForElements(parents, modelsProvider.getPackagingElementResolvingContext(), artifact.getArtifactType());
      ManifestFileConfiguration manifestFile = externalDependenciesImporter.getManifestFile(artifact, modelsProvider.getPackagingElementResolvingContext());
      if (manifestFile != null) {
        manifestFile.addToClasspath(classpath);
      }
    }
    // The manifest and inclusion steps are independent, so a dependency can be linked, included,
    // both or neither, depending on the two hooks.
    if (shouldIncludeInArtifact(mavenProject)) {
      artifact.getRootElement().addOrFindChildren(elementFactory.createParentDirectories(copyPackagingUrl, packagingElements));
    }
  }

  protected void addLibraryDependency(final MavenModifiableModelsProvider modelsProvider,
                                      final Project project,
                                      final MavenProject mavenProject,
                                      final JavaeeFacet facet,
                                      final ModifiableArtifact artifact,
                                      final Library depLibrary,
                                      final MavenArtifact dependencyArtifact,
                                      String fileName) {
    doAddLibraryDependency(modelsProvider, mavenProject, artifact, depLibrary, buildCopyPackagingUrl(mavenProject), fileName);
  }

  protected void doAddLibraryDependency(final MavenModifiableModelsProvider modelsProvider,
                                        final MavenProject mavenProject,
                                        final ModifiableArtifact artifact,
                                        final Library depLibrary,
                                        String copyPackagingUrl,
                                        String fileName) {
    addPackagingElements(modelsProvider, mavenProject, artifact, copyPackagingUrl, createLibraryElements(depLibrary, fileName, modelsProvider));
  }

  private static List<? extends PackagingElement<?>> createLibraryElements(Library depLibrary, String fileName, MavenModifiableModelsProvider modelsProvider) {
    String[] urls = modelsProvider.getLibraryUrls(depLibrary, OrderRootType.CLASSES);
    // When the library has exactly one class root and its file name differs from fileName, a
    // renamed file copy is used. For example, root "foo-1.0.jar" with fileName "foo.jar" yields a
    // copy named "foo.jar". Otherwise the library's own elements are used.
    if (urls.length == 1) {
      String path = FileUtil.toSystemIndependentName(PathUtil.getLocalPath(VfsUtil.urlToPath(urls[0])));
      String jarFileName = PathUtil.getFileName(path);
      if (!jarFileName.equals(fileName)) {
        return Collections.singletonList(PackagingElementFactory.getInstance().createFileCopy(path, fileName));
      }
    }
    return PackagingElementFactory.getInstance().createLibraryElements(depLibrary);
  }

  private void reimportSourceRoots(final FACET_TYPE facet, final MavenRootModelAdapter rootModel) {
    String[] urls = rootModel.getRootModel().getSourceRootUrls();
    // Source roots come from the module's root model; setSourceRoots does nothing here, so only
    // subclasses use them.
    setSourceRoots(facet, urls);
  }

  protected void setSourceRoots(FACET_TYPE facet, String[] urls) {
  }

  protected void setDescriptor(final FACET_TYPE facet, final ConfigFileMetaData metadata, final String path) {
    // The descriptor is set only if the path resolves to a file in the local file system;
    // otherwise the facet keeps its current descriptor.
    final VirtualFile file = LocalFileSystem.getInstance().findFileByPath(path);
    if (file == null) return;

    setDescriptorUrl(facet, metadata, file.getUrl());
  }

  protected void setDescriptorUrl(final FACET_TYPE facet, final ConfigFileMetaData metadata, final String url) {
    // Replaces whatever descriptor of this metadata kind the facet's descriptor configuration held
    // with the given URL.
    facet.getDescriptorsContainer().getConfiguration().replaceConfigFile(metadata, url);
  }

  private String buildCopyPackagingUrl(MavenProject mavenProject) {
    String copyPackagingUrl = getDependencyPackagingUrl(mavenProject);
    // Adds a leading and a trailing slash where missing: "lib" becomes "/lib/", "/lib/" is
    // unchanged and an empty string becomes "/".
    if (!StringUtil.startsWithChar(copyPackagingUrl, '/')) {
      copyPackagingUrl = "/" + copyPackagingUrl;
    }
    if (!StringUtil.endsWithChar(copyPackagingUrl, '/')) {
      copyPackagingUrl += "/";
    }
    return copyPackagingUrl;
  }

  protected boolean isLinkViaManifest(final MavenProject mavenProject) {
    return false;
  }

  @Nullable
  public String getManifestClasspathPrefix(final MavenProject mavenProject) {
    return null;
  }

  protected boolean shouldIncludeInArtifact(final MavenProject mavenProject) {
    return true;
  }

  protected String getDependencyPackagingUrl(final MavenProject mavenProject) {
    // Default destination for dependency jars, taken from the facet type given to the constructor.
    return myFacetType.getDefaultUriForJar();
  }

  @Nullable
  protected Element findConfigElementForArtifact(MavenArtifact mavenArtifact,
                                                 MavenProject mavenProject,
                                                 final String pluginName,
                                                 final String configName) {
    ArtifactConfig os = findConfigElementForArtifact(mavenArtifact, getArtifactConfigs(mavenProject, pluginName, configName));
    // Returns the raw XML element of the best-matching entry, or null when none matches.
    return os == null? null : os.config;
  }

  @Nullable
  protected ArtifactConfig findConfigElementForArtifact(MavenArtifact mavenArtifact, List<ArtifactConfig> allConfigs) {
    // a config with the artifact's own classifier wins, then one without a classifier
    for (String classifier : Arrays.asList(mavenArtifact.getClassifier(), null)) {
      for (ArtifactConfig config : allConfigs) {
        // Group and artifact ids must match exactly, including case, while the classifier compare
        // is null-safe. For example, an artifact with classifier "tests" first looks for a "tests"
        // entry, then for one without a classifier.
        if (config.groupId.equals(mavenArtifact.getGroupId()) &&
            config.artifactId.equals(mavenArtifact.getArtifactId()) &&
            Comparing.equal(classifier, config.classifier)) {
          return config;
        }
      }
    }
    return null;
  }

  protected List<ArtifactConfig> getArtifactConfigs(MavenProject mavenProject, String pluginName, String configName) {
    Element pluginConfig = getConfig(mavenProject);
    // Without plugin configuration there is nothing to match, so an empty list is returned.
    if (pluginConfig == null) return Collections.emptyList();
    SmartList<ArtifactConfig> result = new SmartList<ArtifactConfig>();
    // Entries are the children found along the path of pluginName then configName in the plugin
    // configuration.
    for (Element e : MavenJDOMUtil.findChildrenByPath(pluginConfig, pluginName, configName)) {
      String groupId = MavenJDOMUtil.findChildValueByPath(e, "groupId");
      String artifactId = MavenJDOMUtil.findChildValueByPath(e, "artifactId");
      String classifier = MavenJDOMUtil.findChildValueByPath(e, "classifier");
      // Entries missing a groupId or artifactId are dropped, which keeps the non-null fields of
      // ArtifactConfig true.
      if (groupId == null || artifactId == null) continue;
      result.add(new ArtifactConfig(groupId, artifactId, classifier, e));
    }
    return result;
  }

  /**
   * One plugin configuration entry: its coordinates used for matching and its XML element for
   * reading further settings.
   */
  protected static class ArtifactConfig {
    public final @NotNull String groupId;
    public final @NotNull String artifactId;
    public final @Nullable String classifier;
    public final @NotNull Element config;

    public ArtifactConfig(@NotNull String groupId, @NotNull String artifactId, String classifier, Element config) {
      this.groupId = groupId;
      this.artifactId = artifactId;
      this.classifier = classifier;
      this.config = config;
    }
  }
}
