/*
 * Maps the maven-ear-plugin configuration of a Maven project onto a Java EE application facet, its
 * EAR artifacts and a generated application.xml during import. reimportJavaeeFacet sets the
 * descriptor URLs and then calls the base importer, which calls back into addFacetDependency,
 * addModuleDependency and addLibraryDependency. Each of these goes through link(), which reads the
 * per-module plugin configuration and hands the resolved directory and file name to a Linker.
 * Linkers for facets and Java modules queue ApplicationXmlAppender edits in myAppenders; once the
 * base call returns, the queue is copied into a GenerateApplicationXmlPostTask and cleared, and
 * that task later creates application.xml and applies the edits. postProcess separately handles
 * skinnyWars by inlining WAR artifacts into the EAR and dropping WAR libraries already on the EAR
 * manifest classpath.
 */
package org.jetbrains.idea.maven.ext.javaee.ear;

import com.intellij.facet.FacetConfiguration;
import com.intellij.facet.FacetType;
import com.intellij.facet.FacetTypeId;
import com.intellij.ide.highlighter.XmlFileType;
import com.intellij.jam.model.util.JamCommonUtil;
import com.intellij.javaee.DeploymentDescriptorsConstants;
import com.intellij.javaee.application.facet.JavaeeApplicationFacet;
import com.intellij.javaee.application.facet.JavaeeApplicationFacetConfiguration;
import com.intellij.javaee.application.facet.JavaeeApplicationFacetEx;
import com.intellij.javaee.application.facet.JavaeeApplicationFacetType;
import com.intellij.javaee.application.model.xml.application.JavaeeApplication;
import com.intellij.javaee.application.model.xml.application.JavaeeModule;
import com.intellij.javaee.artifact.JavaeeArtifactUtil;
import com.intellij.javaee.ejb.facet.EjbFacet;
import com.intellij.javaee.facet.JavaeeFacet;
import com.intellij.javaee.facet.JavaeeFacetEx;
import com.intellij.javaee.facet.JavaeeFacetType;
import com.intellij.javaee.ui.packaging.WebApplicationArtifactType;
import com.intellij.javaee.web.artifact.WebArtifactUtil;
import com.intellij.javaee.web.facet.WebFacet;
import com.intellij.javaee.web.facet.WebFacetType;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.externalSystem.project.PackagingModel;
import com.intellij.openapi.externalSystem.project.PackagingModifiableModel;
import com.intellij.openapi.externalSystem.service.project.IdeModifiableModelsProvider;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.packaging.artifacts.Artifact;
import com.intellij.packaging.artifacts.ArtifactType;
import com.intellij.packaging.artifacts.ModifiableArtifact;
import com.intellij.packaging.artifacts.ModifiableArtifactModel;
import com.intellij.packaging.elements.ArtifactRootElement;
import com.intellij.packaging.elements.CompositePackagingElement;
import com.intellij.packaging.elements.PackagingElement;
import com.intellij.packaging.elements.PackagingElementFactory;
import com.intellij.packaging.impl.artifacts.ArtifactUtil;
import com.intellij.packaging.impl.artifacts.PackagingElementPath;
import com.intellij.packaging.impl.artifacts.PackagingElementProcessor;
import com.intellij.packaging.impl.elements.ArchivePackagingElement;
import com.intellij.packaging.impl.elements.ArtifactElementType;
import com.intellij.packaging.impl.elements.ArtifactPackagingElement;
import com.intellij.packaging.impl.elements.FileCopyPackagingElement;
import com.intellij.packaging.impl.elements.LibraryPackagingElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.util.PathUtil;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.descriptors.ConfigFileFactory;
import com.intellij.util.descriptors.ConfigFileMetaData;
import com.intellij.util.descriptors.ConfigFileVersion;
import com.intellij.util.text.VersionComparatorUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.idea.maven.ext.javaee.JavaeeArtifactProperties;
import org.jetbrains.idea.maven.ext.javaee.JavaeeFacetImporterBase;
import org.jetbrains.idea.maven.ext.javaee.JavaeeFacetLibraryWrapper;
import org.jetbrains.idea.maven.ext.javaee.JavaeePostTask;
import org.jetbrains.idea.maven.ext.javaee.LibraryHelper;
import org.jetbrains.idea.maven.ext.javaee.ModuleFacetHelper;
import org.jetbrains.idea.maven.ext.javaee.OutputFileNameMappingResolver;
import org.jetbrains.idea.maven.model.MavenArtifact;
import org.jetbrains.idea.maven.model.MavenPlugin;
import org.jetbrains.idea.maven.project.MavenConsole;
import org.jetbrains.idea.maven.project.MavenEmbeddersManager;
import org.jetbrains.idea.maven.project.MavenProject;
import org.jetbrains.idea.maven.project.MavenProjectChanges;
import org.jetbrains.idea.maven.project.MavenProjectsProcessorTask;
import org.jetbrains.idea.maven.project.MavenProjectsTree;
import org.jetbrains.idea.maven.utils.ManifestBuilder;
import org.jetbrains.idea.maven.utils.MavenJDOMUtil;
import org.jetbrains.idea.maven.utils.MavenProgressIndicator;
import org.jetbrains.idea.maven.utils.MavenUtil;

class EarFacetImporter extends JavaeeFacetImporterBase<JavaeeApplicationFacet, JavaeeApplicationFacetConfiguration, JavaeeApplicationFacetType> {

  /**
   * Used only to log an IOException raised while generating application.xml.
   */
  private static final Logger LOG = Logger.getInstance(EarFacetImporter.class);
  /**
   * Name of the plugin configuration element whose children hold per-module settings, searched by
   * findModuleConfig.
   */
  private static final String MODULES_ELEMENT = "modules";
  /**
   * Pending application.xml edits for the reimport in progress, filled by writeFacetIntoAppXml and
   * writeJavaModuleIntoAppXml from the Linker callbacks, then copied into the post task and
   * cleared in reimportJavaeeFacet's finally block.
   */
  private final List<ApplicationXmlAppender> myAppenders = new ArrayList<>();

  /**
   * Binds this importer to the maven-ear-plugin coordinates, the "ear" packaging and the Java EE
   * application facet type.
   */
  EarFacetImporter() {
    super("org.apache.maven.plugins", "maven-ear-plugin", "ear", JavaeeApplicationFacetType.getInstance(), "JavaEE");
  }

  @Override
  protected void prepareRootElement(Project project, String moduleName, final String facetName,
                                    final MavenProject mavenProject, final CompositePackagingElement<?> rootElement) {
    // Runs the base preparation first, then adds the EAR source directory contents on top of it.
    super.prepareRootElement(project, moduleName, facetName, mavenProject, rootElement);

    // An explicit earSourceDirectory wins; otherwise src/main/application is used only if it
    // exists on disk, so projects without that folder get no directory copy at all.
    String sourceDirectory = findConfigValue(mavenProject, "earSourceDirectory");
    if (sourceDirectory == null) {
      String defaultPath = makePath(mavenProject, "src/main/application");
      if (new File(FileUtil.toSystemDependentName(defaultPath)).exists()) {
        sourceDirectory = defaultPath;
      }
    }
    if (sourceDirectory != null) {
      // Copies the directory's contents to the artifact root "/", creating parent directories as
      // needed.
      rootElement.addOrFindChild(
        PackagingElementFactory.getInstance().createDirectoryCopyWithParentDirectories(FileUtil.toSystemIndependentName(sourceDirectory), "/"));
    }
  }

  @Override
  protected String getExplodedPath(final MavenProject p) {
    // A non-blank workDirectory is resolved against the project directory when relative, e.g.
    // "target/ear" in project /p becomes /p/target/ear after canonicalisation; otherwise the
    // exploded output is buildDirectory/finalName.
    String workDirectory = findConfigValue(p, "workDirectory");
    if (!StringUtil.isEmptyOrSpaces(workDirectory)) {
      if (!FileUtil.isAbsolute(workDirectory)) {
        workDirectory = p.getDirectory() + "/" + workDirectory;
      }
      return FileUtil.toSystemIndependentName(FileUtil.toCanonicalPath(workDirectory));
    }

    return makePath(p, p.getBuildDirectory(), p.getFinalName());
  }

  @Override
  protected String getArchiveOutputPath(final MavenProject p) {
    // Same resolution as getExplodedPath, applied to outputDirectory; a blank or absent value
    // falls back to the base importer's archive path.
    String outputDirectory = findConfigValue(p, "outputDirectory");
    if (!StringUtil.isEmptyOrSpaces(outputDirectory)) {
      if (!FileUtil.isAbsolute(outputDirectory)) {
        outputDirectory = p.getDirectory() + "/" + outputDirectory;
      }
      return FileUtil.toSystemIndependentName(FileUtil.toCanonicalPath(outputDirectory));
    }

    return super.getArchiveOutputPath(p);
  }

  @Override
  protected String getTargetName(final MavenProject p) {
    // A non-blank earName replaces the target name; blank values are ignored rather than producing
    // an empty name.
    final String earName = findConfigValue(p, "earName");
    if (!StringUtil.isEmptyOrSpaces(earName)) {
      return earName;
    }

    return super.getTargetName(p);
  }

  @Override
  @NotNull
  protected String getJarFileNameForLibrary(MavenProject mavenProject, MavenArtifact mavenArtifact, boolean withConflict) {
    // Libraries and module dependencies share one naming scheme driven by the dependency's Maven
    // artifact.
    return generateJarName(mavenProject, mavenArtifact, withConflict);
  }

  @Override
  @NotNull
  protected String getJarFileNameForModule(MavenProject mavenProject, MavenArtifact depArtifact, MavenProject depProject, boolean withConflict) {
    // depProject is not consulted; the name depends only on the project's plugin settings and
    // depArtifact.
    return generateJarName(mavenProject, depArtifact, withConflict);
  }

  @NotNull
  private String generateJarName(MavenProject mavenProject, MavenArtifact mavenArtifact, boolean withConflict) {
    // Plugin versions below 3.0.0 use the legacy fileNameMapping setting; compare("3.0.0",
    // "2.10.1") is positive, so 2.10.1 takes this branch. A missing plugin or missing version
    // falls through to the 3.x scheme.
    MavenPlugin plugin = mavenProject.findPlugin(myPluginGroupID, myPluginArtifactID);
    String version = plugin == null ? null : plugin.getVersion();
    if (version != null && VersionComparatorUtil.compare("3.0.0", version) > 0) {
      String fileNameMapping = findConfigValue(mavenProject, "fileNameMapping");
      return OutputFileNameMappingResolver.resolveLegacyFileNameMapping(StringUtil.notNullize(fileNameMapping), mavenArtifact, withConflict);
    }

    String outputFileNameMapping = findConfigValue(mavenProject, "outputFileNameMapping");
    // On a name conflict a configured mapping without a groupId placeholder gets one prefixed,
    // e.g. "@{artifactId}@.@{extension}@" becomes "@{groupId}@-@{artifactId}@.@{extension}@"; the
    // default mapping already contains groupId, so it is left alone.
    if (withConflict && outputFileNameMapping != null && !outputFileNameMapping.contains("@{groupId}@")) {
      outputFileNameMapping = "@{groupId}@-" + outputFileNameMapping;
    }
    // Falls back to DEFAULT_OUTPUT_MAPPING when no outputFileNameMapping is configured.
    return OutputFileNameMappingResolver.resolveOutputFileNameMapping(StringUtil.notNullize(outputFileNameMapping, DEFAULT_OUTPUT_MAPPING), mavenArtifact);
  }

  /**
   * Template of groupId, artifactId and version joined by dashes, followed by the optional
   * dash-prefixed classifier and the extension.
   */
  private static final String DEFAULT_OUTPUT_MAPPING = "@{groupId}@-@{artifactId}@-@{version}@@{dashClassifier?}@.@{extension}@";

  @Override
  protected void reimportJavaeeFacet(@NotNull Project project,
                                     @NotNull String moduleName,
                                     String @NotNull [] sourceRoots,
                                     @NotNull LibraryHelper libraryHelper,
                                     @NotNull ModuleFacetHelper moduleFacetHelper,
                                     @NotNull PackagingModel packagingModel,
                                     @NotNull JavaeeFacetEx facet,
                                     @NotNull String facetName,
                                     @NotNull MavenProjectsTree mavenTree,
                                     @NotNull MavenProject mavenProject,
                                     @NotNull Map<MavenProject, String> mavenProjectToModuleName,
                                     @NotNull List<MavenProjectsProcessorTask> postTasks) {

    // Descriptor location: applicationXml if configured, otherwise application.xml inside
    // generatedDescriptorLocation, or inside the build directory when that is also absent.
    String descriptorPath = findConfigValue(mavenProject, "applicationXml");
    if (descriptorPath == null) {
      String descriptorDir = findConfigValue(mavenProject, "generatedDescriptorLocation");
      if (descriptorDir == null) {
        descriptorDir = mavenProject.getBuildDirectory();
      }
      descriptorPath = makePath(mavenProject, descriptorDir, "application.xml");
    }
    // Relative paths, including a relative applicationXml value, are resolved against the Maven
    // project directory.
    if (!new File(descriptorPath).isAbsolute()) {
      descriptorPath = mavenProject.getDirectory() + "/" + descriptorPath;
    }

    // Only the URL is recorded here; the file need not exist yet, since
    // GenerateApplicationXmlPostTask creates it later.
    setDescriptorUrl(facet, DeploymentDescriptorsConstants.APPLICATION_XML_META_DATA, VfsUtilCore.pathToUrl(descriptorPath));

    // Any jboss configuration element adds a jboss-app.xml descriptor in the build directory, but
    // only when the JBoss descriptor metadata can be found.
    if (getConfig(mavenProject, "jboss") != null) {
      final ConfigFileMetaData metaData = EarUtils.findJBossAppDescriptorMetaData();
      if (metaData != null) {
        setDescriptorUrl(facet, metaData,
                         VfsUtilCore.pathToUrl(makePath(mavenProject, mavenProject.getBuildDirectory(), "jboss-app.xml")));
      }
    }

    try {
      // The base call drives the add*Dependency callbacks, which fill myAppenders with the edits
      // collected for this module.
      super.reimportJavaeeFacet(project, moduleName, sourceRoots, libraryHelper, moduleFacetHelper, packagingModel, facet, facetName,
                                mavenTree,
                                mavenProject, mavenProjectToModuleName, postTasks);
      // The snapshot keeps the task's edits intact after the list is cleared below.
      final ApplicationXmlAppender[] appenders = myAppenders.toArray(new ApplicationXmlAppender[0]);
      postTasks.add(new GenerateApplicationXmlPostTask(mavenProject, ((JavaeeApplicationFacetEx)facet), appenders));
    }
    finally {
      // Clearing in finally keeps edits from a failed import out of the next module's
      // application.xml.
      myAppenders.clear();
    }
  }

  @Override
  public void postProcess(Module module,
                          MavenProject mavenProject,
                          MavenProjectChanges mavenProjectChanges,
                          IdeModifiableModelsProvider modelsProvider) {
    // After the base processing, applies the skinnyWars rewrite using the packaging model from the
    // models provider.
    super.postProcess(module, mavenProject, mavenProjectChanges, modelsProvider);

    Project project = module.getProject();
    String moduleName = module.getName();

    final PackagingModifiableModel packagingModel = (PackagingModifiableModel)modelsProvider.getModifiableModel(PackagingModifiableModel.class);
    processSkinnyWars(packagingModel, project, moduleName, mavenProject);
  }

  protected void processSkinnyWars(PackagingModel packagingModel, Project project, String moduleName, final MavenProject mavenProject) {
    // skinnyWars defaults to false, in which case the EAR artifact is not touched.
    final boolean skinnyWar = Boolean.parseBoolean(findConfigValue(mavenProject, "skinnyWars", "false"));
    if (!skinnyWar) return;

    final ModifiableArtifactModel artifactModel = packagingModel.getModifiableArtifactModel();
    final List<Pair<CompositePackagingElement<?>, ArtifactPackagingElement>> warElements = new ArrayList<>();
    final ModifiableArtifact earArtifact = findArtifact(artifactModel, moduleName, true);
    // Reduces each space-separated entry of the EAR manifest classpath to its file name, e.g.
    // "lib/a-1.0.jar lib/b.jar" gives [a-1.0.jar, b.jar].
    List<String> earClasspathFiles = ContainerUtil.map(StringUtil.split(ManifestBuilder.getClasspath(mavenProject), " "), line -> {
      final int idx = line.lastIndexOf("/");
      return line.substring(idx == -1 ? 0 : idx + 1);
    });
    // With an empty EAR classpath nothing is rewritten, not even the inlining of WAR artifacts.
    if (ContainerUtil.isEmpty(earClasspathFiles)) return;

    // First pass only collects web application artifact references with their parents, so the tree
    // is not changed while it is traversed.
    ArtifactUtil.processPackagingElements(earArtifact, ArtifactElementType.ARTIFACT_ELEMENT_TYPE, new PackagingElementProcessor<ArtifactPackagingElement>() {
      @Override
      public boolean process(@NotNull ArtifactPackagingElement element, @NotNull PackagingElementPath path) {
        final Artifact elementArtifact = element.findArtifact(packagingModel.getPackagingElementResolvingContext());
        if (elementArtifact != null && elementArtifact.getArtifactType() instanceof WebApplicationArtifactType) {
          CompositePackagingElement<?> parent = path.getLastParent();
          // A reference with no parent element cannot be replaced in place and is skipped.
          if (parent == null) {
            return true;
          }
          warElements.add(Pair.pair(parent, element));
        }
        return true;
      }
    }, packagingModel.getPackagingElementResolvingContext(), true);


    // Second pass: each collected WAR reference is replaced by a copy of that WAR's contents.
    for (Pair<CompositePackagingElement<?>, ArtifactPackagingElement> pair : warElements) {
      CompositePackagingElement<?> parent = pair.first;
      ArtifactPackagingElement artifactPackagingElement = pair.second;
      final Artifact warArtifact = artifactPackagingElement.findArtifact(packagingModel.getPackagingElementResolvingContext());
      if (warArtifact == null) continue;

      parent.removeChild(artifactPackagingElement);

      CompositePackagingElement<?> rootElement = warArtifact.getRootElement();
      // Children of an artifact root are copied one by one so no extra root level appears; any
      // other root element, such as an archive, is copied whole.
      if (rootElement instanceof ArtifactRootElement) {
        for (PackagingElement<?> child : rootElement.getChildren()) {
          parent.addOrFindChild(ArtifactUtil.copyWithChildren(child, project));
        }
      }
      else {
        parent.addOrFindChild(ArtifactUtil.copyWithChildren(rootElement, project));
      }

      // The copied WAR layout is then searched for WEB-INF/lib under the same parent; without it
      // there is nothing to thin.
      final CompositePackagingElement<?> webInfElement = parent.findCompositeChild("WEB-INF");
      if (webInfElement == null) continue;

      CompositePackagingElement<?> libElement = webInfElement.findCompositeChild("lib");
      if (libElement == null) continue;

      List<PackagingElement<?>> toRemove = new SmartList<>();
      // A WAR library is removed only if every one of its files is on the EAR classpath;
      // unresolved libraries, libraries with no class files and other element types are kept.
      for (PackagingElement<?> warLibrary : libElement.getChildren()) {
        List<String> warLibraryFiles = new SmartList<>();
        if (warLibrary instanceof LibraryPackagingElement) {
          final Library library = ((LibraryPackagingElement)warLibrary).findLibrary(packagingModel.getPackagingElementResolvingContext());
          if (library == null) continue;

          final String[] files = library.getUrls(OrderRootType.CLASSES);
          warLibraryFiles.addAll(ContainerUtil.map(files, url -> (new File(PathUtil.getLocalPath(url))).getName()));
        }
        else if (warLibrary instanceof ArchivePackagingElement) {
          warLibraryFiles.add(((ArchivePackagingElement)warLibrary).getName());
        }
        // For example a library with a.jar and b.jar is kept when the EAR classpath lists only
        // a.jar.
        if (warLibraryFiles.isEmpty() || !earClasspathFiles.containsAll(warLibraryFiles)) continue;

        toRemove.add(warLibrary);
      }

      // Removal is deferred until the loop over libElement's children finishes.
      libElement.removeChildren(toRemove);

      CompositePackagingElement<?> metaInfElement = parent.findCompositeChild("META-INF");
      if (metaInfElement == null) continue;

      // Looks for the MANIFEST.MF copy element inside META-INF of the inlined WAR.
      FileCopyPackagingElement manifestFileElement =
        (FileCopyPackagingElement)ContainerUtil.find(metaInfElement.getChildren(), packagingElement -> {
          return packagingElement instanceof FileCopyPackagingElement &&
                 "MANIFEST.MF".equals(((FileCopyPackagingElement)packagingElement).getName());
        });
      if (manifestFileElement != null) {
        // The WAR module name is the artifact name before ":", e.g. "web:war exploded" gives
        // "web", so the manifest source becomes
        // buildDirectory/temp/web/META-INF/SKINNY_MANIFEST.MF, still output under the name
        // MANIFEST.MF.
        String warModuleName = StringUtil.substringBefore(warArtifact.getName(), ":");
        String newManifestPath = mavenProject.getBuildDirectory() + "/temp/" + warModuleName + "/META-INF/SKINNY_MANIFEST.MF";
        String filePath = FileUtil.toSystemIndependentName(FileUtil.toCanonicalPath(newManifestPath));
        manifestFileElement.setFilePath(filePath);
        manifestFileElement.setRenamedOutputFileName("MANIFEST.MF");
      }
    }
  }

  /**
   * Picks the descriptor version whose name exactly equals the plugin's version setting; a missing
   * or unmatched value yields the metadata's default version.
   */
  private ConfigFileVersion getDescriptorVersion(final MavenProject mavenProject, final ConfigFileMetaData metaData) {
    final String version = findConfigValue(mavenProject, "version");
    for (ConfigFileVersion fileVersion: metaData.getVersions()) {
      if (fileVersion.getName().equals(version)) return fileVersion;
    }
    return metaData.getDefaultVersion();
  }

  @Override
  protected ArtifactType getArtifactType(final boolean exploded) {
    // Exploded and archived builds map to the two EAR artifact types.
    return exploded? JavaeeArtifactUtil.getInstance().getExplodedEarArtifactType() : JavaeeArtifactUtil.getInstance().getEarArtifactType();
  }

  @Override
  protected boolean addFacetDependency(final Project project,
                                       final ModifiableArtifactModel artifactModel,
                                       final MavenProject mavenProject,
                                       final ModifiableArtifact artifact,
                                       @NotNull String depModuleName,
                                       final ModuleFacetHelper moduleFacetHelper,
                                       final MavenArtifact depArtifact, @NotNull String jarFileName) {
    // Dependencies of type pom are reported as handled without linking anything.
    if ("pom".equals(depArtifact.getType())) {
      return true;
    }

    // Web is always a candidate and checked first; EJB is added only when a facet type registered
    // under the EJB id is a Java EE facet type.
    final List<JavaeeFacetType<?, ?>> availableFacetTypesList = new ArrayList<>();
    availableFacetTypesList.add(WebFacetType.getInstance());
    FacetType<?, ?> optionalEjb =
            FacetType.EP_NAME.findFirstSafe(next -> next.getId() == EjbFacet.ID);
    if (optionalEjb instanceof JavaeeFacetType) {
      availableFacetTypesList.add((JavaeeFacetType)optionalEjb);
    }

    final JavaeeFacetType[] availableFacetTypes = availableFacetTypesList.toArray(new JavaeeFacetType[0]);

    FacetType<? extends JavaeeFacet, ? extends FacetConfiguration> depFacetType = null;
    for (JavaeeFacetType each : availableFacetTypes) {
      boolean facetInModuleExists = moduleFacetHelper.facetInModuleExists(depModuleName, each);
      if (facetInModuleExists) {
        depFacetType = each;
        break;
      }
    }

    // Resolved before the facet check; when the dependency module has neither a web nor an EJB
    // facet, false is returned and nothing is linked.
    final Artifact artifactDep = findArtifactDependency(artifactModel, depModuleName, depArtifact);
    if (depFacetType == null) {
      return false;
    }

    final FacetTypeId<? extends JavaeeFacet> depFacetTypeId = depFacetType.getId();
    link(mavenProject, depArtifact, jarFileName, true, new Linker() {
      @Override
      public void link(final String dir, @NotNull final String jarFileName, final Element configElement) {
        // Path inside the EAR, e.g. dir "lib" and jar "x.war" give "lib/x.war"; a null or empty
        // dir gives just "x.war".
        final String relativePath = StringUtil.isEmpty(dir) ? jarFileName : (dir + "/" + jarFileName);

        if (artifactDep != null) {
          PackagingElementFactory factory = PackagingElementFactory.getInstance();

          CompositePackagingElement<?> parent;
          // Unpacking decides whether the dependency artifact is nested in a directory or in an
          // archive node at that path.
          if (shouldUnpackNestedArchive(configElement, mavenProject, artifact, depArtifact)) {
            parent = factory.getOrCreateDirectory(artifact.getRootElement(), relativePath);
          }
          else {
            parent = factory.getOrCreateArchive(artifact.getRootElement(), relativePath);
          }

          PackagingElement<?> artifactElement = factory.createArtifactElement(artifactDep.getName(), project);
          parent.addOrFindChild(artifactElement);
        }

        // Only web modules carry a context root, read from the module configuration with "/" as
        // the default.
        boolean isWeb = depFacetTypeId.equals(WebFacet.ID);
        String contextRoot = isWeb ? MavenJDOMUtil.findChildValueByPath(configElement, "contextRoot", "/") : null;
        // The application.xml entry is queued, not written; it is applied by the post task.
        writeFacetIntoAppXml(relativePath, isWeb, contextRoot);
      }
    });

    return true;
  }

  private boolean shouldUnpackNestedArchive(Element moduleConfigElement,
                                            MavenProject mavenProject,
                                            ModifiableArtifact artifact,
                                            MavenArtifact depArtifact) {
    // Unpacking applies when the module's own unpack flag is true, when its type is listed in the
    // comma-separated unpackTypes, or when the EAR artifact's properties ask for nested archives
    // to be unpacked.
    if (Boolean.parseBoolean(MavenJDOMUtil.findChildValueByPath(moduleConfigElement, "unpack"))) return true;

    String unpackTypes = findConfigValue(mavenProject, "unpackTypes");
    if (unpackTypes != null && StringUtil.split(unpackTypes, ",").contains(depArtifact.getType())) return true;

    JavaeeArtifactProperties artifactProperties = getProperties(artifact);
    return artifactProperties != null && artifactProperties.getUnpackNestedArchives();
  }

  @Nullable
  private static Artifact findArtifactDependency(ModifiableArtifactModel artifactModel, String depModuleName, MavenArtifact depArtifact) {
    // For a "client" classifier the EJB client artifact is tried first.
    if ("client".equals(depArtifact.getClassifier())) {
      Artifact artifactDep = findEjbClientArtifactDependency(artifactModel, depModuleName);
      if (artifactDep != null) return artifactDep;
    }
    for (final Artifact artifact : ContainerUtil.concat(
      artifactModel.getArtifactsByType(JavaeeArtifactUtil.getInstance().getExplodedEjbArtifactType()),
      artifactModel.getArtifactsByType(WebArtifactUtil.getInstance().getExplodedWarArtifactType())
    )) {
      String artifactName = artifact.getName();
      // Otherwise the first exploded EJB or WAR artifact named "module:..." wins; non-client
      // dependencies skip names ending in "-client" or "-client exploded", so module "svc" binds
      // to "svc:ejb exploded" but not "svc:ejb-client exploded".
      if (artifactName.startsWith(depModuleName + ":")) {
        if ("client".equals(depArtifact.getClassifier()) ||
            (!artifactName.endsWith("-client") && !artifactName.endsWith("-client exploded"))) {
          return artifact;
        }
      }
    }
    return null;
  }

  @Override
  protected void addModuleDependency(final Project project,
                                     final PackagingModel packagingModel,
                                     final MavenProject mavenProject,
                                     final ModifiableArtifact artifact,
                                     @NotNull final String depModuleName,
                                     final MavenArtifact depArtifact, @NotNull String jarFileName) {

    link(mavenProject, depArtifact, jarFileName, true, new Linker() {
      @Override
      public void link(final String dir, @NotNull final String jarFileName, final Element configElement) {
        // The parent path always ends with a slash: no bundleDir gives "/", and "lib" gives
        // "lib/".
        String parentPath = StringUtil.notNullize(dir)  + "/";
        doAddModuleDependency(project, packagingModel, mavenProject, artifact, depModuleName, depArtifact, jarFileName, parentPath);
      }
    });
  }

  @Override
  protected void addLibraryDependency(final PackagingModel packagingModel,
                                      final Project project,
                                      final MavenProject mavenProject,
                                      final ModifiableArtifact artifact,
                                      final JavaeeFacetLibraryWrapper library,
                                      final String[] libraryUrls,
                                      final MavenArtifact depArtifact, @NotNull String jarFileName) {

    link(mavenProject, depArtifact, jarFileName, true, new Linker() {
      @Override
      public void link(final String dir, @NotNull final String jarFileName, final Element configElement) {
        // A null bundle directory is passed on as an empty string, placing the library at the
        // artifact root.
        doAddLibraryDependency(packagingModel, mavenProject, artifact, library, libraryUrls, StringUtil.notNullize(dir), jarFileName);

        // With includeInApplicationXml set to true, the library is also queued as a java module,
        // at "dir/jar" or at just "jar" when there is no directory.
        if ("true".equals(MavenJDOMUtil.findChildValueByPath(configElement, "includeInApplicationXml"))) {
          String relativePath = StringUtil.notNullize(dir);
          if (relativePath.length() != 0) relativePath += "/";
          relativePath += jarFileName;
          writeJavaModuleIntoAppXml(relativePath);
        }
      }
    });
  }

  /**
   * The queued edit skips adding when any existing module already has the same web-uri (web) or
   * ejb value (EJB), so re-imports do not duplicate entries; otherwise it adds a module with that
   * path and, for web, the context root.
   */
  private void writeFacetIntoAppXml(final String relativePath, final boolean isWeb, @Nullable final String contextRoot) {
    myAppenders.add(root -> {
      for (JavaeeModule module : root.getModules()) {
        final String uri = isWeb ? module.getWeb().getWebUri().getValue() : module.getEjb().getValue();
        if (uri != null && uri.equals(relativePath)) {
          return;
        }
      }

      JavaeeModule module = root.addModule();
      (isWeb ? module.getWeb().getWebUri() : module.getEjb()).setValue(relativePath);
      if (contextRoot != null) {
        module.getWeb().getContextRoot().setValue(contextRoot);
      }
    });
  }

  /**
   * Same duplicate check and add as writeFacetIntoAppXml, but for the java element of a module.
   */
  private void writeJavaModuleIntoAppXml(final String relativePath) {
    myAppenders.add(root -> {
      for (JavaeeModule each : root.getModules()) {
        String javaModule = each.getJava().getStringValue();
        if (javaModule != null && javaModule.equals(relativePath)) {
          return;
        }
      }

      final JavaeeModule m = root.addModule();
      m.getJava().setStringValue(relativePath);
    });
  }

  /**
   * Shared path for all dependency kinds: excluded modules never reach the linker; bundleDir has
   * backslashes turned into slashes and outer slashes trimmed ("\lib\" becomes "lib"), and an
   * empty value means the root; bundleFileName can override the jar name.
   */
  void link(MavenProject mavenProject, MavenArtifact depArtifact, @NotNull String jarFileName, boolean supportsCustomName, Linker linker) {
    final Element moduleConfigElement = findModuleConfig(mavenProject, depArtifact);

    final String excluded = MavenJDOMUtil.findChildValueByPath(moduleConfigElement, "excluded");
    if ("true".equals(excluded)) {
      return;
    }

    String dir = MavenJDOMUtil.findChildValueByPath(moduleConfigElement, "bundleDir");
    if ("".equals(dir)) {
      dir = null;
    }
    else if (dir != null) {
      dir = dir.replace('\\', '/');
      dir = StringUtil.trimStart(dir, "/");
      dir = StringUtil.trimEnd(dir, "/");
    }

    if (supportsCustomName) {
      jarFileName = MavenJDOMUtil.findChildValueByPath(moduleConfigElement, "bundleFileName", jarFileName);
    }

    // jar and ejb-client dependencies without a bundleDir fall back to defaultLibBundleDir, then
    // to defaultJavaBundleDir; if both are absent dir stays null, meaning the EAR root.
    if ("jar".equals(depArtifact.getType()) || "ejb-client".equals(depArtifact.getType())) {
      if (dir == null) {
        dir = findConfigValue(mavenProject, "defaultLibBundleDir");
      }
      if (dir == null) {
        dir = findConfigValue(mavenProject, "defaultJavaBundleDir");
      }
    }

    // configElement may be null when the project has no module entry for this dependency.
    linker.link(dir, jarFileName, moduleConfigElement);
  }

  @Nullable
  private Element findModuleConfig(MavenProject project, MavenArtifact depArtifact) {
    // The element name comes from the type, e.g. "ejb-client" gives "ejbClientModule" and "war"
    // gives "webModule"; the capitalised form such as "EjbClientModule" is tried second.
    String modulePrefix = getModulePrefix(depArtifact) + "Module";
    Element config = findConfigElementForArtifact(depArtifact, project, MODULES_ELEMENT, modulePrefix);
    if (config != null) return config;

    return findConfigElementForArtifact(depArtifact, project, MODULES_ELEMENT, StringUtil.capitalize(modulePrefix));
  }

  private static String getModulePrefix(MavenArtifact depArtifact) {
    String result = depArtifact.getType();
    if ("war".equals(result)) {
      result = "web";
    }

    return convertIntoCamelCase(result);
  }

  /**
   * Capitalises each dash-separated part and lowercases the first letter, e.g. "ejb-client"
   * becomes "EjbClient" and then "ejbClient".
   */
  private static String convertIntoCamelCase(String type) {
    List<String> names = StringUtil.split(type, "-");
    String result = "";
    for (String each : names) {
      result += StringUtil.capitalize(each);
    }
    return StringUtil.decapitalize(result);
  }

  /**
   * One deferred edit applied to the parsed application.xml root element.
   */
  private interface ApplicationXmlAppender {
    void append(@NotNull JavaeeApplication root);
  }

  /**
   * Post-import task holding the Maven project, the application facet and the snapshot of
   * appenders taken for that facet.
   */
  private class GenerateApplicationXmlPostTask implements MavenProjectsProcessorTask, JavaeePostTask {
    private final MavenProject mavenProject;
    private final JavaeeApplicationFacetEx facet;
    private final ApplicationXmlAppender[] appenders;

    GenerateApplicationXmlPostTask(final MavenProject mavenProject, final JavaeeApplicationFacetEx facet, final ApplicationXmlAppender[] appenders) {
      this.mavenProject = mavenProject;
      this.facet = facet;
      this.appenders = appenders;
    }

    public void perform(Project project,
                        MavenEmbeddersManager embeddersManager,
                        MavenConsole console,
                        MavenProgressIndicator indicator
    ) {
      // This overload ignores the embedders manager and console and delegates to the two-argument
      // form.
      perform(project, indicator);
    }

    @Override
    public void perform(@NotNull final Project project, @NotNull final MavenProgressIndicator mavenProgressIndicator) {
      final ConfigFileMetaData metaData = DeploymentDescriptorsConstants.APPLICATION_XML_META_DATA;
      // The descriptor version is resolved from the plugin configuration before the work is
      // scheduled.
      final ConfigFileVersion version = getDescriptorVersion(mavenProject, metaData);
      // The work waits for project initialisation and then runs inside a write command.
      MavenUtil.runWhenInitialized(project, () -> {
          WriteCommandAction.runWriteCommandAction(project, () -> {
            // Runs only when applicationDescriptorExists() is true and no virtual file is
            // currently found for the descriptor, so an existing application.xml is never edited
            // here.
            if (facet.applicationDescriptorExists() && facet.getApplicationDescriptorVirtualFile() == null) {
              // Creates the descriptor from the template of the chosen version; when creation
              // yields no file, nothing more is done.
              final VirtualFile file = ConfigFileFactory.getInstance().createFile(project, facet.getApplicationDescriptorUrl(), version, true);
              if (file == null) return;

              try {
                // Line separators are normalised before parsing the text into an in-memory XML PSI
                // file, which the appenders edit in the order they were registered.
                String fileText = StringUtil.convertLineSeparators(VfsUtilCore.loadText(file));
                final PsiFile psiFile = PsiFileFactory.getInstance(project)
                  .createFileFromText(metaData.getFileName(), XmlFileType.INSTANCE, fileText);
                final JavaeeApplication root = JamCommonUtil.getRootElement(psiFile, JavaeeApplication.class);
                if (root != null) {
                  for (ApplicationXmlAppender appender : appenders) {
                    appender.append(root);
                  }
                  CodeStyleManager.getInstance(project).reformat(psiFile);
                  // After reformatting, the edited text is written back to the created file using
                  // the system line separator.
                  VfsUtil.saveText(file, StringUtil.convertLineSeparators(psiFile.getText(), System.lineSeparator()));
                }
              }
              catch (IOException e) {
                // An I/O failure is only logged, leaving the file as it was created.
                LOG.info(e);
              }
            }
          });
      });
    }
  }

  /**
   * Callback given the bundle directory (null for the EAR root), the final file name and the
   * module configuration element, which may be null.
   */
  abstract static class Linker {
    public abstract void link(@Nullable final String dir, @NotNull final String jarFileName, final Element configElement);
  }
}
