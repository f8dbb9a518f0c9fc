/*
 * Maps a Maven project built with maven-ear-plugin onto the IDE's Java EE application facet and
 * its EAR artifacts, and fills in a generated application.xml. reimportFacet first sets the
 * descriptor URLs, then runs the base reimport and applies queued descriptor edits. The dependency
 * hooks (addFacetDependency, addModuleDependency, addLibraryDependency) each go through link,
 * which reads the per-module plugin configuration and hands a normalized bundle directory and file
 * name to a Linker. Facet and Java-module links queue ApplicationXmlAppender edits in myAppenders,
 * which reimportFacet snapshots and clears on every exit. postProcess can then flatten nested WAR
 * artifacts into the EAR layout when skinnyWars is enabled.
 */
package org.jetbrains.idea.maven.ext.jee;

import com.intellij.jam.model.util.JamCommonUtil;
import com.intellij.javaee.DeploymentDescriptorsConstants;
import com.intellij.javaee.appServerIntegrations.AppServerDescriptorsMetaDataProvider;
import com.intellij.javaee.appServerIntegrations.AppServerIntegration;
import com.intellij.javaee.application.facet.JavaeeApplicationFacet;
import com.intellij.javaee.application.facet.JavaeeApplicationFacetConfiguration;
import com.intellij.javaee.application.facet.JavaeeApplicationFacetType;
import com.intellij.javaee.artifact.JavaeeArtifactUtil;
import com.intellij.javaee.ejb.facet.EjbFacetType;
import com.intellij.javaee.facet.JavaeeFacet;
import com.intellij.javaee.model.xml.application.JavaeeApplication;
import com.intellij.javaee.model.xml.application.JavaeeModule;
import com.intellij.javaee.openapi.ex.AppServerIntegrationsManager;
import com.intellij.javaee.ui.packaging.WebApplicationArtifactType;
import com.intellij.javaee.web.artifact.WebArtifactUtil;
import com.intellij.javaee.web.facet.WebFacet;
import com.intellij.javaee.web.facet.WebFacetType;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.externalSystem.project.PackagingModifiableModel;
import com.intellij.openapi.externalSystem.service.project.IdeModifiableModelsProvider;
import com.intellij.openapi.fileTypes.StdFileTypes;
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
import com.intellij.util.SystemProperties;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.descriptors.ConfigFile;
import com.intellij.util.descriptors.ConfigFileFactory;
import com.intellij.util.descriptors.ConfigFileMetaData;
import com.intellij.util.descriptors.ConfigFileVersion;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.idea.maven.importing.MavenRootModelAdapter;
import org.jetbrains.idea.maven.model.MavenArtifact;
import org.jetbrains.idea.maven.project.MavenProject;
import org.jetbrains.idea.maven.project.MavenProjectChanges;
import org.jetbrains.idea.maven.project.MavenProjectsProcessorTask;
import org.jetbrains.idea.maven.project.MavenProjectsTree;
import org.jetbrains.idea.maven.utils.ManifestBuilder;
import org.jetbrains.idea.maven.utils.MavenJDOMUtil;
import org.jetbrains.idea.maven.utils.MavenUtil;

public class EarFacetImporter extends JavaeeFacetImporter<JavaeeApplicationFacet, JavaeeApplicationFacetConfiguration, JavaeeApplicationFacetType> {
  /**
   * Used only to record IOExceptions from application.xml generation, at info level.
   */
  private static final Logger LOG = Logger.getInstance("#org.jetbrains.idea.maven.ext.jee.EarFacetImporter");
  /**
   * Passed to the base importer as the facet name.
   */
  public static final String DEFAULT_FACET_NAME = "JavaEE";
  /**
   * Name of the plugin configuration element whose children hold the per-module settings looked up
   * in findModuleConfig.
   */
  private static final String MODULES_ELEMENT = "modules";
  /**
   * Pending application.xml edits shared between the dependency hooks and reimportFacet; emptied
   * in reimportFacet's finally block so edits for one project never reach the next one.
   */
  private final List<ApplicationXmlAppender> myAppenders = new ArrayList<>();

  public EarFacetImporter() {
    // Group id, artifact id and packaging "ear" select the Maven projects this importer handles.
    super("org.apache.maven.plugins", "maven-ear-plugin", "ear", JavaeeApplicationFacetType.getInstance(), DEFAULT_FACET_NAME);
  }

  /**
   * No EAR-specific facet setup is done here; descriptor URLs and layout are set in reimportFacet
   * and the dependency hooks.
   */
  @Override
  protected void setupJavaeeFacet(JavaeeApplicationFacet facet, MavenProject mavenProject) {
  }

  @Override
  protected void prepareRootElement(JavaeeApplicationFacet facet, CompositePackagingElement<?> rootElement, MavenProject mavenProject) {
    super.prepareRootElement(facet, rootElement, mavenProject);
    // An explicit earSourceDirectory is used even if it does not exist. The src/main/application
    // fallback is used only when present on disk, so projects without it get no empty copy
    // element.
    String sourceDirectory = findConfigValue(mavenProject, "earSourceDirectory");
    if (sourceDirectory == null) {
      String defaultPath = makePath(mavenProject, "src/main/application");
      if (new File(FileUtil.toSystemDependentName(defaultPath)).exists()) {
        sourceDirectory = defaultPath;
      }
    }
    if (sourceDirectory != null) {
      // Contents are copied to the artifact root "/", creating any parent directories.
      rootElement.addOrFindChild(PackagingElementFactory.getInstance()
                                   .createDirectoryCopyWithParentDirectories(FileUtil.toSystemIndependentName(sourceDirectory), "/"));
    }
  }


  @Override
  protected String getExplodedPath(MavenProject mavenProject) {
    // A relative workDirectory is resolved against the project directory, e.g. "target/ear"
    // becomes "<projectDir>/target/ear" before canonicalization. A blank value falls back to
    // buildDirectory/finalName.
    String workDirectory = findConfigValue(mavenProject, "workDirectory");
    if (!StringUtil.isEmptyOrSpaces(workDirectory)) {
      if (!FileUtil.isAbsolute(workDirectory)) {
        workDirectory = mavenProject.getDirectory() + '/' + workDirectory;
      }
      return FileUtil.toSystemIndependentName(PathUtil.getCanonicalPath(workDirectory));
    }
    return makePath(mavenProject, mavenProject.getBuildDirectory(), mavenProject.getFinalName());
  }

  @Override
  protected String getArchiveOutputPath(MavenProject mavenProject) {
    // Same resolution as workDirectory: relative values are resolved against the project
    // directory, blank values defer to the base importer.
    String outputDirectory = findConfigValue(mavenProject, "outputDirectory");
    if (!StringUtil.isEmptyOrSpaces(outputDirectory)) {
      if (!FileUtil.isAbsolute(outputDirectory)) {
        outputDirectory = mavenProject.getDirectory() + '/' + outputDirectory;
      }
      return FileUtil.toSystemIndependentName(PathUtil.getCanonicalPath(outputDirectory));
    }
    return super.getArchiveOutputPath(mavenProject);
  }

  @Override
  protected String getTargetName(MavenProject mavenProject) {
    // A non-blank earName in the plugin configuration replaces the base importer's target name.
    String warName = findConfigValue(mavenProject, "earName");
    if (!StringUtil.isEmptyOrSpaces(warName)) {
      return warName;
    }
    return super.getTargetName(mavenProject);
  }

  @Nullable
  public static ConfigFileMetaData findJBossAppDescriptorMetaData() {
    // Scans every registered server integration and returns the first metadata with id
    // "jboss-app.xml". Returns null when no integration supplies it, and callers then skip the
    // JBoss descriptor.
    AppServerDescriptorsMetaDataProvider provider = JavaeeApplicationFacetType.getInstance().getDescriptorsMetaDataProvider();
    for (AppServerIntegration integration : AppServerIntegrationsManager.getInstance().getAllIntegrations()) {
      for (ConfigFileMetaData data : provider.getMetaData(integration)) {
        if (data.getId().equals("jboss-app.xml")) return data;
      }
    }
    return null;
  }

  @Override
  @NotNull
  protected String getJarFileNameForLibrary(MavenProject mavenProject, JavaeeApplicationFacet facet, MavenArtifact mavenArtifact, boolean withConflict) {
    // Library and module jars use the same naming rule: the plugin's fileNameMapping setting plus
    // the conflict flag decide the bundled file name.
    String fileNameMapping = findConfigValue(mavenProject, "fileNameMapping");
    String name = EjbFileNameMapping.generateFileName(mavenArtifact, fileNameMapping, withConflict);
    return name;
  }

  @Override
  @NotNull
  protected String getJarFileNameForModule(MavenProject mavenProject, MavenArtifact depArtifact, MavenProject depProject, boolean withConflict) {
    String fileNameMapping = findConfigValue(mavenProject, "fileNameMapping");
    String name = EjbFileNameMapping.generateFileName(depArtifact, fileNameMapping, withConflict);
    return name;
  }

  @Override
  protected void reimportFacet(IdeModifiableModelsProvider modelsProvider,
                               Module module,
                               MavenRootModelAdapter rootModel,
                               JavaeeApplicationFacet facet,
                               MavenProjectsTree mavenTree,
                               MavenProject mavenProject,
                               MavenProjectChanges changes,
                               Map<MavenProject, String> mavenProjectToModuleName,
                               List<MavenProjectsProcessorTask> postTasks) {

    // Descriptor path resolution: an explicit applicationXml wins. Otherwise application.xml goes
    // in generatedDescriptorLocation, or in the build directory when that is unset, e.g.
    // "/p/target" gives "/p/target/application.xml".
    String descriptorPath = findConfigValue(mavenProject, "applicationXml");
    if (descriptorPath == null) {
      String descriptorDir = findConfigValue(mavenProject, "generatedDescriptorLocation");
      if (descriptorDir == null) {
        descriptorDir = mavenProject.getBuildDirectory();
      }
      descriptorPath = makePath(mavenProject, descriptorDir, "application.xml");
    }
    // Any path that is still relative is prefixed with the project directory so that pathToUrl
    // receives an absolute path.
    if (!new File(descriptorPath).isAbsolute()) {
      descriptorPath = mavenProject.getDirectory() + '/' + descriptorPath;
    }
    setDescriptorUrl(facet, DeploymentDescriptorsConstants.APPLICATION_XML_META_DATA, VfsUtilCore.pathToUrl(descriptorPath));

    // A jboss configuration block adds jboss-app.xml in the build directory, but only if some
    // integration provides metadata for it.
    if (getConfig(mavenProject, "jboss") != null) {
      ConfigFileMetaData metaData = findJBossAppDescriptorMetaData();
      if (metaData != null) {
        String url = makePath(mavenProject, mavenProject.getBuildDirectory(), "jboss-app.xml");
        setDescriptorUrl(facet, metaData, VfsUtilCore.pathToUrl(url));
      }
    }
    try {
      super.reimportFacet(modelsProvider, module, rootModel, facet, mavenTree, mavenProject, changes, mavenProjectToModuleName, postTasks);
      // The list is copied to an array because generateApplicationXml may run its work later,
      // after the finally block has already cleared myAppenders.
      ApplicationXmlAppender[] appenders = myAppenders.toArray(new ApplicationXmlAppender[0]);
      generateApplicationXml(mavenProject, module, facet, appenders);
    }
    finally {
      myAppenders.clear();
    }
  }

  @Override
  public void postProcess(Module module,
                          MavenProject mavenProject,
                          MavenProjectChanges changes,
                          IdeModifiableModelsProvider modelsProvider) {
    super.postProcess(module, mavenProject, changes, modelsProvider);
    // Runs after the base post-processing so the EAR artifact and its nested WAR references
    // already exist.
    processSkinnyWars(modelsProvider, module, mavenProject);
  }

  // Inlines nested WAR artifacts into the EAR and drops WAR libraries that are already on the EAR classpath.
  private void processSkinnyWars(IdeModifiableModelsProvider modelsProvider, Module module, MavenProject mavenProject) {
    // skinnyWars defaults to "false", so the method does nothing unless the plugin enables it.
    if (!Boolean.parseBoolean(findConfigValue(mavenProject, "skinnyWars", "false"))) return;

    List<Pair<CompositePackagingElement<?>, ArtifactPackagingElement>> warElements = new ArrayList<>();
    ModifiableArtifact earArtifact = findArtifact(modelsProvider, module, true);
    // The EAR manifest class path is split on spaces and reduced to bare file names, e.g.
    // "lib/foo-1.0.jar" becomes "foo-1.0.jar", for comparison with WAR library names.
    List<String> earClasspathFiles = ContainerUtil.map(StringUtil.split(ManifestBuilder.getClasspath(mavenProject), " "), s -> {
      int idx = s.lastIndexOf("/");
      return s.substring(idx == -1 ? 0 : idx + 1);
    });

    // With an empty EAR class path there is nothing to deduplicate, so WARs are not inlined
    // either.
    if (ContainerUtil.isEmpty(earClasspathFiles)) return;

    PackagingModifiableModel packagingModifiableModel = (PackagingModifiableModel)modelsProvider.getModifiableModel(PackagingModifiableModel.class);

    // Matching WAR references are first collected with their parent and changed only afterwards,
    // so the element tree is not modified while it is being walked.
    ArtifactUtil
      .processPackagingElements(earArtifact, ArtifactElementType.ARTIFACT_ELEMENT_TYPE, new PackagingElementProcessor<ArtifactPackagingElement>() {
        @Override
        public boolean process(@NotNull ArtifactPackagingElement element, @NotNull PackagingElementPath path) {
          Artifact elementArtifact = element.findArtifact(packagingModifiableModel.getPackagingElementResolvingContext());
          if (elementArtifact != null && elementArtifact.getArtifactType() instanceof WebApplicationArtifactType) {
            CompositePackagingElement<?> parent = path.getLastParent();
            // References without a parent composite are skipped, because their content would have
            // nowhere to be inlined.
            if (parent == null) return true;
            warElements.add(Pair.pair(parent, element));
          }
          return true;
        }
      }, packagingModifiableModel.getPackagingElementResolvingContext(), true);

    for (Pair<CompositePackagingElement<?>, ArtifactPackagingElement> pair : warElements) {
      CompositePackagingElement<?> parent = pair.first;
      ArtifactPackagingElement artifactPackagingElement = pair.second;
      Artifact warArtifact = artifactPackagingElement.findArtifact(packagingModifiableModel.getPackagingElementResolvingContext());
      if (warArtifact == null) continue;

      // The reference is replaced by copies of the WAR's content. An ArtifactRootElement is
      // unwrapped into its children, while any other root, such as an archive, is copied whole.
      parent.removeChild(artifactPackagingElement);

      CompositePackagingElement<?> rootElement = warArtifact.getRootElement();
      if (rootElement instanceof ArtifactRootElement) {
        for (PackagingElement<?> child : rootElement.getChildren()) {
          parent.addOrFindChild(ArtifactUtil.copyWithChildren(child, module.getProject()));
        }
      } else {
        parent.addOrFindChild(ArtifactUtil.copyWithChildren(rootElement, module.getProject()));
      }

      // The WAR layout is then searched for WEB-INF/lib under the same parent. If either directory
      // is missing, the library pruning for this WAR is skipped.
      CompositePackagingElement<?> webInfElement = parent.findCompositeChild("WEB-INF");
      if (webInfElement == null) continue;
      CompositePackagingElement<?> libElement = webInfElement.findCompositeChild("lib");
      if (libElement == null) continue;

      List<PackagingElement<?>> toRemove = ContainerUtil.newSmartList();

      // A library contributes the file names of all its class roots, and an archive contributes
      // its own name. The entry is removed only if every name is on the EAR class path: a library
      // with a.jar and b.jar stays when only a.jar is listed. Entries of other kinds yield no
      // names and are kept.
      for (PackagingElement<?> warLibrary : libElement.getChildren()) {
        List<String> warLibraryFiles = ContainerUtil.newSmartList();

        if (warLibrary instanceof LibraryPackagingElement) {
          Library library = ((LibraryPackagingElement)warLibrary).findLibrary(packagingModifiableModel.getPackagingElementResolvingContext());
          if (library == null) continue;
          String[] files = library.getUrls(OrderRootType.CLASSES);
          warLibraryFiles.addAll(ContainerUtil.map(files, url -> new File(PathUtil.getLocalPath(url)).getName()));
        }
        else if (warLibrary instanceof ArchivePackagingElement) {
          warLibraryFiles.add(((ArchivePackagingElement)warLibrary).getName());
        }

        if (warLibraryFiles.isEmpty() || !earClasspathFiles.containsAll(warLibraryFiles)) continue;

        toRemove.add(warLibrary);
      }
      // Removal happens after the loop so the children list is not changed while it is iterated.
      libElement.removeChildren(toRemove);

      CompositePackagingElement<?> metaInfElement = parent.findCompositeChild("META-INF");
      if (metaInfElement == null) continue;
      // The WAR's MANIFEST.MF copy is redirected to
      // build/temp/<module>/META-INF/SKINNY_MANIFEST.MF but still emitted as MANIFEST.MF. The
      // module part is the artifact name before ":", e.g. "web:war exploded" gives "web".
      FileCopyPackagingElement manifestFileElement = (FileCopyPackagingElement)ContainerUtil.find(metaInfElement.getChildren(), element -> element instanceof FileCopyPackagingElement && "MANIFEST.MF".equals(((FileCopyPackagingElement)element).getName()));
      if (manifestFileElement != null) {
        String warModuleName = StringUtil.substringBefore(warArtifact.getName(), ":");
        String newManifestPath = mavenProject.getBuildDirectory() + "/temp/" + warModuleName + "/META-INF/SKINNY_MANIFEST.MF";
        String filePath = FileUtil.toSystemIndependentName(PathUtil.getCanonicalPath(newManifestPath));
        manifestFileElement.setFilePath(filePath);
        manifestFileElement.setRenamedOutputFileName("MANIFEST.MF");
      }
    }
  }

  private void generateApplicationXml(final MavenProject mavenProject,
                                      final Module module,
                                      final JavaeeApplicationFacet facet,
                                      final ApplicationXmlAppender[] appenders) {
    final ConfigFileMetaData metaData = DeploymentDescriptorsConstants.APPLICATION_XML_META_DATA;
    // The descriptor version is computed up front, outside the deferred action that uses it.
    final ConfigFileVersion version = getDescriptorVersion(mavenProject, metaData);

    final Project project = module.getProject();
    // Work is deferred until the project is initialized and runs inside a write command, since it
    // creates and rewrites a file.
    MavenUtil.runWhenInitialized(project, () -> WriteCommandAction.runWriteCommandAction(project, () -> {
      final ConfigFile descriptor = facet.getApplicationDescriptor();
      // Only a configured descriptor whose file does not yet exist is generated. An existing
      // application.xml is never edited, so appenders are discarded in that case.
      if (descriptor != null && descriptor.getVirtualFile() == null) {
        // The new file is created from the template for the chosen version. If creation fails, the
        // queued edits are dropped.
        final VirtualFile file = ConfigFileFactory.getInstance().createFile(project, descriptor.getUrl(), version, true);
        if (file == null) return;

        try {
          // The text is parsed into a detached XML PSI file. Appenders run in queue order, the
          // result is reformatted and written back using the system line separator.
          final String fileText = StringUtil.convertLineSeparators(VfsUtilCore.loadText(file));
          final PsiFile psiFile =
            PsiFileFactory.getInstance(project).createFileFromText(metaData.getFileName(), StdFileTypes.XML, fileText);
          final JavaeeApplication root =
            JamCommonUtil.getRootElement(psiFile, JavaeeApplication.class);
          // If the text has no application root element, the freshly created file is left as the
          // template produced it.
          if (root != null) {
            for (ApplicationXmlAppender appender : appenders) {
              appender.append(root);
            }
            CodeStyleManager.getInstance(project).reformat(psiFile);
            VfsUtil.saveText(file, StringUtil.convertLineSeparators(psiFile.getText(), SystemProperties.getLineSeparator()));
          }
        }
        catch (IOException e) {
          LOG.info(e);
        }
      }
    }));
  }

  private ConfigFileVersion getDescriptorVersion(MavenProject mavenProject, ConfigFileMetaData metaData) {
    // The plugin's version setting is matched by exact name against the metadata versions. A
    // missing or unknown value falls back to the metadata default.
    String version = findConfigValue(mavenProject, "version");
    for (ConfigFileVersion fileVersion : metaData.getVersions()) {
      if (fileVersion.getName().equals(version)) {
        return fileVersion;
      }
    }
    return metaData.getDefaultVersion();
  }

  @Override
  protected ArtifactType getArtifactType(boolean exploded) {
    // Exploded and archived EARs map to different artifact types from the Java EE artifact
    // utility.
    return exploded ? JavaeeArtifactUtil.getInstance().getExplodedEarArtifactType() : JavaeeArtifactUtil.getInstance().getEarArtifactType();
  }

  @Override
  protected boolean addFacetDependency(IdeModifiableModelsProvider modelsProvider,
                                       MavenProject mavenProject,
                                       final JavaeeApplicationFacet facet,
                                       final ModifiableArtifact artifact,
                                       final Module depModule,
                                       MavenArtifact depArtifact,
                                       @NotNull String jarFileName)
  {
    // pom-type dependencies report success without being bundled or written to application.xml.
    if ("pom".equals(depArtifact.getType())) return true;

    // Only dependencies with a web or EJB facet are handled here. Without one, false is returned,
    // which the base importer may treat as unhandled.
    final JavaeeFacet depFacet =
      findFacetDependency(depModule, modelsProvider, WebFacetType.getInstance(), EjbFacetType.getInstance());
    final Artifact artifactDep = findArtifactDependency(depModule, depArtifact, modelsProvider);
    if (depFacet == null) return false;

    link(mavenProject, depArtifact, jarFileName, true, new Linker() {
      @Override
      public void link(String dir, @NotNull String jarFileName, Element configElement) {
        // The in-EAR path is the bundle directory plus the file name, e.g. dir "lib" and "app.war"
        // give "lib/app.war". A null or empty dir gives just the name.
        String relativePath = StringUtil.isEmpty(dir) ? jarFileName : dir + '/' + jarFileName;
        if (artifactDep != null) {
          PackagingElementFactory factory = PackagingElementFactory.getInstance();
          // When unpacking applies, the dependency artifact goes into a directory named like the
          // archive; otherwise into an archive element at that path.
          CompositePackagingElement<?> parent =
            shouldUnpackNestedArchive(configElement, mavenProject, artifact, depArtifact)
            ? factory.getOrCreateDirectory(artifact.getRootElement(), relativePath)
            : factory.getOrCreateArchive(artifact.getRootElement(), relativePath);
          parent.addOrFindChild(factory.createArtifactElement(artifactDep, depModule.getProject()));
        }
        // Only web modules get a context root, defaulting to "/" when the module configuration has
        // no contextRoot.
        boolean isWeb = depFacet.getTypeId().equals(WebFacet.ID);
        String contextRoot = isWeb ? MavenJDOMUtil.findChildValueByPath(configElement, "contextRoot", "/") : null;
        // The application.xml entry is queued even when no matching IDE artifact was found to
        // package.
        writeFacetIntoAppXml(relativePath, isWeb, contextRoot);
      }
    });
    return true;
  }

  private boolean shouldUnpackNestedArchive(Element moduleConfigElement,
                                            MavenProject mavenProject,
                                            ModifiableArtifact artifact,
                                            MavenArtifact depArtifact) {
    // Three sources are checked in order: the module's own unpack flag (absent means false), the
    // comma-separated unpackTypes list such as "war,ejb" matched against the dependency type, then
    // the artifact's unpackNestedArchives property.
    if (Boolean.valueOf(MavenJDOMUtil.findChildValueByPath(moduleConfigElement, "unpack"))) return true;
    String unpackTypes = findConfigValue(mavenProject, "unpackTypes");
    if (unpackTypes != null && StringUtil.split(unpackTypes, ",").contains(depArtifact.getType())) {
      return true;
    }
    JavaeeArtifactProperties artifactProperties = getProperties(artifact);
    return artifactProperties != null && artifactProperties.getUnpackNestedArchives();
  }

  @Nullable
  private static Artifact findArtifactDependency(Module depModule, MavenArtifact depArtifact, IdeModifiableModelsProvider modelsProvider) {
    PackagingModifiableModel model = (PackagingModifiableModel)modelsProvider.getModifiableModel(PackagingModifiableModel.class);
    ModifiableArtifactModel artifactModel = model.getModifiableArtifactModel();
    // For the client classifier, the dedicated EJB client artifact is preferred when one exists.
    if ("client".equals(depArtifact.getClassifier())) {
      Artifact artifactDep = findEjbClientArtifactDependency(depModule, modelsProvider);
      if (artifactDep != null) return artifactDep;
    }
    // Otherwise the first exploded EJB or WAR artifact whose name starts with "<module>:" is
    // returned. Non-client dependencies skip names ending in "-client" or "-client exploded", so
    // they do not pick up the client variant.
    for (Artifact artifact : ContainerUtil.concat(artifactModel.getArtifactsByType(JavaeeArtifactUtil.getInstance().getExplodedEjbArtifactType()),
                                                  artifactModel.getArtifactsByType(WebArtifactUtil.getInstance().getExplodedWarArtifactType()))) {
      String artifactName = artifact.getName();
      if (artifactName.startsWith(depModule.getName() + ':') && ("client".equals(depArtifact.getClassifier()) ||
                                                                 !artifactName.endsWith("-client") &&
                                                                 !artifactName.endsWith("-client exploded"))) {
        return artifact;
      }
    }
    return null;
  }

  @Override
  protected void addModuleDependency(final IdeModifiableModelsProvider modelsProvider,
                                     final MavenProject mavenProject,
                                     final ModifiableArtifact artifact,
                                     final Module depModule,
                                     final MavenArtifact depArtifact,
                                     @NotNull String jarFileName) {
    link(mavenProject, depArtifact, jarFileName, true, new Linker() {
      @Override
      public void link(String dir, @NotNull String jarFileName, Element configElement) {
        // The parent path always ends with "/": a null dir gives "/", and "lib" gives "lib/".
        String parentPath = StringUtil.notNullize(dir) + "/";
        doAddModuleDependency(modelsProvider, mavenProject, artifact, depModule, depArtifact, jarFileName, parentPath);
      }
    });
  }

  @Override
  protected void addLibraryDependency(final IdeModifiableModelsProvider modelsProvider,
                                      final Project project, final MavenProject mavenProject,
                                      final JavaeeFacet facet,
                                      final ModifiableArtifact artifact,
                                      final Library depLibrary,
                                      final MavenArtifact depArtifact,
                                      @NotNull String jarFileName) {
    link(mavenProject, depArtifact, jarFileName, true, new Linker() {
      @Override
      public void link(String dir, @NotNull String jarFileName, Element configElement) {
        // A missing bundle directory becomes the empty string, placing the library at the EAR
        // root.
        doAddLibraryDependency(modelsProvider, mavenProject, artifact, depLibrary, StringUtil.notNullize(dir), jarFileName);

        // Only an explicit includeInApplicationXml of "true" adds a <java> module entry, e.g.
        // "lib/util.jar", or just "util.jar" at the root.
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
   * Queues an edit that adds a web or EJB module for the path unless one with the same web-uri or
   * EJB value already exists. This keeps repeated reimports from duplicating entries. The context
   * root is set only when non-null.
   */
  private void writeFacetIntoAppXml(final String relativePath, final boolean isWeb, @Nullable final String contextRoot) {
    myAppenders.add(new ApplicationXmlAppender() {
      @Override
      public void append(@NotNull final JavaeeApplication root) {
        for (JavaeeModule module : root.getModules()) {
          String uri = isWeb ? (String)module.getWeb().getWebUri().getValue() : (String)module.getEjb().getValue();
          if (uri != null && uri.equals(relativePath)) return;
        }
        JavaeeModule module = root.addModule();
        (isWeb ? module.getWeb().getWebUri() : module.getEjb()).setValue(relativePath);
        if (contextRoot != null) module.getWeb().getContextRoot().setValue(contextRoot);
      }
    });
  }

  /**
   * Queues an edit adding a <java> module for the path, skipped when a module with that exact
   * value is already present.
   */
  private void writeJavaModuleIntoAppXml(final String relativePath) {
    myAppenders.add(new ApplicationXmlAppender() {
      @Override
      public void append(@NotNull final JavaeeApplication root) {
        for (JavaeeModule each : root.getModules()) {
          String javaModule = each.getJava().getStringValue();
          if (javaModule != null && javaModule.equals(relativePath)) return;
        }
        JavaeeModule m = root.addModule();
        m.getJava().setStringValue(relativePath);
      }
    });
  }

  /**
   * Central resolution for all dependency kinds. An excluded module returns without calling the
   * linker, so nothing is bundled or written to application.xml.
   */
  void link(MavenProject mavenProject,
            MavenArtifact depArtifact,
            @NotNull String jarFileName,
            boolean supportsCustomName,
            Linker linker) {
    Element moduleConfigElement = findModuleConfig(mavenProject, depArtifact);
    String excluded = MavenJDOMUtil.findChildValueByPath(moduleConfigElement, "excluded");
    if ("true".equals(excluded)) return;
    // An empty bundleDir becomes null. Other values are normalized to forward slashes without
    // leading or trailing slashes, e.g. "\\lib\\" becomes "lib".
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
      // bundleFileName overrides the computed name only when the caller allows custom names;
      // otherwise the computed name stays as the default.
      jarFileName = MavenJDOMUtil.findChildValueByPath(moduleConfigElement, "bundleFileName", jarFileName);
    }
    // Plain jars and ejb-client jars with no bundle directory fall back to defaultLibBundleDir,
    // then defaultJavaBundleDir. This includes an explicitly empty bundleDir, which was turned
    // into null above.
    if ("jar".equals(depArtifact.getType()) || "ejb-client".equals(depArtifact.getType())) {
      if (dir == null) dir = findConfigValue(mavenProject, "defaultLibBundleDir");
      if (dir == null) dir = findConfigValue(mavenProject, "defaultJavaBundleDir");
    }
    linker.link(dir, jarFileName, moduleConfigElement);
  }

  @Nullable
  private Element findModuleConfig(MavenProject project, MavenArtifact depArtifact) {
    // Looks for "<prefix>Module", then the capitalized form, e.g. war gives "webModule" then
    // "WebModule", and ejb-client gives "ejbClientModule". Returns null when neither is
    // configured.
    String modulePrefix = getModulePrefix(depArtifact) + "Module";
    Element config = findConfigElementForArtifact(depArtifact, project, MODULES_ELEMENT, modulePrefix);
    if (config != null) {
      return config;
    }
    return findConfigElementForArtifact(depArtifact, project, MODULES_ELEMENT, StringUtil.capitalize(modulePrefix));
  }

  private static String getModulePrefix(MavenArtifact depArtifact) {
    String result = depArtifact.getType();
    // WAR dependencies are configured as web modules in the plugin, so their type is renamed
    // before camel-casing.
    if ("war".equals(result)) {
      result = "web";
    }
    return convertIntoCamelCase(result);
  }

  private static String convertIntoCamelCase(String type) {
    // Each dash-separated part is capitalized and the result decapitalized, e.g. "ejb-client"
    // gives "EjbClient" and then "ejbClient".
    List<String> names = StringUtil.split(type, "-");
    String result = "";
    for (String each : names) {
      result += StringUtil.capitalize(each);
    }
    return StringUtil.decapitalize(result);
  }

  /**
   * A deferred edit to the application.xml root, queued during dependency linking and applied in
   * generateApplicationXml.
   */
  private interface ApplicationXmlAppender {
    void append(@NotNull JavaeeApplication root);
  }

  /**
   * Receives the normalized bundle directory (possibly null), the final file name and the module
   * configuration element (null when none matched).
   */
  abstract static class Linker {
    public abstract void link(@Nullable String dir, @NotNull String jarFileName, Element configElement);
  }
}
