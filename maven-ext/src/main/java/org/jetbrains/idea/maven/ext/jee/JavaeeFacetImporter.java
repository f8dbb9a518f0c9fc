/*
 * Imports Maven projects of one packaging type into Java EE facets and keeps two packaging
 * artifacts per module in step with the POM: an exploded directory artifact and an archive
 * artifact that wraps it. preProcess creates or replaces both artifacts by name and type.
 * reimportFacet then sets their output paths when Maven output is used and rebuilds the archive so
 * it holds just the exploded artifact. It refills the exploded artifact with facet resources, the
 * manifest and every exportable dependency, then updates source roots and app server descriptors.
 * Dependency file names are chosen in two passes so that names used more than once get a
 * group-qualified form. Subclasses supply artifact types and facet setup, and may override hooks
 * for manifest linking, inclusion and custom dependency packaging.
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
import com.intellij.openapi.externalSystem.project.ArtifactExternalDependenciesImporter;
import com.intellij.openapi.externalSystem.project.PackagingModifiableModel;
import com.intellij.openapi.externalSystem.service.project.IdeModifiableModelsProvider;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.packaging.artifacts.Artifact;
import com.intellij.packaging.artifacts.ArtifactProperties;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.idea.maven.importing.FacetImporter;
import org.jetbrains.idea.maven.importing.MavenRootModelAdapter;
import org.jetbrains.idea.maven.model.MavenArtifact;
import org.jetbrains.idea.maven.model.MavenId;
import org.jetbrains.idea.maven.project.MavenProject;
import org.jetbrains.idea.maven.project.MavenProjectChanges;
import org.jetbrains.idea.maven.project.MavenProjectsManager;
import org.jetbrains.idea.maven.project.MavenProjectsProcessorTask;
import org.jetbrains.idea.maven.project.MavenProjectsTree;
import org.jetbrains.idea.maven.project.SupportedRequestType;
import org.jetbrains.idea.maven.utils.MavenJDOMUtil;
import org.jetbrains.idea.maven.utils.MavenUtil;

/**
 * Generic base for Maven-to-Java-EE facet importers, tied to one Maven packaging value and one
 * facet type; subclasses must implement setupJavaeeFacet and getArtifactType.
 */
public abstract class JavaeeFacetImporter<FACET_TYPE extends JavaeeFacet,
  FACET_CONFIG_TYPE extends JavaeeFacetConfiguration,
  FACET_TYPE_TYPE extends JavaeeFacetType<FACET_TYPE, FACET_CONFIG_TYPE>
  > extends FacetImporter<FACET_TYPE, FACET_CONFIG_TYPE, FACET_TYPE_TYPE> {
  /**
   * Maven packaging this importer handles. It is matched case-insensitively in isApplicable,
   * reported as the only supported packaging, stored in artifact properties and passed to
   * MavenUtil.getArtifactName to derive both artifact names.
   */
  protected final String myPackaging;

  /**
   * Uses the facet type's default facet name when no explicit name is given.
   */
  protected JavaeeFacetImporter(String pluginGroupID, String pluginArtifactID, String packaging, FACET_TYPE_TYPE facetType) {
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
    // equalsIgnoreCase returns false for a null argument, so a project that reports no packaging
    // is never matched.
    return myPackaging.equalsIgnoreCase(mavenProject.getPackaging());
  }

  @Override
  public void getSupportedPackagings(Collection<String> result) {
    result.add(myPackaging);
  }

  /**
   * Adds the same five dependency types whatever the request type is.
   */
  @Override
  public void getSupportedDependencyTypes(Collection<String> result, SupportedRequestType type) {
    Collections.addAll(result, "ejb", "ejb-client", "war", "ear", "sar");
  }

  @Override
  protected void setupFacet(FACET_TYPE f, MavenProject mavenProject) {
    setupJavaeeFacet(f, mavenProject);
  }

  @Override
  public void preProcess(Module module,
                         MavenProject mavenProject,
                         MavenProjectChanges changes,
                         IdeModifiableModelsProvider modifiableModelsProvider) {
    // Both artifacts are ensured here, before reimportFacet runs, because reimportFacet looks them
    // up by the same names and modifies them without creating their structure.
    super.preProcess(module, mavenProject, changes, modifiableModelsProvider);
    ensureArtifactExists(mavenProject, modifiableModelsProvider, module, false);
    ensureArtifactExists(mavenProject, modifiableModelsProvider, module, true);
  }

  /**
   * Default exploded directory is the target file path with an empty suffix; subclasses may
   * override it, and doGetExplodedPath still resolves clashes with the archive file.
   */
  protected String getExplodedPath(MavenProject p) {
    return getTargetFilePath(p, "");
  }

  /**
   * This is the path actually used for the exploded artifact and its manifest. It differs from
   * getExplodedPath only in the clash case below.
   */
  private String doGetExplodedPath(MavenProject p) {
    String explodedPath = getExplodedPath(p);
    String archiveOutputPath = getArchiveOutputPath(p);
    String archiveFileName = getTargetFileName(p);
    // Checks whether the exploded directory would land on the very file the archive artifact
    // writes: the archive output directory combined with the target file name.
    boolean filesEqual = FileUtil.filesEqual(new File(explodedPath), new File(archiveOutputPath, archiveFileName));
    // For example, if the exploded path resolves to /p/target/app and the archive is written as
    // /p/target plus file name app, the exploded output becomes /p/target/app.<target extension>,
    // so the directory and the archive file no longer share a path.
    return filesEqual ? explodedPath + '.' + getTargetExtension(p) : explodedPath;
  }

  /**
   * Archives are written directly into the Maven build directory, resolved through makePath.
   */
  protected String getArchiveOutputPath(MavenProject p) {
    return makePath(p, p.getBuildDirectory());
  }

  /**
   * Called from setupFacet for each facet this importer sets up.
   */
  protected abstract void setupJavaeeFacet(FACET_TYPE facet, MavenProject p);

  /**
   * Creates the artifact with the root element its type provides and marks it as coming from the
   * Maven external source.
   */
  @NotNull
  protected static ModifiableArtifact addArtifact(String artifactName, ArtifactType type, ModifiableArtifactModel artifactModel) {
    return artifactModel
      .addArtifact(artifactName, type, type.createRootElement(artifactName), MavenRootModelAdapter.getMavenExternalSource());
  }

  @Override
  protected void reimportFacet(IdeModifiableModelsProvider modelsProvider,
                               Module module,
                               MavenRootModelAdapter rootModel,
                               FACET_TYPE facet,
                               MavenProjectsTree mavenTree,
                               MavenProject mavenProject,
                               MavenProjectChanges changes,
                               Map<MavenProject, String> mavenProjectToModuleName,
                               List<MavenProjectsProcessorTask> postTasks) {
    // When Maven output is not used, output paths are only set once, at creation in
    // ensureArtifactExists, so paths the user changes later survive reimport.
    boolean useMavenOutput = MavenProjectsManager.getInstance(module.getProject()).getImportingSettings().isUseMavenOutput();
    ModifiableArtifact artifact = findArtifact(modelsProvider, module, true);
    if (useMavenOutput) {
      configureArtifactPaths(mavenProject, artifact, true);
    }
    // Properties are rebuilt on each reimport, but createProperties keeps the user's
    // unpack-nested-archives flag from the previous properties.
    artifact.setProperties(JavaeeArtifactPropertiesProvider.getInstance(), createProperties(module, true, artifact));


    ModifiableArtifact archiveArtifact = findArtifact(modelsProvider, module, false);

    if (useMavenOutput) {
      configureArtifactPaths(mavenProject, archiveArtifact, false);
    }
    // The archive root is cleared and then given one reference to the exploded artifact, so the
    // archive always packs exactly what the exploded artifact holds; any other elements added to
    // the archive root by hand are lost on reimport.
    archiveArtifact.getRootElement().removeAllChildren();
    PackagingElement<?> artifactElement = PackagingElementFactory.getInstance().createArtifactElement(artifact, module.getProject());
    archiveArtifact.getRootElement().addOrFindChild(artifactElement);
    archiveArtifact.setProperties(JavaeeArtifactPropertiesProvider.getInstance(), createProperties(module, false, archiveArtifact));

    // Must run after the exploded artifact's properties are set, because doAddModuleDependency
    // reads unpackNestedArchives from those properties to choose between a directory and an
    // archive for module jars.
    reimportDependenciesPackaging(facet,
                                  artifact,
                                  module,
                                  rootModel,
                                  mavenProject,
                                  mavenTree,
                                  modelsProvider,
                                  mavenProjectToModuleName,
                                  postTasks);
    reimportSourceRoots(facet, rootModel);

    // Runs last and only registers descriptor files that already exist on disk; see setDescriptor.
    reimportAppServerDescriptors(facet, mavenProject);
  }

  /**
   * Builds fresh properties from packaging, module name and the exploded flag. Only
   * unpackNestedArchives is copied from the artifact's existing properties, and it is left at its
   * default when there are none.
   */
  private JavaeeArtifactProperties createProperties(Module module, boolean exploded, ModifiableArtifact artifact) {
    JavaeeArtifactProperties properties = new JavaeeArtifactProperties();
    properties.setPackaging(myPackaging);
    properties.setModuleName(module.getName());
    properties.setExploded(exploded);

    JavaeeArtifactProperties existingArtifactProperties = getProperties(artifact);
    if (existingArtifactProperties != null) {
      properties.setUnpackNestedArchives(existingArtifactProperties.getUnpackNestedArchives());
    }
    return properties;
  }

  /**
   * Returns null when the artifact has no properties for this provider or they are of another
   * class, so callers must treat null as "no settings".
   */
  @Nullable
  protected static JavaeeArtifactProperties getProperties(ModifiableArtifact artifact) {
    ArtifactProperties<?> existingProperties = artifact.getProperties(JavaeeArtifactPropertiesProvider.getInstance());
    if (existingProperties instanceof JavaeeArtifactProperties) {
      return (JavaeeArtifactProperties)existingProperties;
    }
    return null;
  }


  /**
   * For every registered app server integration, resolves each descriptor the facet type declares
   * under the project's descriptors directory. The path is built from the project,
   * getDescriptorsDirectoryPath, the metadata's directory and its file name, then handed to
   * setDescriptor.
   */
  protected void reimportAppServerDescriptors(FACET_TYPE facet, MavenProject mavenProject) {
    AppServerDescriptorsMetaDataProvider provider =
      DescriptorMetaDataRegistry.getInstance().getProvider(myFacetType.getId());

    for (AppServerIntegration integration : AppServerIntegrationsManager.getInstance().getAllIntegrations()) {
      Collection<ConfigFileMetaData> data = provider.getMetaData(integration);
      for (ConfigFileMetaData metaData : data) {
        String path = makePath(mavenProject, getDescriptorsDirectoryPath(mavenProject), metaData.getDirectoryPath(), metaData.getFileName());
        setDescriptor(facet, metaData, path);
      }
    }
  }

  /**
   * Default descriptors location, relative to the project; subclasses may point elsewhere.
   */
  @NotNull
  protected String getDescriptorsDirectoryPath(MavenProject mavenProject) {
    return "src/main/resources";
  }

  /**
   * The exploded artifact gets the clash-aware directory. The archive gets the build directory as
   * output, and its file name only when its root element is an archive element; other root kinds
   * keep their own naming.
   */
  private void configureArtifactPaths(MavenProject p, ModifiableArtifact artifact, boolean exploded) {
    if (exploded) {
      artifact.setOutputPath(doGetExplodedPath(p));
    }
    else {
      artifact.setOutputPath(getArchiveOutputPath(p));
      CompositePackagingElement<?> root = artifact.getRootElement();
      if (root instanceof ArchivePackagingElement) {
        ((ArchivePackagingElement)root).setArchiveFileName(getTargetFileName(p));
      }
    }
  }

  /**
   * Looks up the exploded or archive artifact by the name derived from packaging, module and flag,
   * and returns its modifiable form from the shared artifact model, so all changes go into the
   * same uncommitted model.
   */
  protected ModifiableArtifact findArtifact(IdeModifiableModelsProvider modelsProvider, final Module module, boolean exploded) {
    PackagingModifiableModel packagingModifiableModel = modelsProvider.getModifiableModel(PackagingModifiableModel.class);
    ModifiableArtifactModel artifactModel = packagingModifiableModel.getModifiableArtifactModel();
    return artifactModel.getOrCreateModifiableArtifact(artifactModel.findArtifact(MavenUtil.getArtifactName(myPackaging, module, exploded)));
  }

  /**
   * Linear scan of exploded EJB artifacts for one named as the dependency module's exploded
   * ejb-client artifact; returns null if none matches.
   */
  @Nullable
  protected static Artifact findEjbClientArtifactDependency(Module depModule, IdeModifiableModelsProvider modelsProvider) {
    ModifiableArtifactModel artifactModel = modelsProvider.getModifiableModel(PackagingModifiableModel.class).getModifiableArtifactModel();
    for (Artifact artifact : artifactModel.getArtifactsByType(JavaeeArtifactUtil.getInstance().getExplodedEjbArtifactType())) {
      if (artifact.getName().equals(MavenUtil.getEjbClientArtifactName(depModule, true))) {
        return artifact;
      }
    }
    return null;
  }

  /**
   * An artifact that already exists with the expected type is left alone. One that is missing is
   * created. One whose type no longer matches getArtifactType is removed and re-created under the
   * same name.
   */
  protected void ensureArtifactExists(MavenProject p,
                                      IdeModifiableModelsProvider modelsProvider,
                                      Module module,
                                      boolean exploded) {
    String artifactName = MavenUtil.getArtifactName(myPackaging, module, exploded);
    ModifiableArtifactModel artifactModel = modelsProvider.getModifiableModel(PackagingModifiableModel.class).getModifiableArtifactModel();
    Artifact artifact = artifactModel.findArtifact(artifactName);
    ArtifactType artifactType = getArtifactType(exploded);
    if (artifact == null || !artifact.getArtifactType().equals(artifactType)) {
      if (artifact != null) {
        artifactModel.removeArtifact(artifact);
      }
      ModifiableArtifact res = addArtifact(artifactName, artifactType, artifactModel);
      // Paths are set here whatever the Maven-output setting is, so a newly created artifact
      // always starts with Maven-derived output paths.
      configureArtifactPaths(p, res, exploded);
    }
  }

  /**
   * Supplies the exploded or archive artifact type; ensureArtifactExists compares it with the
   * existing artifact's type to decide on re-creation.
   */
  protected abstract ArtifactType getArtifactType(boolean exploded);

  /**
   * Two passes. The loop records each dependency's default file name and queues a task that
   * packages it. Only after every name is known do the tasks run, so each task can tell whether
   * its default name clashes with another dependency's.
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
    // Clears the root and re-adds the facet resources and manifest, so dependencies from earlier
    // imports are dropped before the current ones are added.
    prepareRootElement(facet, artifact.getRootElement(), mavenProject);

    Map<String, Boolean> conflictingJarNames = new HashMap<>();
    List<Runnable> dependenciesToAdd = new ArrayList<>();

    for (MavenArtifact mavenArtifact : getOrderedDependenciesToPackage(mavenProject)) {
      // Dependencies reported as not exportable are never packaged and take no part in
      // name-conflict counting.
      if (!mavenArtifact.isExportable()) {
        continue;
      }
      // A dependency that is itself a project in the Maven tree is packaged from its module's
      // output; any other dependency is packaged from its imported library.
      MavenProject p = mavenTree.findProject(mavenArtifact.getMavenId());
      if (p != null) {
        final String jarFileName = getJarFileNameForModule(mavenProject, mavenArtifact, p, false);
        // The first occurrence of a name stores false; any later occurrence flips it to true. For
        // example, two dependencies both defaulting to util-1.0.jar leave util-1.0.jar mapped to
        // true.
        conflictingJarNames.merge(jarFileName, false, (k, v) -> true);

        dependenciesToAdd.add(() -> {
          // Evaluated when the task runs, after pruning, so containsKey is true only for names
          // produced by two or more dependencies, and each of those gets the conflict form.
          String resultFileName = conflictingJarNames.containsKey(jarFileName) ?
                                  getJarFileNameForModule(mavenProject, mavenArtifact, p, true) : jarFileName;
          Module depModule =
            modelsProvider.getModifiableModuleModel().findModuleByName(mavenProjectToModuleName.get(p));
          if (depModule != null) {
            // A facet-level dependency is tried first, and the module output is packaged only when
            // the subclass hook reports it did not handle it.
            if (!addFacetDependency(modelsProvider, mavenProject, facet, artifact, depModule, mavenArtifact, resultFileName)) {
                  addModuleDependency(modelsProvider, mavenProject, artifact, depModule, mavenArtifact, resultFileName);
            }
          }
        });
      }
      else {
        final String jarFileName = getJarFileNameForLibrary(mavenProject, facet, mavenArtifact, false);
        conflictingJarNames.merge(jarFileName, false, (k, v) -> true);
        dependenciesToAdd.add(() -> {
          String resultFileName = conflictingJarNames.containsKey(jarFileName) ?
                                  getJarFileNameForLibrary(mavenProject, facet, mavenArtifact, true) : jarFileName;
          // When the custom hook returns true it has taken over packaging, and the library is not
          // added.
          if (!reimportCustomDependencyPackaging(mavenProject, facet, mavenArtifact, postTasks)) {
            Library library = rootModel.findLibrary(mavenArtifact);
            // Nothing is packaged if the root model has no library for this artifact.
            if (library != null) {
              addLibraryDependency(modelsProvider, module.getProject(), mavenProject, facet,
                                   artifact, library, mavenArtifact, resultFileName);
            }
          }
        });
      }
    }

    // Drops names that occurred only once, which leaves the map holding exactly the conflicting
    // names. This must finish before the queued tasks run.
    for (Iterator<Map.Entry<String, Boolean>> iterator = conflictingJarNames.entrySet().iterator(); iterator.hasNext(); ) {
      if (!iterator.next().getValue()) {
        iterator.remove();
      }
    }
    dependenciesToAdd.forEach(Runnable::run);
  }

  /**
   * Without conflict, the name is the dependency project's final name plus the artifact's
   * classifier and extension. For example, final name core-1.0, classifier tests and extension jar
   * give core-1.0-tests.jar. With conflict, the project's group id, artifact id and version are
   * used instead, e.g. com.example-core-1.0-tests.jar.
   */
  @NotNull
  protected String getJarFileNameForModule(MavenProject mavenProject,
                                           final MavenArtifact depArtifact,
                                           MavenProject depProject,
                                           boolean withConflict) {
    if (withConflict) {
      MavenId id = depProject.getMavenId();
      return id.getGroupId() + "-" + id.getArtifactId() + "-" + id.getVersion() + (StringUtil
        .isEmpty(depArtifact.getClassifier()) ? "" : "-" + depArtifact.getClassifier()) +
             "." + depArtifact.getExtension();
    }
    return depProject.getFinalName() + (StringUtil.isEmpty(depArtifact.getClassifier()) ? "" : "-" + depArtifact.getClassifier())
         + "." + depArtifact.getExtension();
  }

  /**
   * When version equals base version, the resolved file's real name is used. Otherwise, for an
   * artifact whose resolved version differs from its base version, the name is rebuilt with the
   * base version so it stays the same across resolutions. A conflict only prefixes the group id
   * and a dash.
   */
  @NotNull
  protected String getJarFileNameForLibrary(MavenProject mavenProject, FACET_TYPE facet, final MavenArtifact mavenArtifact, boolean withConflict) {
    String fileName;

    if (Comparing.equal(mavenArtifact.getVersion(), mavenArtifact.getBaseVersion())) {
      fileName = mavenArtifact.getFile().getName();
    }
    else {
      fileName = mavenArtifact.getFileNameWithBaseVersion(null, null);
    }

    return withConflict ? (mavenArtifact.getGroupId() + "-" + fileName) : fileName;
  }

  /**
   * Resets the artifact root to facet resources plus the manifest; dependencies are added
   * afterwards by the caller.
   */
  protected void prepareRootElement(FACET_TYPE facet, CompositePackagingElement<?> rootElement, MavenProject mavenProject) {
    rootElement.removeAllChildren();
    rootElement.addOrFindChild(JavaeeArtifactUtil.getInstance().createFacetResourcesElement(facet));
    prepareArtifactManifest(rootElement, mavenProject);
  }

  protected void prepareArtifactManifest(CompositePackagingElement<?> rootElement, MavenProject mavenProject) {
    // Takes the manifest from META-INF/MANIFEST.MF under the clash-aware exploded path, so it
    // follows the .<extension> renaming done by doGetExplodedPath.
    String manifestPath = FileUtil.toSystemIndependentName(doGetExplodedPath(mavenProject) + "/" + "META-INF/MANIFEST.MF");
    rootElement.addOrFindChild(PackagingElementFactory.getInstance().createFileCopyWithParentDirectories(manifestPath, ManifestFileUtil.MANIFEST_DIR_NAME));
  }

  /**
   * Default order is the project's dependency list as given; subclasses may reorder, which also
   * changes which occurrence is counted first for name conflicts.
   */
  protected List<MavenArtifact> getOrderedDependenciesToPackage(MavenProject mavenProject) {
    return mavenProject.getDependencies();
  }

  /**
   * Default handles nothing, so every non-module dependency falls through to library packaging.
   */
  @SuppressWarnings({"UnusedParameters", "SameReturnValue"})
  protected boolean reimportCustomDependencyPackaging(MavenProject mavenProject,
                                                      FACET_TYPE facet,
                                                      MavenArtifact depArtifact,
                                                      List<MavenProjectsProcessorTask> postTasks) {
    return false;
  }

  /**
   * Default returns false, so module dependencies are packaged as module output unless a subclass
   * overrides this.
   */
  protected boolean addFacetDependency(IdeModifiableModelsProvider modelsProvider,
                                       MavenProject mavenProject,
                                       FACET_TYPE facet,
                                       ModifiableArtifact artifact,
                                       Module depModule,
                                       MavenArtifact depArtifact, @NotNull String jarFileName) {
    return false;
  }

  /**
   * Returns the module's first facet found, trying types in the order given; returns null if none
   * is present or no types are passed.
   */
  @Nullable
  protected JavaeeFacet findFacetDependency(Module module,
                                            IdeModifiableModelsProvider modifiableModelsProvider,
                                            JavaeeFacetType... types) {
    ModifiableFacetModel facetModel = modifiableModelsProvider.getModifiableFacetModel(module);
    for (JavaeeFacetType each : types) {
      JavaeeFacet f = (JavaeeFacet)facetModel.getFacetByType(each.getId());
      if (f != null) {
        return f;
      }
    }
    return null;
  }

  /**
   * Places the module jar under the normalized dependency packaging path from
   * buildCopyPackagingUrl.
   */
  protected void addModuleDependency(IdeModifiableModelsProvider modelsProvider,
                                     MavenProject mavenProject,
                                     ModifiableArtifact artifact,
                                     Module depModule, MavenArtifact depArtifact, @NotNull String jarFileName) {
    doAddModuleDependency(modelsProvider, mavenProject, artifact, depModule, depArtifact, jarFileName, buildCopyPackagingUrl(mavenProject));
  }

  /**
   * Wraps the module output in an element named jarFileName: a directory when the artifact unpacks
   * nested archives, otherwise an archive. A dependency with classifier tests contributes the
   * module's test output instead of its production output.
   */
  protected void doAddModuleDependency(IdeModifiableModelsProvider modelsProvider,
                                       MavenProject mavenProject,
                                       ModifiableArtifact artifact,
                                       Module depModule,
                                       MavenArtifact depArtifact,
                                       String jarFileName,
                                       String relativeOutputPath) {
    PackagingElementFactory factory = PackagingElementFactory.getInstance();
    JavaeeArtifactProperties artifactProperties = getProperties(artifact);
    boolean unpackModuleJars = artifactProperties != null && artifactProperties.getUnpackNestedArchives();
    CompositePackagingElement<?> packagingElement = unpackModuleJars ? factory.createDirectory(jarFileName)
                                                                     : factory.createArchive(jarFileName);
    PackagingElement<?> moduleOutput = depArtifact != null && "tests".equals(depArtifact.getClassifier()) ?
                                       factory.createTestModuleOutput(depModule) : factory.createModuleOutput(depModule);
    packagingElement.addOrFindChild(moduleOutput);

    addPackagingElements(modelsProvider, mavenProject, artifact, relativeOutputPath, Collections.singletonList(packagingElement));
  }

  /**
   * Two independent steps, controlled by subclass hooks: optionally record the elements on the
   * artifact's manifest classpath, and optionally add them to the artifact root under
   * relativeOutputPath. Either, both or neither may happen.
   */
  private void addPackagingElements(IdeModifiableModelsProvider modelsProvider,
                                    MavenProject mavenProject,
                                    ModifiableArtifact artifact,
                                    String relativeOutputPath,
                                    final List<? extends PackagingElement<?>> elements) {
    PackagingModifiableModel packagingModel = modelsProvider.getModifiableModel(PackagingModifiableModel.class);
    PackagingElementFactory factory = PackagingElementFactory.getInstance();
    if (isLinkViaManifest(mavenProject)) {
      String classpathPrefix = getManifestClasspathPrefix(mavenProject);
      // The classpath is computed from copies wrapped in their own parent directories, kept apart
      // from the original elements that may be added to the root below.
      List<PackagingElement<?>> copiedElements = new ArrayList<>();
      for (PackagingElement<?> element : elements) {
        copiedElements.add(ArtifactUtil.copyWithChildren(element, packagingModel.getPackagingElementResolvingContext().getProject()));
      }
      // The manifest classpath prefix replaces the packaging path when the prefix is non-null. For
      // example, prefix lib/ places entries under lib/ even though the files themselves are packed
      // under relativeOutputPath.
      List<? extends PackagingElement<?>> classpathElements = factory.createParentDirectories(StringUtil.notNullize(classpathPrefix, relativeOutputPath), copiedElements);

      ArtifactExternalDependenciesImporter importer = packagingModel.getArtifactExternalDependenciesImporter();
      List<String> classpath = ManifestFileUtil.getClasspathForElements(classpathElements, packagingModel.getPackagingElementResolvingContext(), artifact.getArtifactType());
      ManifestFileConfiguration manifestFile = importer.getManifestFile(artifact, packagingModel.getPackagingElementResolvingContext());
      // If the importer finds no manifest for the artifact, the computed classpath is dropped
      // silently.
      if (manifestFile != null) {
        manifestFile.addToClasspath(classpath);
      }
    }

    if (shouldIncludeInArtifact(mavenProject)) {
      artifact.getRootElement().addOrFindChildren(factory.createParentDirectories(relativeOutputPath, elements));
    }
  }

  protected void addLibraryDependency(IdeModifiableModelsProvider modelsProvider,
                                      Project project,
                                      MavenProject mavenProject,
                                      JavaeeFacet facet,
                                      ModifiableArtifact artifact,
                                      Library depLibrary,
                                      MavenArtifact depArtifact, @NotNull String jarFileName) {
    doAddLibraryDependency(modelsProvider, mavenProject, artifact, depLibrary, buildCopyPackagingUrl(mavenProject), jarFileName);
  }

  protected void doAddLibraryDependency(IdeModifiableModelsProvider modelsProvider,
                                        MavenProject mavenProject,
                                        ModifiableArtifact artifact,
                                        Library depLibrary,
                                        String relativeOutputPath,
                                        String jarFileName) {
    addPackagingElements(modelsProvider, mavenProject, artifact, relativeOutputPath,
                         createLibraryElements(depLibrary, jarFileName, modelsProvider));
  }

  /**
   * A library with exactly one classes root whose file name differs from jarFileName is copied
   * under jarFileName; for example util-1.0.jar is packed as com.example-util-1.0.jar after a
   * conflict. Libraries with several roots, or whose name already matches, are packed as standard
   * library elements with their own names.
   */
  private static List<? extends PackagingElement<?>> createLibraryElements(Library depLibrary,
                                                                           String jarFileName,
                                                                           IdeModifiableModelsProvider modelsProvider) {
    String[] urls = modelsProvider.getLibraryUrls(depLibrary, OrderRootType.CLASSES);
    if (urls.length == 1) {
      String filePath = FileUtil.toSystemIndependentName(PathUtil.getLocalPath(VfsUtilCore.urlToPath(urls[0])));
      String fileName = PathUtil.getFileName(filePath);
      if (!fileName.equals(jarFileName)) {
        return Collections.singletonList(PackagingElementFactory.getInstance().createFileCopy(filePath, jarFileName));
      }
    }
    return PackagingElementFactory.getInstance().createLibraryElements(depLibrary);
  }

  /**
   * Passes rootModel.getSourceRootUrls(false) to setSourceRoots, which does nothing by default, so
   * this has an effect only when a subclass overrides setSourceRoots.
   */
  protected void reimportSourceRoots(FACET_TYPE facet, MavenRootModelAdapter rootModel) {
    setSourceRoots(facet, rootModel.getSourceRootUrls(false));
  }

  @SuppressWarnings({"UnusedDeclaration"})
  protected void setSourceRoots(FACET_TYPE f, String[] urls) {
  }


  /**
   * If no file exists at the path, the facet's current descriptor setting is left unchanged.
   */
  protected void setDescriptor(FACET_TYPE facet, ConfigFileMetaData metaData, String path) {
    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(path);
    if (file == null) return;
    setDescriptorUrl(facet, metaData, file.getUrl());
  }

  /**
   * Replaces the facet's descriptor entry for this metadata with the given URL.
   */
  protected void setDescriptorUrl(FACET_TYPE facet, ConfigFileMetaData metaData, String url) {
    facet.getDescriptorsContainer().getConfiguration().replaceConfigFile(metaData, url);
  }

  /**
   * Ensures the path has exactly one leading and one trailing slash added where missing. For
   * example, lib becomes /lib/, and /lib/ stays as it is.
   */
  private String buildCopyPackagingUrl(MavenProject project) {
    String url = getDependencyPackagingUrl(project);
    if (!StringUtil.startsWithChar(url, '/')) url = "/" + url;
    if (!StringUtil.endsWithChar(url, '/')) url = url + "/";
    return url;
  }

  /**
   * Default false: dependencies are not added to the manifest classpath.
   */
  protected boolean isLinkViaManifest(MavenProject project) {
    return false;
  }

  @Nullable
  public String getManifestClasspathPrefix(MavenProject project) {
    return null;
  }

  /**
   * Default true: dependencies are always packed into the exploded artifact.
   */
  protected boolean shouldIncludeInArtifact(MavenProject project) {
    return true;
  }

  /**
   * Default packaging location for dependency jars comes from the facet type;
   * buildCopyPackagingUrl normalizes its slashes.
   */
  protected String getDependencyPackagingUrl(MavenProject project) {
    return myFacetType.getDefaultUriForJar();
  }

  @Nullable
  protected Element findConfigElementForArtifact(MavenArtifact artifact, MavenProject project, String path, String childPath) {
    ArtifactConfig config = findConfigElementForArtifact(artifact, getArtifactConfigs(project, path, childPath));
    return config == null ? null : config.config;
  }

  /**
   * Two passes. First it looks for an entry whose classifier equals the artifact's classifier,
   * then for an entry with no classifier. For example, an artifact with classifier tests matches a
   * tests entry first and otherwise falls back to a classifier-less entry for the same group and
   * artifact id. An artifact without a classifier only ever matches classifier-less entries.
   */
  @Nullable
  protected ArtifactConfig findConfigElementForArtifact(MavenArtifact artifact, List<ArtifactConfig> configs) {
    for (String each : new String[]{artifact.getClassifier(), null}) {
      for (ArtifactConfig eachConfig : configs) {
        if (eachConfig.groupId.equals(artifact.getGroupId())
            && eachConfig.artifactId.equals(artifact.getArtifactId())
            && Comparing.equal(each, eachConfig.classifier)) {
          return eachConfig;
        }
      }
    }
    return null;
  }

  /**
   * Reads entries from the plugin configuration at path/childPath. Entries missing groupId or
   * artifactId are skipped, and an empty list is returned when the project has no plugin
   * configuration.
   */
  protected List<ArtifactConfig> getArtifactConfigs(MavenProject project, String path, String childPath) {
    Element element = getConfig(project);

    if (element == null) return Collections.emptyList();

    List<ArtifactConfig> result = new SmartList<>();
    for (Element each : MavenJDOMUtil.findChildrenByPath(element, path, childPath)) {
      String groupId = MavenJDOMUtil.findChildValueByPath(each, "groupId");
      String artifactId = MavenJDOMUtil.findChildValueByPath(each, "artifactId");
      String classifier = MavenJDOMUtil.findChildValueByPath(each, "classifier");

      if (groupId != null && artifactId != null) {
        result.add(new ArtifactConfig(groupId, artifactId, classifier, each));
      }
    }
    return result;
  }

  /**
   * One artifact entry from plugin configuration: its coordinates plus the raw XML element, so
   * callers can read further settings from it.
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

    public ArtifactConfig(@NotNull String groupId, @NotNull String artifactId, String classifier, Element config) {
      this.groupId = groupId;
      this.artifactId = artifactId;
      this.classifier = classifier;
      this.config = config;
    }
  }
}
