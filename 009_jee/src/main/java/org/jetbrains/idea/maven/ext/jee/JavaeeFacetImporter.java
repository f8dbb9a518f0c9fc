/*
 * Maps a Maven project of one packaging type onto a Java EE facet and a pair of IDE packaging
 * artifacts, one exploded and one archive, both named from the packaging and the module.
 * preProcess creates or recreates both artifacts by name and type. reimportFacet then looks them
 * up again, optionally points their output paths at Maven's build directory, and makes the archive
 * wrap the exploded artifact. It then refills the exploded artifact with facet resources, a
 * manifest copy and every exportable dependency. Dependencies on other Maven projects become
 * archives of module output; the rest become library elements or renamed file copies, placed under
 * a normalized directory and optionally added to the manifest classpath. Subclasses supply the
 * facet setup and artifact types, and may override hooks whose defaults here return false, null or
 * fixed values.
 */
package org.jetbrains.idea.maven.ext.jee;

import com.intellij.facet.ModifiableFacetModel;
import com.intellij.javaee.appServerIntegrations.AppServerDescriptorsMetaDataProvider;
import com.intellij.javaee.appServerIntegrations.AppServerIntegration;
import com.intellij.javaee.artifact.JavaeeArtifactUtil;
import com.intellij.javaee.facet.DescriptorMetaDataRegistry;
import com.intellij.javaee.facet.JavaeeFacet;
import com.intellij.javaee.facet.JavaeeFacetConfiguration;
import com.intellij.javaee.facet.JavaeeFacetType;
import com.intellij.javaee.openapi.ex.AppServerIntegrationsManager;
import com.intellij.openapi.externalSystem.service.project.ArtifactExternalDependenciesImporter;
import com.intellij.openapi.externalSystem.service.project.IdeModifiableModelsProvider;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.idea.maven.importing.FacetImporter;
import org.jetbrains.idea.maven.importing.MavenRootModelAdapter;
import org.jetbrains.idea.maven.model.MavenArtifact;
import org.jetbrains.idea.maven.project.MavenProject;
import org.jetbrains.idea.maven.project.MavenProjectChanges;
import org.jetbrains.idea.maven.project.MavenProjectsManager;
import org.jetbrains.idea.maven.project.MavenProjectsProcessorTask;
import org.jetbrains.idea.maven.project.MavenProjectsTree;
import org.jetbrains.idea.maven.project.SupportedRequestType;
import org.jetbrains.idea.maven.utils.MavenJDOMUtil;
import org.jetbrains.idea.maven.utils.MavenUtil;

public abstract class JavaeeFacetImporter<FACET_TYPE extends JavaeeFacet, FACET_CONFIG_TYPE extends JavaeeFacetConfiguration,
  FACET_TYPE_TYPE extends JavaeeFacetType<FACET_TYPE, FACET_CONFIG_TYPE>>
  extends FacetImporter<FACET_TYPE, FACET_CONFIG_TYPE, FACET_TYPE_TYPE> {
  /**
   * Packaging string matched case-insensitively in isApplicable, reported by
   * getSupportedPackagings, and combined with the module to name both artifacts.
   */
  protected final String myPackaging;

  protected JavaeeFacetImporter(String pluginGroupID,
                                String pluginArtifactID,
                                String packaging,
                                FACET_TYPE_TYPE facetType) {
    // Uses the facet type's default name as the facet name.
    this(pluginGroupID, pluginArtifactID, packaging, facetType, facetType.getDefaultFacetName());
  }

  protected JavaeeFacetImporter(String pluginGroupID,
                                String pluginArtifactID,
                                String packaging,
                                FACET_TYPE_TYPE facetType,
                                String defaultFacetName) {
    super(pluginGroupID, pluginArtifactID, facetType, defaultFacetName);
    myPackaging = packaging;
  }

  @Override
  public boolean isApplicable(MavenProject mavenProject) {
    // Case-insensitive, so with myPackaging "war" a project whose packaging is "WAR" is still
    // handled.
    return myPackaging.equalsIgnoreCase(mavenProject.getPackaging());
  }

  @Override
  public void getSupportedPackagings(Collection<String> result) {
    result.add(myPackaging);
  }

  @Override
  public void getSupportedDependencyTypes(Collection<String> result, SupportedRequestType type) {
    // The same fixed list of dependency types is reported whatever the request type and whatever
    // this importer's own packaging.
    Collections.addAll(result, "ejb", "ejb-client", "war", "ear", "sar");
  }

  @Override
  protected void setupFacet(FACET_TYPE facet, MavenProject mavenProject) {
    setupJavaeeFacet(facet, mavenProject);
  }

  @Override
  public void preProcess(final Module module,
                         MavenProject mavenProject,
                         MavenProjectChanges changes,
                         IdeModifiableModelsProvider modifiableModelsProvider) {
    super.preProcess(module, mavenProject, changes, modifiableModelsProvider);

    // The archive artifact (false) is ensured before the exploded one (true); reimportFacet later
    // looks both up by the same names.
    ensureArtifactExists(mavenProject, modifiableModelsProvider, module, false);
    ensureArtifactExists(mavenProject, modifiableModelsProvider, module, true);
  }

  /**
   * By default the exploded directory is the target file path with an empty extension; subclasses
   * may override this.
   */
  protected String getExplodedPath(MavenProject mavenProject) {
    return getTargetFilePath(mavenProject, "");
  }

  /**
   * If the exploded directory would be the same file as the archive (archive output directory plus
   * target file name), '.' and the target extension are appended so the two artifacts do not write
   * to one location; for example "target/app" with extension "war" becomes "target/app.war".
   */
  private String doGetExplodedPath(MavenProject mavenProject) {
    final String explodedPath = getExplodedPath(mavenProject);
    final String archiveOutputPath = getArchiveOutputPath(mavenProject);
    final String archiveFileName = getTargetFileName(mavenProject);
    final boolean filesEqual = FileUtil.filesEqual(new File(explodedPath), new File(archiveOutputPath, archiveFileName));

    return filesEqual ? (explodedPath + '.' + getTargetExtension(mavenProject)) : explodedPath;
  }

  /**
   * Archive artifacts go to the Maven build directory, resolved through makePath.
   */
  protected String getArchiveOutputPath(MavenProject mavenProject) {
    return makePath(mavenProject, mavenProject.getBuildDirectory());
  }

  protected abstract void setupJavaeeFacet(FACET_TYPE facet, MavenProject mavenProject);

  /**
   * Creates the artifact with the type's own root element named after the artifact, and marks it
   * as coming from the Maven external source.
   */
  @NotNull
  protected static ModifiableArtifact addArtifact(String artifactName,
                                                  ArtifactType type,
                                                  ModifiableArtifactModel artifactModel) {
    final ModifiableArtifact artifact = artifactModel.addArtifact(artifactName,
                                                                  type,
                                                                  type.createRootElement(artifactName),
                                                                  MavenRootModelAdapter.getMavenExternalSource());
    return artifact;
  }

  @Override
  protected void reimportFacet(IdeModifiableModelsProvider modelsProvider,
                               final Module module,
                               MavenRootModelAdapter rootModel,
                               FACET_TYPE facet,
                               MavenProjectsTree mavenTree,
                               MavenProject mavenProject,
                               MavenProjectChanges changes,
                               Map<MavenProject, String> mavenProjectToModuleName,
                               List<MavenProjectsProcessorTask> postTasks) {
    // When this setting is off, the output paths set when ensureArtifactExists created the
    // artifacts are left unchanged.
    final boolean useMavenOutput = MavenProjectsManager.getInstance(module.getProject()).getImportingSettings().isUseMavenOutput();

    final ModifiableArtifact artifact = findArtifact(modelsProvider, module, true);
    if (useMavenOutput) {
      configureArtifactPaths(mavenProject, artifact, true);
    }

    final ModifiableArtifact archiveArtifact = findArtifact(modelsProvider, module, false);
    if (useMavenOutput) {
      configureArtifactPaths(mavenProject, archiveArtifact, false);
    }

    // Clearing first drops content from earlier imports, so the archive ends up holding exactly
    // one element: a reference to the exploded artifact, which it packs.
    archiveArtifact.getRootElement().removeAllChildren();
    final PackagingElement<?> artifactElement = PackagingElementFactory.getInstance().createArtifactElement(artifact, module.getProject());
    archiveArtifact.getRootElement().addOrFindChild(artifactElement);

    // Rebuilds the exploded artifact's contents from the facet and the Maven dependencies.
    reimportDependenciesPackaging(facet, artifact, module, rootModel, mavenProject, mavenTree, modelsProvider, mavenProjectToModuleName,
                                  postTasks);

    reimportSourceRoots(facet, rootModel);
    reimportAppServerDescriptors(facet, mavenProject);
  }

  /**
   * For every app-server integration, asks the facet type's metadata provider for its descriptor
   * files and builds the path from the project, the descriptors directory, the metadata directory
   * and the file name. For example "src/main/resources", "META-INF" and "x.xml" give
   * ".../src/main/resources/META-INF/x.xml". Only files that exist on disk reach the facet,
   * through setDescriptor.
   */
  protected void reimportAppServerDescriptors(FACET_TYPE facet, MavenProject mavenProject) {
    final DescriptorMetaDataRegistry descriptorMetaDataRegistry = DescriptorMetaDataRegistry.getInstance();

    final AppServerDescriptorsMetaDataProvider provider = descriptorMetaDataRegistry.getProvider(myFacetType.getId());

    final AppServerIntegrationsManager manager = AppServerIntegrationsManager.getInstance();
    for (AppServerIntegration integration : manager.getAllIntegrations()) {
      final Collection<ConfigFileMetaData> data = provider.getMetaData(integration);

      for (ConfigFileMetaData metaData : data) {
        final String path =
          makePath(mavenProject, getDescriptorsDirectoryPath(mavenProject), metaData.getDirectoryPath(), metaData.getFileName());

        setDescriptor(facet, metaData, path);
      }
    }
  }

  @NotNull
  protected String getDescriptorsDirectoryPath(MavenProject mavenProject) {
    // Relative to the Maven project; subclasses may override it to read descriptors from another
    // directory.
    return "src/main/resources";
  }

  /**
   * Exploded artifacts get the collision-checked exploded path. Archive artifacts get the build
   * directory, and their file name is set only when the root is an ArchivePackagingElement; other
   * root kinds keep their own name.
   */
  private void configureArtifactPaths(MavenProject mavenProject, ModifiableArtifact artifact, final boolean exploded) {
    if (exploded) {
      artifact.setOutputPath(doGetExplodedPath(mavenProject));
    }
    else {
      artifact.setOutputPath(getArchiveOutputPath(mavenProject));

      final CompositePackagingElement<?> root = artifact.getRootElement();
      if (root instanceof ArchivePackagingElement) {
        ((ArchivePackagingElement)root).setArchiveFileName(getTargetFileName(mavenProject));
      }
    }
  }

  /**
   * Uses the same naming as ensureArtifactExists and returns the model's modifiable form, so later
   * edits land in the modifiable artifact model that the provider commits.
   */
  protected ModifiableArtifact findArtifact(IdeModifiableModelsProvider modelsProvider, Module module, final boolean exploded) {
    final ModifiableArtifactModel artifactModel = modelsProvider.getModifiableArtifactModel();

    final Artifact artifact = artifactModel.findArtifact(MavenUtil.getArtifactName(myPackaging, module, exploded));
    return artifactModel.getOrCreateModifiableArtifact(artifact);
  }

  @Nullable
  protected static Artifact findEjbClientArtifactDependency(Module depModule, IdeModifiableModelsProvider modelsProvider) {
    final ModifiableArtifactModel artifactModel = modelsProvider.getModifiableArtifactModel();

    for (Artifact artifact : artifactModel.getArtifactsByType(JavaeeArtifactUtil.getInstance().getExplodedEjbArtifactType())) {
      if (artifact.getName().equals(MavenUtil.getEjbClientArtifactName(depModule, true))) {
        return artifact;
      }
    }

    return null;
  }

  /**
   * An existing artifact with the expected name and type is left as it is. One with the right name
   * but another type is removed and replaced. A newly added artifact always gets its output paths
   * set, whatever the useMavenOutput setting.
   */
  protected void ensureArtifactExists(MavenProject mavenProject,
                                      IdeModifiableModelsProvider modelsProvider,
                                      Module module,
                                      final boolean exploded) {
    final String artifactName = MavenUtil.getArtifactName(myPackaging, module, exploded);

    final ModifiableArtifactModel artifactModel = modelsProvider.getModifiableArtifactModel();
    Artifact artifact = artifactModel.findArtifact(artifactName);

    final ArtifactType artifactType = getArtifactType(exploded);
    if (artifact == null || !artifact.getArtifactType().equals(artifactType)) {
      if (artifact != null) {
        artifactModel.removeArtifact(artifact);
      }

      final ModifiableArtifact res = addArtifact(artifactName, artifactType, artifactModel);
      configureArtifactPaths(mavenProject, res, exploded);
    }
  }

  /**
   * Supplies the artifact type for the exploded (true) or archive (false) variant;
   * ensureArtifactExists compares existing artifacts against it.
   */
  protected abstract ArtifactType getArtifactType(boolean exploded);

  /**
   * Resets the exploded root, then walks the dependencies in the order given by
   * getOrderedDependenciesToPackage, skipping non-exportable ones. A dependency found in the Maven
   * tree is added as module output if its module exists; otherwise as a library if the root model
   * has one. If neither is found, nothing is added for that dependency.
   */
  private void reimportDependenciesPackaging(FACET_TYPE facet,
                                             ModifiableArtifact artifact,
                                             Module module,
                                             MavenRootModelAdapter rootModel,
                                             MavenProject mavenProject,
                                             MavenProjectsTree mavenTree,
                                             IdeModifiableModelsProvider modelsProvider,
                                             Map<MavenProject, String> mavenProjectToModuleName,
                                             List<MavenProjectsProcessorTask> postTasks) {
    prepareRootElement(facet, artifact.getRootElement(), mavenProject);

    for (MavenArtifact mavenArtifact : getOrderedDependenciesToPackage(mavenProject)) {
      if (!mavenArtifact.isExportable()) {
        continue;
      }
      MavenProject depProject = mavenTree.findProject(mavenArtifact.getMavenId());
      String jarFileName;
      if (depProject != null) {
        // The jar name is computed before the module lookup, even though it goes unused when no
        // module is found.
        jarFileName = getJarFileNameForModule(mavenProject, mavenArtifact, depProject);

        // The module is found by the name the import assigned to the dependency's Maven project.
        Module depModule = modelsProvider.getModifiableModuleModel().findModuleByName(mavenProjectToModuleName.get(depProject));
        if (depModule != null) {
          // The facet hook gets first chance; only when it returns false (the default) is the
          // module output packed as a plain archive.
          if (!addFacetDependency(modelsProvider, mavenProject, facet, artifact, depModule, mavenArtifact, jarFileName)) {
            addModuleDependency(modelsProvider, mavenProject, artifact, depModule, mavenArtifact, jarFileName);
          }
        }
      }
      else {
        jarFileName = getJarFileNameForLibrary(mavenProject, facet, mavenArtifact);

        // Returning true from this hook marks the dependency as handled and skips the library
        // lookup.
        if (!reimportCustomDependencyPackaging(mavenProject, facet, mavenArtifact, postTasks)) {
          Library library = rootModel.findLibrary(mavenArtifact);
          if (library != null) {
            addLibraryDependency(modelsProvider, module.getProject(), mavenProject, facet, artifact, library, mavenArtifact, jarFileName);
          }
        }
      }
    }
  }

  /**
   * Override this method to change file name of jar file produced for given Maven module
   *
   * @param mavenProject maven project
   * @param depArtifact  dependency artifact
   * @param depProject   dependency project
   */
  @NotNull
  protected String getJarFileNameForModule(MavenProject mavenProject, MavenArtifact depArtifact, MavenProject depProject) {
    // For example final name "core-1.0", classifier "tests" and extension "jar" give
    // "core-1.0-tests.jar"; with a null or empty classifier the result is "core-1.0.jar".
    return depProject.getFinalName() +
      (StringUtil.isEmpty(depArtifact.getClassifier()) ? "" : "-" + depArtifact.getClassifier()) +
      "." + depArtifact.getExtension();
  }

  @NotNull
  protected String getJarFileNameForLibrary(MavenProject mavenProject, FACET_TYPE facet, MavenArtifact mavenArtifact) {
    // When the resolved version equals the base version, the downloaded file name is used as is;
    // when they differ, as for a timestamped snapshot, the name is rebuilt with the base version.
    if (Comparing.equal(mavenArtifact.getVersion(), mavenArtifact.getBaseVersion())) {
      return mavenArtifact.getFile().getName();
    }

    return mavenArtifact.getFileNameWithBaseVersion(null, null);
  }

  /**
   * Called on the exploded root before any dependency is added, so the facet's resources and the
   * manifest come first and nothing from a previous import remains.
   */
  protected void prepareRootElement(FACET_TYPE facet, CompositePackagingElement<?> rootElement, MavenProject mavenProject) {
    rootElement.removeAllChildren();

    final JavaeeArtifactUtil artifactUtil = JavaeeArtifactUtil.getInstance();
    rootElement.addOrFindChild(artifactUtil.createFacetResourcesElement(facet));

    prepareArtifactManifest(rootElement, mavenProject);
  }

  protected void prepareArtifactManifest(CompositePackagingElement<?> rootElement, MavenProject mavenProject) {
    // The manifest is taken from META-INF/MANIFEST.MF under the exploded output path and copied,
    // with its parent directories, into the manifest directory of the artifact.
    final String manifestPath = FileUtil.toSystemIndependentName(doGetExplodedPath(mavenProject) + "/" + "META-INF/MANIFEST.MF");
    rootElement.addOrFindChild(PackagingElementFactory.getInstance().createFileCopyWithParentDirectories(manifestPath,
                                                                                                         ManifestFileUtil.MANIFEST_DIR_NAME));
  }

  /**
   * Defaults to the project's dependency list as returned; subclasses may reorder or filter it.
   */
  protected List<MavenArtifact> getOrderedDependenciesToPackage(MavenProject mavenProject) {
    return mavenProject.getDependencies();
  }

  /**
   * Default hook: nothing is handled specially, so the normal library lookup runs.
   */
  protected boolean reimportCustomDependencyPackaging(MavenProject mavenProject,
                                                      FACET_TYPE facet,
                                                      MavenArtifact depArtifact,
                                                      List<MavenProjectsProcessorTask> postTasks) {
    return false;
  }

  /**
   * Default hook: no facet-level dependency is made, so the caller falls back to
   * addModuleDependency.
   */
  protected boolean addFacetDependency(IdeModifiableModelsProvider modelsProvider,
                                       MavenProject mavenProject,
                                       FACET_TYPE facet,
                                       ModifiableArtifact artifact,
                                       Module depModule,
                                       MavenArtifact depArtifact,
                                       @NotNull String jarFileName) {
    return false;
  }

  /**
   * Checks the types in the given order and returns the first facet of any of them found in the
   * module's modifiable facet model, or null if none is found or no types are given.
   */
  @Nullable
  protected JavaeeFacet findFacetDependency(Module module,
                                            IdeModifiableModelsProvider modifiableModelsProvider,
                                            JavaeeFacetType... types) {
    final ModifiableFacetModel facetModel = modifiableModelsProvider.getModifiableFacetModel(module);
    for (final JavaeeFacetType each : types) {
      final JavaeeFacet facet = (JavaeeFacet)facetModel.getFacetByType(each.getId());
      if (facet != null) {
        return facet;
      }
    }

    return null;
  }

  /**
   * Places the module archive under the normalized dependency packaging directory from
   * buildCopyPackagingUrl.
   */
  protected void addModuleDependency(IdeModifiableModelsProvider modelsProvider,
                                     MavenProject mavenProject,
                                     ModifiableArtifact artifact,
                                     Module depModule,
                                     MavenArtifact depArtifact,
                                     @NotNull String jarFileName) {
    doAddModuleDependency(modelsProvider, mavenProject, artifact, depModule, depArtifact, jarFileName,
                          buildCopyPackagingUrl(mavenProject));
  }

  /**
   * @deprecated use {@link #doAddModuleDependency(IdeModifiableModelsProvider,MavenProject,ModifiableArtifact,Module,MavenArtifact,String,String)} instead
   */
  @Deprecated
  protected void doAddModuleDependency(IdeModifiableModelsProvider modelsProvider,
                                       MavenProject mavenProject,
                                       ModifiableArtifact artifact,
                                       Module depModule,
                                       String jarFileName,
                                       String relativeOutputPath) {
    // Passes a null artifact, so the "tests" classifier check cannot apply and the module's
    // production output is always packed.
    doAddModuleDependency(modelsProvider, mavenProject, artifact, depModule, null, jarFileName, relativeOutputPath);
  }

  /**
   * Wraps the module output in an archive named jarFileName; a dependency with classifier "tests"
   * packs the module's test output instead.
   */
  protected void doAddModuleDependency(IdeModifiableModelsProvider modelsProvider,
                                       MavenProject mavenProject,
                                       ModifiableArtifact artifact,
                                       Module depModule,
                                       MavenArtifact depArtifact,
                                       String jarFileName,
                                       String relativeOutputPath) {
    final PackagingElementFactory factory = PackagingElementFactory.getInstance();

    final CompositePackagingElement<?> archive = factory.createArchive(jarFileName);
    final PackagingElement<?> moduleOutput;
    if (depArtifact != null && "tests".equals(depArtifact.getClassifier())) {
      moduleOutput = factory.createTestModuleOutput(depModule);
    }
    else {
      moduleOutput = factory.createModuleOutput(depModule);
    }
    archive.addOrFindChild(moduleOutput);

    addPackagingElements(modelsProvider, mavenProject, artifact, relativeOutputPath, Collections.singletonList(archive));
  }

  /**
   * Two independent steps that may both run, either, or neither: listing the elements in the
   * manifest classpath, and adding them to the artifact root.
   */
  private void addPackagingElements(IdeModifiableModelsProvider modelsProvider,
                                    MavenProject mavenProject,
                                    ModifiableArtifact artifact,
                                    String relativeOutputPath,
                                    List<? extends PackagingElement<?>> elements) {
    final PackagingElementFactory factory = PackagingElementFactory.getInstance();

    if (isLinkViaManifest(mavenProject)) {
      final String classpathPrefix = getManifestClasspathPrefix(mavenProject);
      final List<PackagingElement<?>> copiedElements = new ArrayList<PackagingElement<?>>();
      for (PackagingElement<?> element : elements) {
        // Copies, not the original elements, are wrapped in the classpath directories, leaving
        // elements untouched for the root insertion below.
        copiedElements.add(ArtifactUtil.copyWithChildren(element, modelsProvider.getPackagingElementResolvingContext().getProject()));
      }
      final List<? extends PackagingElement<?>> classpathElements =
        factory.createParentDirectories(StringUtil.notNullize(classpathPrefix, relativeOutputPath), copiedElements);

      final ArtifactExternalDependenciesImporter importer = modelsProvider.getArtifactExternalDependenciesImporter();
      final List<String> classpath = ManifestFileUtil
        .getClasspathForElements(classpathElements, modelsProvider.getPackagingElementResolvingContext(), artifact.getArtifactType());

      final ManifestFileConfiguration manifestFile = importer.getManifestFile(artifact, modelsProvider.getPackagingElementResolvingContext());

      // With no manifest file for the artifact, the computed classpath is discarded.
      if (manifestFile != null) {
        manifestFile.addToClasspath(classpath);
      }
    }

    if (shouldIncludeInArtifact(mavenProject)) {
      // Adds the original elements under relativeOutputPath; addOrFindChildren merges into
      // directories already present in the root.
      artifact.getRootElement().addOrFindChildren(factory.createParentDirectories(relativeOutputPath, elements));
    }
  }

  protected void addLibraryDependency(IdeModifiableModelsProvider modelsProvider,
                                      Project project,
                                      MavenProject mavenProject,
                                      JavaeeFacet facet,
                                      ModifiableArtifact artifact,
                                      Library depLibrary,
                                      MavenArtifact depArtifact,
                                      @NotNull String jarFileName) {
    // Puts the library's files under the normalized dependency packaging directory.
    doAddLibraryDependency(modelsProvider, mavenProject, artifact, depLibrary, buildCopyPackagingUrl(mavenProject), jarFileName);
  }

  protected void doAddLibraryDependency(IdeModifiableModelsProvider modelsProvider,
                                        MavenProject mavenProject,
                                        ModifiableArtifact artifact,
                                        Library depLibrary,
                                        String relativeOutputPath,
                                        String jarFileName) {
    // Turns the library into packaging elements, then routes them through the same manifest and
    // root insertion as module archives.
    addPackagingElements(modelsProvider, mavenProject, artifact, relativeOutputPath,
                         createLibraryElements(depLibrary, jarFileName, modelsProvider));
  }

  private static List<? extends PackagingElement<?>> createLibraryElements(Library depLibrary,
                                                                           String jarFileName,
                                                                           IdeModifiableModelsProvider modelsProvider) {
    // Only CLASSES roots are packaged.
    final String[] urls = modelsProvider.getLibraryUrls(depLibrary, OrderRootType.CLASSES);

    // library with 1 file
    if (urls.length == 1) {
      // Turns the single classes URL into a local, system-independent file path so its file name
      // can be compared.
      final String filePath = FileUtil.toSystemIndependentName(PathUtil.getLocalPath(VfsUtil.urlToPath(urls[0])));
      final String fileName = PathUtil.getFileName(filePath);
      // A single-file library whose file name differs from jarFileName becomes one renamed file
      // copy; for example a file "a-b.jar" with jarFileName "a.jar" is copied as "a.jar".
      if (!fileName.equals(jarFileName)) {
        return Collections.singletonList(PackagingElementFactory.getInstance().createFileCopy(filePath, jarFileName));
      }
    }

    // Libraries with several or no class roots, or whose only file already has the right name,
    // keep their ordinary library elements and original names.
    return PackagingElementFactory.getInstance().createLibraryElements(depLibrary);
  }

  /**
   * Passes the root model's source root URLs to setSourceRoots, which ignores them unless a
   * subclass overrides it.
   */
  protected void reimportSourceRoots(FACET_TYPE facet, MavenRootModelAdapter rootModel) {
    setSourceRoots(facet, rootModel.getSourceRootUrls(false));
  }

  protected void setSourceRoots(FACET_TYPE facet, String[] urls) {
  }

  /**
   * When the file is missing, the facet's existing descriptor entry for this metadata is left
   * unchanged.
   */
  protected void setDescriptor(FACET_TYPE facet, ConfigFileMetaData metaData, final String path) {
    final VirtualFile file = LocalFileSystem.getInstance().findFileByPath(path);
    if (file == null) {
      return;
    }

    setDescriptorUrl(facet, metaData, file.getUrl());
  }

  protected void setDescriptorUrl(FACET_TYPE facet, ConfigFileMetaData metaData, String url) {
    // Replaces whatever file the facet's descriptor configuration held for this metadata with the
    // given URL.
    facet.getDescriptorsContainer().getConfiguration().replaceConfigFile(metaData, url);
  }

  /**
   * Normalizes the packaging directory to start and end with '/'; for example "lib" becomes
   * "/lib/", and "/lib/" stays the same.
   */
  private String buildCopyPackagingUrl(MavenProject project) {
    String url = getDependencyPackagingUrl(project);

    if (!StringUtil.startsWithChar(url, '/')) {
      url = "/" + url;
    }

    if (!StringUtil.endsWithChar(url, '/')) {
      url = url + "/";
    }

    return url;
  }

  /**
   * Default: dependencies are not added to the manifest classpath.
   */
  protected boolean isLinkViaManifest(MavenProject project) {
    return false;
  }

  @Nullable
  public String getManifestClasspathPrefix(MavenProject project) {
    return null;
  }

  /**
   * Default: dependencies are always added to the artifact layout.
   */
  protected boolean shouldIncludeInArtifact(MavenProject project) {
    return true;
  }

  /**
   * Defaults to the facet type's default URI for jars; buildCopyPackagingUrl adds the slashes.
   */
  protected String getDependencyPackagingUrl(MavenProject project) {
    return myFacetType.getDefaultUriForJar();
  }

  @Nullable
  protected Element findConfigElementForArtifact(MavenArtifact artifact, MavenProject project, String path, final String childPath) {
    final ArtifactConfig config = findConfigElementForArtifact(artifact, getArtifactConfigs(project, path, childPath));

    return config == null ? null : config.config;
  }

  @Nullable
  protected ArtifactConfig findConfigElementForArtifact(MavenArtifact artifact, List<ArtifactConfig> configs) {
    // first look for a config with the artifact's classifier, then for one without a classifier
    for (String each : new String[]{artifact.getClassifier(), null}) {
      for (ArtifactConfig eachConfig : configs) {
        if (eachConfig.groupId.equals(artifact.getGroupId()) &&
            eachConfig.artifactId.equals(artifact.getArtifactId()) &&
            Comparing.equal(each, eachConfig.classifier)) {
          return eachConfig;
        }
      }
    }

    return null;
  }

  /**
   * Reads this plugin's configuration through getConfig and returns an empty list when there is
   * none. Each child element found under path and childPath becomes an entry, except that those
   * lacking groupId or artifactId are skipped; classifier may be null.
   */
  protected List<ArtifactConfig> getArtifactConfigs(MavenProject project, String path, final String childPath) {
    final Element element = getConfig(project);
    if (element == null) {
      return Collections.emptyList();
    }

    final List<ArtifactConfig> result = new SmartList<ArtifactConfig>();

    final List<Element> resources = MavenJDOMUtil.findChildrenByPath(element, path, childPath);
    for (Element each : resources) {
      final String groupId = MavenJDOMUtil.findChildValueByPath(each, "groupId");
      final String artifactId = MavenJDOMUtil.findChildValueByPath(each, "artifactId");
      final String classifier = MavenJDOMUtil.findChildValueByPath(each, "classifier");

      if (groupId != null && artifactId != null) {
        result.add(new ArtifactConfig(groupId, artifactId, classifier, each));
      }
    }

    return result;
  }

  /**
   * One artifact entry from the plugin configuration: its coordinates plus the XML element they
   * were read from, returned to callers by findConfigElementForArtifact.
   */
  protected static class ArtifactConfig {
    @NotNull
    public final String groupId;
    @NotNull
    public final String artifactId;
    @Nullable
    public final String classifier;
    @NotNull
    public final Element config;

    /**
     * Only getArtifactConfigs creates these, and it skips elements without groupId or artifactId,
     * so both are non-null there.
     */
    public ArtifactConfig(@NotNull String groupId, @NotNull String artifactId, String classifier, Element config) {
      this.groupId = groupId;
      this.artifactId = artifactId;
      this.classifier = classifier;
      this.config = config;
    }
  }
}
