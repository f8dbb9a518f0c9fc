/*
 * Imports a project that uses the Maven EAR plugin into a Java EE application facet and its EAR
 * artifacts, taking paths, bundle names and descriptor locations from the plugin configuration.
 * During reimportFacet the descriptor URLs are set first, then the superclass import calls back
 * into the dependency hooks, which place module and library entries into the artifact through link
 * and queue edits for application.xml in myAppenders. Once the superclass returns, the queued
 * edits go to generateApplicationXml, which creates the descriptor later only if it does not
 * already exist, and the queue is cleared. postProcess then applies the skinny WAR option to the
 * finished EAR layout.
 */
package org.jetbrains.idea.maven.ext.jee;

import com.intellij.ide.highlighter.XmlFileType;
import com.intellij.jam.model.util.JamCommonUtil;
import com.intellij.javaee.DeploymentDescriptorsConstants;
import com.intellij.javaee.appServerIntegrations.AppServerDescriptorsMetaDataProvider;
import com.intellij.javaee.appServerIntegrations.AppServerIntegration;
import com.intellij.javaee.application.facet.JavaeeApplicationFacet;
import com.intellij.javaee.application.facet.JavaeeApplicationFacetConfiguration;
import com.intellij.javaee.application.facet.JavaeeApplicationFacetType;
import com.intellij.javaee.application.model.xml.application.JavaeeApplication;
import com.intellij.javaee.application.model.xml.application.JavaeeModule;
import com.intellij.javaee.artifact.JavaeeArtifactUtil;
import com.intellij.javaee.ejb.facet.EjbFacetType;
import com.intellij.javaee.facet.JavaeeFacet;
import com.intellij.javaee.openapi.ex.AppServerIntegrationsManager;
import com.intellij.javaee.ui.packaging.WebApplicationArtifactType;
import com.intellij.javaee.web.artifact.WebArtifactUtil;
import com.intellij.javaee.web.facet.WebFacet;
import com.intellij.javaee.web.facet.WebFacetType;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.externalSystem.project.PackagingModifiableModel;
import com.intellij.openapi.externalSystem.service.project.IdeModifiableModelsProvider;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbAwareRunnable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.util.Condition;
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
import com.intellij.util.Function;
import com.intellij.util.PathUtil;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.descriptors.ConfigFile;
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
import org.jetbrains.idea.maven.importing.MavenRootModelAdapter;
import org.jetbrains.idea.maven.model.MavenArtifact;
import org.jetbrains.idea.maven.model.MavenPlugin;
import org.jetbrains.idea.maven.project.MavenProject;
import org.jetbrains.idea.maven.project.MavenProjectChanges;
import org.jetbrains.idea.maven.project.MavenProjectsProcessorTask;
import org.jetbrains.idea.maven.project.MavenProjectsTree;
import org.jetbrains.idea.maven.utils.ManifestBuilder;
import org.jetbrains.idea.maven.utils.MavenJDOMUtil;
import org.jetbrains.idea.maven.utils.MavenUtil;

public class EarFacetImporter extends JavaeeFacetImporter<JavaeeApplicationFacet, JavaeeApplicationFacetConfiguration, JavaeeApplicationFacetType> {

  private static final Logger LOG = Logger.getInstance(EarFacetImporter.class);

  public static final String DEFAULT_FACET_NAME = "JavaEE";

  private static final String MODULES_ELEMENT = "modules";

  /**
   * Edits to application.xml queued by writeFacetIntoAppXml and writeJavaModuleIntoAppXml while
   * dependencies are linked; it is filled during one reimportFacet call and emptied in its finally
   * block.
   */
  private final List<ApplicationXmlAppender> myAppenders = new ArrayList<ApplicationXmlAppender>();

  /**
   * Used by the 3.0.0+ naming path when no outputFileNameMapping is configured; it already
   * contains the groupId placeholder, so conflicting names need no extra prefix.
   */
  private static final String DEFAULT_OUTPUT_MAPPING = "@{groupId}@-@{artifactId}@-@{version}@@{dashClassifier?}@.@{extension}@";

  public EarFacetImporter() {
    super("org.apache.maven.plugins", "maven-ear-plugin", "ear", JavaeeApplicationFacetType.getInstance(), DEFAULT_FACET_NAME);
  }

  @Override
  protected void setupJavaeeFacet(JavaeeApplicationFacet f, MavenProject p) {
  }


  @Override
  protected void prepareRootElement(JavaeeApplicationFacet facet, CompositePackagingElement<?> rootElement, MavenProject mavenProject) {
    // The plugin's own earSourceDirectory setting is used even if that directory is missing, while
    // the default src/main/application is used only when it exists on disk; either way its
    // contents are copied to the artifact root "/".
    super.prepareRootElement(facet, rootElement, mavenProject);
    String sourceDirectory = findConfigValue(mavenProject, "earSourceDirectory");
    if (sourceDirectory == null) {
      String defaultPath = makePath(mavenProject, "src/main/application");
      if (new File(FileUtil.toSystemDependentName(defaultPath)).exists()) {
        sourceDirectory = defaultPath;
      }
    }
    if (sourceDirectory != null) {
      rootElement.addOrFindChild(PackagingElementFactory.getInstance()
                                                        .createDirectoryCopyWithParentDirectories(FileUtil.toSystemIndependentName(sourceDirectory),
                                                                                                  "/"));
    }
  }

  @Override
  protected String getExplodedPath(MavenProject p) {
    // A relative workDirectory is resolved against the project directory and canonicalized, e.g.
    // "target/ear" in project /p gives /p/target/ear; a blank value falls back to
    // buildDirectory/finalName.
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
  protected String getArchiveOutputPath(MavenProject p) {
    // Same resolution as the work directory: a relative outputDirectory is joined to the project
    // directory and canonicalized, and a blank value defers to the superclass path.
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
  protected String getTargetName(MavenProject p) {
    // A non-blank earName replaces the default archive name; blank or whitespace values fall
    // through to the superclass.
    String earName = findConfigValue(p, "earName");
    if (!StringUtil.isEmptyOrSpaces(earName)) {
      return earName;
    }
    return super.getTargetName(p);
  }

  @Nullable
  public static ConfigFileMetaData findJBossAppDescriptorMetaData() {
    AppServerDescriptorsMetaDataProvider provider =
      JavaeeApplicationFacetType.getInstance().getDescriptorsMetaDataProvider();
    for (AppServerIntegration integration : AppServerIntegrationsManager.getInstance().getAllIntegrations()) {
      for (ConfigFileMetaData metaData : provider.getMetaData(integration)) {
        if (metaData.getId().equals("jboss-app.xml")) {
          return metaData;
        }
      }
    }
    return null;
  }

  @Override
  @NotNull
  protected String getJarFileNameForLibrary(MavenProject mavenProject, JavaeeApplicationFacet facet, MavenArtifact mavenArtifact, boolean withConflict) {
    return generateJarName(mavenProject, mavenArtifact, withConflict);
  }

  @Override
  @NotNull
  protected String getJarFileNameForModule(MavenProject mavenProject, MavenArtifact depArtifact, MavenProject depProject, boolean withConflict) {
    return generateJarName(mavenProject, depArtifact, withConflict);
  }

  @NotNull
  private String generateJarName(MavenProject mavenProject, MavenArtifact mavenArtifact, boolean withConflict) {
    final MavenPlugin plugin = mavenProject.findPlugin(myPluginGroupID, myPluginArtifactID);
    String version = plugin == null ? null : plugin.getVersion();
    if (version != null && VersionComparatorUtil.compare("3.0.0", version) > 0) {
      final String fileNameMapping = findConfigValue(mavenProject, "fileNameMapping");
      return OutputFileNameMappingResolver.resolveLegacyFileNameMapping(StringUtil.notNullize(fileNameMapping), mavenArtifact, withConflict);
    }
    String outputFileNameMapping = findConfigValue(mavenProject, "outputFileNameMapping");
    if (withConflict && outputFileNameMapping != null && !outputFileNameMapping.contains("@{groupId}@")) {
      outputFileNameMapping = "@{groupId}@-" + outputFileNameMapping;
    }
    return OutputFileNameMappingResolver
      .resolveOutputFileNameMapping(StringUtil.notNullize(outputFileNameMapping, DEFAULT_OUTPUT_MAPPING), mavenArtifact);
  }

  @Override
  protected void reimportFacet(IdeModifiableModelsProvider modelsProvider,
                               Module module,
                               MavenRootModelAdapter rootModel,
                               JavaeeApplicationFacet f,
                               MavenProjectsTree mavenTree,
                               MavenProject p,
                               MavenProjectChanges changes,
                               Map<MavenProject, String> mavenProjectToModuleName, List<MavenProjectsProcessorTask> postTasks) {
    // Descriptor location order: an explicit applicationXml, else application.xml inside
    // generatedDescriptorLocation, else inside the build directory; a relative result is joined to
    // the project directory.
    String descriptorPath = findConfigValue(p, "applicationXml");
    if (descriptorPath == null) {
      String descriptorDir = findConfigValue(p, "generatedDescriptorLocation");
      if (descriptorDir == null) {
        descriptorDir = p.getBuildDirectory();
      }
      descriptorPath = makePath(p, descriptorDir, "application.xml");
    }
    if (!new File(descriptorPath).isAbsolute()) {
      descriptorPath = p.getDirectory() + "/" + descriptorPath;
    }
    setDescriptorUrl(f, DeploymentDescriptorsConstants.APPLICATION_XML_META_DATA, VfsUtilCore.pathToUrl(descriptorPath));
    // The jboss-app.xml descriptor is registered only when a jboss configuration element exists
    // and some server integration knows that descriptor; it always points into the build
    // directory.
    if (getConfig(p, "jboss") != null) {
      ConfigFileMetaData metaData = findJBossAppDescriptorMetaData();
      if (metaData != null) {
        setDescriptorUrl(f, metaData, VfsUtilCore.pathToUrl(makePath(p, p.getBuildDirectory(), "jboss-app.xml")));
      }
    }
    try {
      // The superclass import triggers the dependency hooks below, which fill myAppenders, so the
      // snapshot must be taken after this call.
      super.reimportFacet(modelsProvider, module, rootModel, f, mavenTree, p, changes, mavenProjectToModuleName, postTasks);
      // Copied to an array because generateApplicationXml runs the appenders later, after the
      // finally block has already cleared the list.
      ApplicationXmlAppender[] appenders = myAppenders.toArray(new ApplicationXmlAppender[0]);
      generateApplicationXml(p, module, f, appenders);
    }
    finally {
      // Clearing in finally keeps appenders from a failed or finished import from being applied
      // again by the next reimport.
      myAppenders.clear();
    }
  }

  @Override
  public void postProcess(Module module,
                          MavenProject p,
                          MavenProjectChanges changes,
                          IdeModifiableModelsProvider modelsProvider) {
    super.postProcess(module, p, changes, modelsProvider);
    // Runs after the superclass so that the EAR artifact and its nested WAR references are already
    // in place.
    processSkinnyWars(modelsProvider, module, p);
  }

  private void processSkinnyWars(final IdeModifiableModelsProvider modelsProvider, final Module module, MavenProject mavenProject) {
    // skinnyWars defaults to false, so nothing is changed unless it is set to true.
    if (!Boolean.parseBoolean(findConfigValue(mavenProject, "skinnyWars", "false"))) {
      return;
    }
    final List<Pair<CompositePackagingElement<?>, ArtifactPackagingElement>> warElements =
      new ArrayList<Pair<CompositePackagingElement<?>, ArtifactPackagingElement>>();
    ModifiableArtifact earArtifact = findArtifact(modelsProvider, module, true);
    // Reduces each entry of the EAR manifest classpath to its file name, e.g. "lib/a.jar
    // lib/b.jar" gives [a.jar, b.jar]; with an empty classpath no WAR library could match, so the
    // method stops here.
    List<String> earClasspathFiles = ContainerUtil.map(StringUtil.split(ManifestBuilder.getClasspath(mavenProject), " "), new Function<String, String>() {
      @Override
      public String fun(String s) {
        int idx = s.lastIndexOf("/");
        return s.substring(idx == -1 ? 0 : idx + 1);
      }
    });
    if (ContainerUtil.isEmpty(earClasspathFiles)) {
      return;
    }
    final PackagingModifiableModel packagingModifiableModel =
      modelsProvider.getModifiableModel(PackagingModifiableModel.class);
    // Web artifact references are only collected during traversal, each with its enclosing
    // element, and changed in the loop below so the tree is not altered while it is being walked;
    // references with no parent are skipped.
    ArtifactUtil.processPackagingElements(earArtifact, ArtifactElementType.ARTIFACT_ELEMENT_TYPE, new PackagingElementProcessor<ArtifactPackagingElement>() {
      @Override
      public boolean process(@NotNull ArtifactPackagingElement element, @NotNull PackagingElementPath path) {
        final Artifact elementArtifact = element.findArtifact(packagingModifiableModel.getPackagingElementResolvingContext());
        if (elementArtifact != null && elementArtifact.getArtifactType() instanceof WebApplicationArtifactType) {
          final CompositePackagingElement<?> parent = path.getLastParent();
          if (parent == null) {
            return true;
          }
          warElements.add(Pair.<CompositePackagingElement<?>, ArtifactPackagingElement>pair(parent, element));
        }
        return true;
      }
    }, packagingModifiableModel.getPackagingElementResolvingContext(), true);
    for (Pair<CompositePackagingElement<?>, ArtifactPackagingElement> pair : warElements) {
      CompositePackagingElement<?> parent = pair.getFirst();
      ArtifactPackagingElement artifactPackagingElement = pair.getSecond();
      Artifact warArtifact = artifactPackagingElement.findArtifact(packagingModifiableModel.getPackagingElementResolvingContext());
      if (warArtifact == null) {
        continue;
      }
      // The reference is replaced by copies of the WAR's layout: an ArtifactRootElement
      // contributes its children directly to the parent, any other root such as an archive is
      // copied as a whole.
      parent.removeChild(artifactPackagingElement);
      CompositePackagingElement<?> rootElement = warArtifact.getRootElement();
      if (rootElement instanceof ArtifactRootElement) {
        for (PackagingElement<?> child : rootElement.getChildren()) {
          parent.addOrFindChild(ArtifactUtil.copyWithChildren(child, module.getProject()));
        }
      }
      else {
        parent.addOrFindChild(ArtifactUtil.copyWithChildren(rootElement, module.getProject()));
      }
      // Library pruning needs a WEB-INF/lib directory in the copied layout; without one this WAR
      // is left as copied.
      CompositePackagingElement<?> webInfElement = parent.findCompositeChild("WEB-INF");
      if (webInfElement == null) {
        continue;
      }
      CompositePackagingElement<?> libElement = webInfElement.findCompositeChild("lib");
      if (libElement == null) {
        continue;
      }

      // A WEB-INF/lib entry is removed only if every file it yields is on the EAR classpath: a
      // library with a.jar and b.jar goes only when both are listed. Unresolved libraries and
      // other element kinds give no files and stay. Removal happens after the loop so children are
      // not changed while iterated.
      List<PackagingElement<?>> toRemove = new SmartList<PackagingElement<?>>();
      for (PackagingElement<?> warLibrary : libElement.getChildren()) {
        List<String> warLibraryFiles = new SmartList<String>();
        if (warLibrary instanceof LibraryPackagingElement) {
          Library library = ((LibraryPackagingElement)warLibrary).findLibrary(packagingModifiableModel.getPackagingElementResolvingContext());
          if (library == null) {
            continue;
          }
          String[] files = library.getUrls(OrderRootType.CLASSES);
          warLibraryFiles.addAll(ContainerUtil.map(files, new Function<String, String>() {
            @Override
            public String fun(String s) {
              return new File(PathUtil.getLocalPath(s)).getName();
            }
          }));
        }
        else if (warLibrary instanceof ArchivePackagingElement) {
          warLibraryFiles.add(((ArchivePackagingElement)warLibrary).getName());
        }
        if (warLibraryFiles.isEmpty()) {
          continue;
        }
        if (!earClasspathFiles.containsAll(warLibraryFiles)) {
          continue;
        }
        toRemove.add(warLibrary);
      }
      libElement.removeChildren(toRemove);

      // A META-INF/MANIFEST.MF copy is redirected to buildDirectory/temp/<war
      // module>/META-INF/SKINNY_MANIFEST.MF but still written as MANIFEST.MF; the module part is
      // the artifact name before ':', e.g. "web:war exploded" gives "web".
      CompositePackagingElement<?> metaInfElement = parent.findCompositeChild("META-INF");
      if (metaInfElement == null) {
        continue;
      }
      FileCopyPackagingElement manifestFileElement =
        (FileCopyPackagingElement)ContainerUtil.find(metaInfElement.getChildren(), new Condition<PackagingElement<?>>() {
          @Override
          public boolean value(PackagingElement<?> element) {
            return element instanceof FileCopyPackagingElement &&
                   "MANIFEST.MF".equals(((FileCopyPackagingElement)element).getName());
          }
        });
      if (manifestFileElement != null) {
        String warModuleName = StringUtil.substringBefore(warArtifact.getName(), ":");
        final String newManifestPath = mavenProject.getBuildDirectory() + "/temp/" + warModuleName + "/META-INF/SKINNY_MANIFEST.MF";
        String filePath = FileUtil.toSystemIndependentName(FileUtil.toCanonicalPath(newManifestPath));

        manifestFileElement.setFilePath(filePath);
        manifestFileElement.setRenamedOutputFileName("MANIFEST.MF");
      }
    }
  }

  /**
   * The descriptor version is resolved now, but the work is deferred until the project is
   * initialized and runs in a write command. It acts only when the facet has a descriptor entry
   * whose file does not exist yet, so an existing application.xml is never rewritten. The file is
   * created from the version's template, parsed as XML, edited by each appender in queue order,
   * reformatted and saved; an IOException is only logged.
   */
  private void generateApplicationXml(final MavenProject mavenProject,
                                      final Module module,
                                      final JavaeeApplicationFacet facet,
                                      final ApplicationXmlAppender[] appenders) {
    final ConfigFileMetaData metaData = DeploymentDescriptorsConstants.APPLICATION_XML_META_DATA;
    final ConfigFileVersion version = getDescriptorVersion(mavenProject, metaData);
    final Project project = module.getProject();
    MavenUtil.runWhenInitialized(project, new DumbAwareRunnable() {
      @Override
      public void run() {
        WriteCommandAction.runWriteCommandAction(project, new Runnable() {
          @Override
          public void run() {
            ConfigFile descriptor = facet.getApplicationDescriptor();
            if (descriptor == null || descriptor.getVirtualFile() != null) {
              return;
            }
            final VirtualFile file = ConfigFileFactory.getInstance().createFile(project, descriptor.getUrl(), version, true);
            if (file == null) {
              return;
            }
            try {
              // Separators are normalized to \n before parsing and converted back to the platform
              // separator when saving.
              String fileText = StringUtil.convertLineSeparators(VfsUtilCore.loadText(file));
              final PsiFile psiFile = PsiFileFactory.getInstance(project).createFileFromText(metaData.getFileName(),
                                                                                             XmlFileType.INSTANCE, fileText);
              JavaeeApplication root = JamCommonUtil.getRootElement(psiFile, JavaeeApplication.class);
              if (root == null) {
                return;
              }
              for (ApplicationXmlAppender appender : appenders) {
                appender.append(root);
              }
              CodeStyleManager.getInstance(project).reformat(psiFile);
              VfsUtil.saveText(file, StringUtil.convertLineSeparators(psiFile.getText(), System.lineSeparator()));
            }
            catch (IOException e) {
              LOG.info(e);
            }
          }
        });
      }
    });
  }

  /**
   * The plugin's version setting must equal a version name exactly, e.g. "6" matches only a
   * version named "6"; a missing or unknown value gives the metadata's default version.
   */
  private ConfigFileVersion getDescriptorVersion(MavenProject mavenProject, ConfigFileMetaData metaData) {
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
    return exploded
           ? JavaeeArtifactUtil.getInstance().getExplodedEarArtifactType()
           : JavaeeArtifactUtil.getInstance().getEarArtifactType();
  }

  @Override
  protected boolean addFacetDependency(final IdeModifiableModelsProvider modelsProvider,
                                       final MavenProject mavenProject,
                                       final JavaeeApplicationFacet facet,
                                       final ModifiableArtifact artifact,
                                       final Module depModule,
                                       final MavenArtifact depArtifact,
                                       final @NotNull String jarFileName) {
    // pom-typed dependencies return true without anything being linked or written to
    // application.xml.
    if ("pom".equals(depArtifact.getType())) {
      return true;
    }
    // The dependency module must carry a web or EJB facet; otherwise false is returned and nothing
    // is linked.
    final JavaeeFacet depFacet = findFacetDependency(depModule, modelsProvider, WebFacetType.getInstance(), EjbFacetType.getInstance());
    final Artifact artifactDep = findArtifactDependency(depModule, depArtifact, modelsProvider);

    if (depFacet == null) return false;

    link(mavenProject, depArtifact, jarFileName, true, new Linker() {
      @Override
      public void link(final String dir, @NotNull String jarFileName, Element configElement) {
        // Path inside the EAR, e.g. bundle dir "lib" and "x.war" give "lib/x.war", an empty dir
        // gives just "x.war".
        final String relativePath = StringUtil.isEmpty(dir) ? jarFileName : dir + "/" + jarFileName;
        if (artifactDep != null) {
          final PackagingElementFactory factory = PackagingElementFactory.getInstance();
          final CompositePackagingElement<?> parent;
          // When unpacking applies, the nested artifact goes into a directory named by the path,
          // otherwise into an archive of that name; nothing is added to the layout if no matching
          // IDE artifact was found, though application.xml is still updated.
          if (shouldUnpackNestedArchive(configElement, mavenProject, artifact, depArtifact)) {
            parent = factory.getOrCreateDirectory(artifact.getRootElement(), relativePath);
          }
          else {
            parent = factory.getOrCreateArchive(artifact.getRootElement(), relativePath);
          }
          parent.addOrFindChild(factory.createArtifactElement(artifactDep, depModule.getProject()));
        }

        // Only web modules get a context root, read from the module's contextRoot setting with "/"
        // as the default; EJB modules pass null.
        final boolean isWeb = depFacet.getTypeId().equals(WebFacet.ID);
        String contextRoot = isWeb ? MavenJDOMUtil.findChildValueByPath(configElement, "contextRoot", "/") : null;
        writeFacetIntoAppXml(relativePath, isWeb, contextRoot);
      }
    });
    return true;
  }

  private boolean shouldUnpackNestedArchive(Element moduleConfigElement,
                                            MavenProject mavenProject,
                                            ModifiableArtifact artifact,
                                            MavenArtifact depArtifact) {
    // Three sources are checked in order: the module's own unpack flag (absent counts as false),
    // the plugin's comma-separated unpackTypes, e.g. "war,ejb" for a war dependency, and the
    // artifact's unpackNestedArchives property.
    if (Boolean.valueOf(MavenJDOMUtil.findChildValueByPath(moduleConfigElement, "unpack"))) {
      return true;
    }
    String unpackTypes = findConfigValue(mavenProject, "unpackTypes");
    if (unpackTypes != null && StringUtil.split(unpackTypes, ",").contains(depArtifact.getType())) {
      return true;
    }
    JavaeeArtifactProperties artifactProperties = getProperties(artifact);
    if (artifactProperties != null && artifactProperties.getUnpackNestedArchives()) {
      return true;
    }

    return false;
  }

  @Nullable
  private static Artifact findArtifactDependency(Module depModule, MavenArtifact depArtifact, IdeModifiableModelsProvider modelsProvider) {
    final ModifiableArtifactModel artifactModel =
      modelsProvider.getModifiableModel(PackagingModifiableModel.class).getModifiableArtifactModel();
    if ("client".equals(depArtifact.getClassifier())) {
      Artifact artifactDep = findEjbClientArtifactDependency(depModule, modelsProvider);
      if (artifactDep != null) {
        return artifactDep;
      }
    }

    for (Artifact artifact : ContainerUtil.concat(
      artifactModel.getArtifactsByType(JavaeeArtifactUtil.getInstance().getExplodedEjbArtifactType()),
      artifactModel.getArtifactsByType(WebArtifactUtil.getInstance().getExplodedWarArtifactType()))) {
      String artifactName = artifact.getName();
      if (artifactName.startsWith(depModule.getName() + ":")) {
        if ("client".equals(depArtifact.getClassifier())) {
          return artifact;
        }
        if (!artifactName.endsWith("-client") && !artifactName.endsWith("-client exploded")) {
          return artifact;
        }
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
                                     @NotNull final String jarFileName) {
    link(mavenProject, depArtifact, jarFileName, true, new Linker() {
      @Override
      public void link(String dir, @NotNull String jarFileName, Element configElement) {
        // A missing bundle dir gives "/", and "lib" gives "lib/".
        final String parentPath = StringUtil.notNullize(dir) + "/";
        doAddModuleDependency(modelsProvider, mavenProject, artifact, depModule, depArtifact, jarFileName, parentPath);
      }
    });
  }

  @Override
  protected void addLibraryDependency(final IdeModifiableModelsProvider modelsProvider,
                                      final Project project,
                                      final MavenProject mavenProject,
                                      final JavaeeFacet facet,
                                      final ModifiableArtifact artifact,
                                      final Library depLibrary,
                                      final MavenArtifact depArtifact,
                                      final @NotNull String jarFileName) {
    link(mavenProject, depArtifact, jarFileName, true, new Linker() {
      @Override
      public void link(String dir, @NotNull String jarFileName, Element configElement) {
        doAddLibraryDependency(modelsProvider, mavenProject, artifact, depLibrary, StringUtil.notNullize(dir), jarFileName);

        // Only when the module config has includeInApplicationXml set to "true" is a java module
        // entry queued, with path "lib/x.jar" or just "x.jar" when the dir is empty.
        if ("true".equals(MavenJDOMUtil.findChildValueByPath(configElement, "includeInApplicationXml"))) {
          String relativePath = StringUtil.notNullize(dir);
          if (relativePath.length() != 0) {
            relativePath = relativePath + "/";
          }
          relativePath += jarFileName;
          writeJavaModuleIntoAppXml(relativePath);
        }
      }
    });
  }

  /**
   * The queued edit adds nothing if a module of the same kind (web-uri for web, ejb otherwise)
   * already has this path, which avoids duplicate entries on repeated imports; a context root is
   * set only when one was given.
   */
  private void writeFacetIntoAppXml(final String relativePath, final boolean isWeb, @Nullable final String contextRoot) {
    myAppenders.add(new ApplicationXmlAppender() {
      @Override
      public void append(@NotNull JavaeeApplication root) {
        for (JavaeeModule module : root.getModules()) {
          String uri = isWeb ? module.getWeb().getWebUri().getValue() : module.getEjb().getValue();
          if (uri != null && uri.equals(relativePath)) {
            return;
          }
        }
        JavaeeModule module = root.addModule();
        (isWeb ? module.getWeb().getWebUri() : module.getEjb()).setValue(relativePath);
        if (contextRoot != null) {
          module.getWeb().getContextRoot().setValue(contextRoot);
        }
      }
    });
  }

  /**
   * Same duplicate check as for facets, but against java module entries.
   */
  private void writeJavaModuleIntoAppXml(final String relativePath) {
    myAppenders.add(new ApplicationXmlAppender() {
      @Override
      public void append(@NotNull JavaeeApplication root) {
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
   * Receives the normalized bundle dir (null when unset), the final file name and the module's
   * config element, which may be null.
   */
  abstract static class Linker {
    public abstract void link(@Nullable String dir, @NotNull String jarFileName, Element configElement);
  }

  /**
   * One deferred edit applied to the parsed application.xml root by generateApplicationXml.
   */
  private interface ApplicationXmlAppender {
    void append(@NotNull JavaeeApplication root);
  }

  /**
   * Resolves where a dependency goes inside the EAR from its module configuration and hands the
   * result to the linker; an excluded module never reaches the linker, so it is neither packaged
   * nor listed in application.xml.
   */
  void link(MavenProject mavenProject, MavenArtifact depArtifact, @NotNull final String jarFileName, final boolean supportsCustomName, Linker linker) {
    Element moduleConfigElement = findModuleConfig(mavenProject, depArtifact);
    String excluded = MavenJDOMUtil.findChildValueByPath(moduleConfigElement, "excluded");
    if ("true".equals(excluded)) return; // do not process excluded module.

    // normalize separators and trim leading/trailing '/'
    String dir = MavenJDOMUtil.findChildValueByPath(moduleConfigElement, "bundleDir");
    if ("".equals(dir)) {
      dir = null;
    }
    else if (dir != null) {
      // Backslashes become '/', then leading and trailing slashes are trimmed, e.g. "\lib\"
      // becomes "lib".
      dir = dir.replace('\\', '/');
      dir = StringUtil.trimStart(dir, "/");
      dir = StringUtil.trimEnd(dir, "/");
    }

    // bundleFileName overrides the generated name only when supportsCustomName is set; otherwise
    // the given jar name is kept.
    String finalJarFileName = jarFileName;
    if (supportsCustomName) {
      finalJarFileName = MavenJDOMUtil.findChildValueByPath(moduleConfigElement, "bundleFileName", jarFileName);
    }

    // jar and ejb-client dependencies without their own bundleDir fall back to
    // defaultLibBundleDir, then defaultJavaBundleDir.
    if ("jar".equals(depArtifact.getType()) || "ejb-client".equals(depArtifact.getType())) {
      if (dir == null) {
        dir = findConfigValue(mavenProject, "defaultLibBundleDir");
      }
      if (dir == null) {
        dir = findConfigValue(mavenProject, "defaultJavaBundleDir");
      }
    }
    linker.link(dir, finalJarFileName, moduleConfigElement);
  }

  @Nullable
  private Element findModuleConfig(MavenProject project, MavenArtifact depArtifact) {
    // Looks under modules for an element named after the type, e.g. "webModule" for a war, then
    // retries the capitalized form "WebModule".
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
   * Splits on '-', capitalizes each part and decapitalizes the joined result, e.g. "ejb-client"
   * gives "EjbClient" and then "ejbClient", while "jar" stays "jar".
   */
  private static String convertIntoCamelCase(String type) {
    List<String> names = StringUtil.split(type, "-");

    String result = "";
    for (String each : names) {
      result += StringUtil.capitalize(each);
    }
    return StringUtil.decapitalize(result);
  }
}
