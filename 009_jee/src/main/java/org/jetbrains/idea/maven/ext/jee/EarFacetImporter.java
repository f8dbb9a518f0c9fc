/*
 * Configures an IntelliJ Java EE application facet and its EAR artifacts from a Maven project's
 * maven-ear-plugin configuration. Overridden base-importer hooks choose paths, names and artifact
 * types. The dependency hooks route each dependency through link and a Linker callback that places
 * it in the EAR layout, and the facet and library hooks also queue appenders that add module
 * entries to application.xml. reimportFacet points the facet at its descriptors, runs the base
 * reimport, then hands a snapshot of the queued appenders to generateApplicationXml, which writes
 * a new descriptor once the project is initialized. postProcess then rewrites nested WAR artifacts
 * when skinny WARs are enabled.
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
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.externalSystem.service.project.IdeModifiableModelsProvider;
import com.intellij.openapi.fileTypes.StdFileTypes;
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
   * Used only to log I/O failures while generating application.xml, at info level.
   */
  private static final Logger LOG = Logger.getInstance("#org.jetbrains.idea.maven.ext.jee.EarFacetImporter");

  public static final String DEFAULT_FACET_NAME = "JavaEE";

  /**
   * Plugin configuration element under which per-dependency module settings are looked up by
   * findModuleConfig.
   */
  private static final String MODULES_ELEMENT = "modules";

  /**
   * Appenders queued by writeFacetIntoAppXml and writeJavaModuleIntoAppXml during dependency
   * linking. This is instance state shared with reimportFacet, which copies it into an array and
   * clears it in a finally block, so entries never carry over into the next reimport even when the
   * base reimport throws.
   */
  private final List<ApplicationXmlAppender> myAppenders = new ArrayList<ApplicationXmlAppender>();

  public EarFacetImporter() {
    // Passes the plugin group and artifact id, the "ear" type, the application facet type and
    // DEFAULT_FACET_NAME to the base importer.
    super("org.apache.maven.plugins", "maven-ear-plugin", "ear", JavaeeApplicationFacetType.getInstance(), DEFAULT_FACET_NAME);
  }

  /**
   * No facet-level settings are applied; EAR configuration goes into descriptors, artifacts and
   * dependency links instead.
   */
  @Override
  protected void setupJavaeeFacet(JavaeeApplicationFacet f, MavenProject p) {
  }

  @Override
  protected void prepareRootElement(JavaeeApplicationFacet facet, CompositePackagingElement<?> rootElement, MavenProject mavenProject) {
    // After the base setup, the EAR source directory's contents are added to the artifact root. An
    // explicit earSourceDirectory wins; otherwise src/main/application is used only if it exists
    // on disk, so projects without it get no directory copy.
    super.prepareRootElement(facet, rootElement, mavenProject);
    String sourceDirectory = findConfigValue(mavenProject, "earSourceDirectory");
    if (sourceDirectory == null) {
      String defaultPath = makePath(mavenProject, "src/main/application");
      if (new File(FileUtil.toSystemDependentName(defaultPath)).exists()) {
        sourceDirectory = defaultPath;
      }
    }
    if (sourceDirectory != null) {
      // Copying to "/" places the directory's files at the EAR root; addOrFindChild reuses an
      // equal existing child rather than adding a second one.
      rootElement.addOrFindChild(PackagingElementFactory.getInstance()
                                   .createDirectoryCopyWithParentDirectories(FileUtil.toSystemIndependentName(sourceDirectory), "/"));
    }
  }

  @Override
  protected String getExplodedPath(MavenProject p) {
    // workDirectory, when set, is resolved against the project directory if relative and then
    // canonicalized, e.g. "target/ear" in /p becomes /p/target/ear. A blank or missing value falls
    // back to buildDirectory/finalName.
    String workDirectory = findConfigValue(p, "workDirectory");
    if (!StringUtil.isEmptyOrSpaces(workDirectory)) {
      if (!FileUtil.isAbsolute(workDirectory)) {
        workDirectory = p.getDirectory() + '/' + workDirectory;
      }
      return FileUtil.toSystemIndependentName(PathUtil.getCanonicalPath(workDirectory));
    }
    return makePath(p, p.getBuildDirectory(), p.getFinalName());
  }

  @Override
  protected String getArchiveOutputPath(MavenProject p) {
    // Same resolution as getExplodedPath, applied to outputDirectory; a blank value defers to the
    // base importer's path.
    String outputDirectory = findConfigValue(p, "outputDirectory");
    if (!StringUtil.isEmptyOrSpaces(outputDirectory)) {
      if (!FileUtil.isAbsolute(outputDirectory)) {
        outputDirectory = p.getDirectory() + '/' + outputDirectory;
      }
      return FileUtil.toSystemIndependentName(PathUtil.getCanonicalPath(outputDirectory));
    }
    return super.getArchiveOutputPath(p);
  }

  @Override
  protected String getTargetName(MavenProject p) {
    // A non-blank earName replaces the base target name.
    String earName = findConfigValue(p, "earName");
    if (!StringUtil.isEmptyOrSpaces(earName)) return earName;
    return super.getTargetName(p);
  }

  @Nullable
  public static ConfigFileMetaData findJBossAppDescriptorMetaData() {
    AppServerDescriptorsMetaDataProvider provider = JavaeeApplicationFacetType.getInstance().getDescriptorsMetaDataProvider();
    for (AppServerIntegration integration : AppServerIntegrationsManager.getInstance().getAllIntegrations()) {
      for (ConfigFileMetaData data : provider.getMetaData(integration)) {
        if (data.getId().equals("jboss-app.xml")) {
          return data;
        }
      }
    }
    return null;
  }
 
  @NotNull
  @Override
  protected String getJarFileNameForLibrary(MavenProject mavenProject, JavaeeApplicationFacet facet, MavenArtifact mavenArtifact) {
    // Both jar-name hooks delegate to EjbFileNameMapping with the plugin's fileNameMapping
    // setting, which is null when it is not configured.
    String fileNameMapping = findConfigValue(mavenProject, "fileNameMapping");
    String s = EjbFileNameMapping.generateFileName(mavenArtifact, fileNameMapping);
    return s;
  }

  @NotNull
  @Override
  protected String getJarFileNameForModule(MavenProject mavenProject, MavenArtifact depArtifact, MavenProject depProject) {
    String fileNameMapping = findConfigValue(mavenProject, "fileNameMapping");
    String s = EjbFileNameMapping.generateFileName(depArtifact, fileNameMapping);
    return s;
  }

  @Override
  protected void reimportFacet(IdeModifiableModelsProvider modelsProvider,
                               Module module,
                               MavenRootModelAdapter rootModel,
                               JavaeeApplicationFacet f,
                               MavenProjectsTree mavenTree,
                               MavenProject p,
                               MavenProjectChanges changes,
                               Map<MavenProject, String> mavenProjectToModuleName,
                               List<MavenProjectsProcessorTask> postTasks) {
    // Descriptor location order: explicit applicationXml, else application.xml inside
    // generatedDescriptorLocation, else inside the build directory. A relative result is anchored
    // at the project directory, e.g. "src/main/application/META-INF/application.xml" under /p
    // becomes /p/src/main/application/META-INF/application.xml.
    String descriptorPath = findConfigValue(p, "applicationXml");

    if (descriptorPath == null) {
      String descriptorDir = findConfigValue(p, "generatedDescriptorLocation");
      if (descriptorDir == null) {
        descriptorDir = p.getBuildDirectory();
      }
      descriptorPath = makePath(p, descriptorDir, "application.xml");
    }

    if (!new File(descriptorPath).isAbsolute()) {
      descriptorPath = p.getDirectory() + '/' + descriptorPath;
    }
    setDescriptorUrl(f, DeploymentDescriptorsConstants.APPLICATION_XML_META_DATA, VfsUtilCore.pathToUrl(FileUtil.toSystemIndependentName(descriptorPath)));

    // A jboss configuration element also registers jboss-app.xml in the build directory, but only
    // when some server integration provides metadata for it.
    if (getConfig(p, "jboss") != null) {
      ConfigFileMetaData metaData = findJBossAppDescriptorMetaData();
      if (metaData != null) {
        setDescriptorUrl(f, metaData, VfsUtilCore.pathToUrl(makePath(p, p.getBuildDirectory(), "jboss-app.xml")));
      }
    }
    
    try {
      super.reimportFacet(modelsProvider, module, rootModel, f, mavenTree, p, changes, mavenProjectToModuleName, postTasks);

      // The queued appenders are copied to an array before the finally block clears the list,
      // because generateApplicationXml runs them later from a deferred task and needs its own
      // snapshot.
      ApplicationXmlAppender[] appenders = myAppenders.toArray(new ApplicationXmlAppender[0]);
      generateApplicationXml(p, module, f, appenders);
    }
    finally {
      myAppenders.clear();
    }
  }

  @Override
  public void postProcess(Module module,
                          MavenProject p,
                          MavenProjectChanges changes,
                          IdeModifiableModelsProvider modelsProvider) {
    super.postProcess(module, p, changes, modelsProvider);
    // Skinny-WAR rewriting runs after the base post-processing step.
    processSkinnyWars(modelsProvider, module, p);
  }

  private void processSkinnyWars(IdeModifiableModelsProvider modelsProvider,
                                 Module module,
                                 MavenProject mavenProject) {
    // Skipped unless skinnyWars parses as true (parseBoolean ignores case); a missing value
    // defaults to "false".
    if (!Boolean.parseBoolean(findConfigValue(mavenProject, "skinnyWars", "false"))) return;

    List<Pair<CompositePackagingElement<?>, ArtifactPackagingElement>> warElements = ContainerUtil.newArrayList();
    ModifiableArtifact earArtifact = findArtifact(modelsProvider, module, true);

    // get this ear jar classpath elements
    List<String> earClasspathFiles = ContainerUtil.map(StringUtil.split(ManifestBuilder.getClasspath(mavenProject), " "), new Function<String, String>() {
      @Override
      public String fun(String s) {
        // Manifest Class-Path entries are space-separated; only the file name after the last '/'
        // is kept, so "lib/a.jar b.jar" yields ["a.jar", "b.jar"]. These names are later matched
        // against WAR library file names.
        int idx = s.lastIndexOf("/");
        return s.substring(idx == -1 ? 0 : idx + 1);
      }
    });
    // With no EAR classpath entries no library can be shared, so the WARs stay as they are.
    if (ContainerUtil.isEmpty(earClasspathFiles)) return;

    // get war artifact elements
    ArtifactUtil.processPackagingElements(earArtifact, ArtifactElementType.ARTIFACT_ELEMENT_TYPE,
                                          new PackagingElementProcessor<ArtifactPackagingElement>() {
                                            @Override
                                            public boolean process(@NotNull ArtifactPackagingElement element, @NotNull PackagingElementPath path) {
                                              // Records each nested artifact element that resolves
                                              // to a web application artifact, together with its
                                              // enclosing element; elements without a parent are
                                              // ignored. Changes happen only after the walk, so
                                              // the tree is not edited while it is traversed.
                                              // Returning true keeps the traversal going.
                                              Artifact elementArtifact = element.findArtifact(modelsProvider.getPackagingElementResolvingContext());
                                              if (elementArtifact != null && elementArtifact.getArtifactType() instanceof WebApplicationArtifactType) {
                                                CompositePackagingElement<?> parent = path.getLastParent();
                                                if (parent == null) return true;
                                                warElements.add(Pair.pair(parent, element));
                                              }
                                              return true;
                                            }
                                          }, modelsProvider.getPackagingElementResolvingContext(), true);
    // process each war element
    for (Pair<CompositePackagingElement<?>, ArtifactPackagingElement> pair : warElements) {
      // Each WAR reference is replaced in place by a copy of the WAR's content, so its libraries
      // and manifest can be changed without touching the WAR artifact itself.
      CompositePackagingElement<?> parent = pair.first;
      ArtifactPackagingElement artifactPackagingElement = pair.second;

      // remove war artifact element
      Artifact warArtifact = artifactPackagingElement.findArtifact(modelsProvider.getPackagingElementResolvingContext());
      if (warArtifact == null) continue;
      parent.removeChild(artifactPackagingElement);

      // copy artifact root content or just a copy of the artifact
      CompositePackagingElement<?> rootElement = warArtifact.getRootElement();
      // An artifact root's children are copied directly into the parent so no extra root level
      // appears; any other root element is copied as a whole.
      if (rootElement instanceof ArtifactRootElement) {
        for (PackagingElement<?> child : rootElement.getChildren()) {
          parent.addOrFindChild(ArtifactUtil.copyWithChildren(child, module.getProject()));
        }
      } else {
        parent.addOrFindChild(ArtifactUtil.copyWithChildren(rootElement, module.getProject()));
      }

      // find WEB-INF/lib
      CompositePackagingElement<?> webInfElement = parent.findCompositeChild("WEB-INF");
      // Without WEB-INF or WEB-INF/lib the loop moves to the next WAR, which also skips the
      // manifest step for this one.
      if (webInfElement == null) continue;
      CompositePackagingElement<?> libElement = webInfElement.findCompositeChild("lib");
      if (libElement == null) continue;

      // process each library packaging element
      List<PackagingElement<?>> toRemove = ContainerUtil.newSmartList();

      // A library entry is removed only if every one of its file names appears in the EAR
      // classpath. An unresolved library, a library with no CLASSES roots, or an element of
      // another kind gives an empty list and is kept. For example, a library with roots a.jar and
      // b.jar goes only if both names are in the EAR classpath.
      for (PackagingElement<?> warLibrary : libElement.getChildren()) {
        List<String> warLibraryFiles = ContainerUtil.newSmartList();

        if (warLibrary instanceof LibraryPackagingElement) {
          Library library = ((LibraryPackagingElement)warLibrary).findLibrary(modelsProvider.getPackagingElementResolvingContext());
          if (library == null) continue;

          String[] files = library.getUrls(OrderRootType.CLASSES);
          warLibraryFiles.addAll(
            ContainerUtil.map(files, new Function<String, String>() {
              @Override
              public String fun(String s) {
                // Turns a class-root URL into a local path and keeps just the file name, for
                // comparison with the manifest names.
                return new File(PathUtil.getLocalPath(s)).getName();
              }
            })
          );
        }
        else if (warLibrary instanceof ArchivePackagingElement) {
          warLibraryFiles.add(((ArchivePackagingElement)warLibrary).getName());
        }

        if (warLibraryFiles.isEmpty() || !earClasspathFiles.containsAll(warLibraryFiles)) continue;
        toRemove.add(warLibrary);
      }
      // Removal happens after the loop so the children list is not modified during iteration.
      libElement.removeChildren(toRemove);

      // find META-INF/MANIFEST.MF
      CompositePackagingElement<?> metaInfElement = parent.findCompositeChild("META-INF");
      if (metaInfElement == null) continue;
      // Finds the copied MANIFEST.MF file element among META-INF's children; if there is none, the
      // result is null and the manifest is left alone.
      FileCopyPackagingElement manifestFileElement = (FileCopyPackagingElement)ContainerUtil.find(
        metaInfElement.getChildren(),
        new Condition<PackagingElement<?>>() {
          @Override
          public boolean value(PackagingElement<?> element) {
            return element instanceof FileCopyPackagingElement && "MANIFEST.MF".equals(((FileCopyPackagingElement)element).getName());
          }
        }
      );

      // link it with skinny manifest
      if (manifestFileElement != null) {
        // The WAR module name is the artifact name up to ':', e.g. "web:war exploded" gives "web".
        // The manifest source is then redirected to
        // buildDirectory/temp/web/META-INF/SKINNY_MANIFEST.MF while the output keeps the name
        // MANIFEST.MF; that file is not written here.
        String warModuleName = StringUtil.substringBefore(warArtifact.getName(), ":");
        String newManifestPath = mavenProject.getBuildDirectory() + "/temp/" + warModuleName + "/META-INF/SKINNY_MANIFEST.MF";
        String filePath = FileUtil.toSystemIndependentName(PathUtil.getCanonicalPath(newManifestPath));
        manifestFileElement.setFilePath(filePath);
        manifestFileElement.setRenamedOutputFileName("MANIFEST.MF");
      }
    }
  }

  /**
   * Writes application.xml only when the facet has a descriptor configured whose file does not
   * exist yet, so an existing descriptor is never overwritten. The work waits until the project is
   * initialized and runs inside a write command, since it creates and saves files.
   */
  private void generateApplicationXml(final MavenProject mavenProject, final Module module, final JavaeeApplicationFacet facet, final ApplicationXmlAppender[] appenders) {
    ConfigFileMetaData metaData = DeploymentDescriptorsConstants.APPLICATION_XML_META_DATA;
    // The descriptor version is resolved now, before deferral, from the plugin's version setting.
    final ConfigFileVersion version = getDescriptorVersion(mavenProject, metaData);
    Project project = module.getProject();
    MavenUtil.runWhenInitialized(project, new DumbAwareRunnable() {
      @Override
      public void run() {
        new WriteCommandAction(project) {
          protected void run(@NotNull Result result) {
            ConfigFile descriptor = facet.getApplicationDescriptor();
            if (descriptor == null || descriptor.getVirtualFile() != null) return;

            VirtualFile file = ConfigFileFactory.getInstance().createFile(project, descriptor.getUrl(), version, true);
            if (file == null) return;

            try {
              // The created file's text is parsed into a standalone PSI file; the appenders edit
              // that copy in queue order, then it is reformatted and saved back. Line separators
              // are normalized on load and converted to the system separator on save.
              String fileText = StringUtil.convertLineSeparators(VfsUtilCore.loadText(file));
              PsiFile psiFile = PsiFileFactory.getInstance(project).createFileFromText(metaData.getFileName(), StdFileTypes.XML, fileText);

              JavaeeApplication root = JamCommonUtil.getRootElement(psiFile, JavaeeApplication.class, module);
              // If the text has no application root element, the newly created file is kept as
              // created and no appenders run.
              if (root == null) return;

              for (ApplicationXmlAppender appender : appenders) {
                appender.append(root);
              }

              CodeStyleManager.getInstance(project).reformat(psiFile);
              VfsUtil.saveText(file, StringUtil.convertLineSeparators(psiFile.getText(), SystemProperties.getLineSeparator()));
            }
            catch (IOException e) {
              // I/O failures are only logged, so the import continues with whatever file was
              // created.
              LOG.info(e);
            }
          }
        }.execute();
      }
    });
  }

  private ConfigFileVersion getDescriptorVersion(MavenProject mavenProject, ConfigFileMetaData metaData) {
    // Returns the version whose name equals the plugin's version setting; a missing or unknown
    // value falls back to the metadata default.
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
    // The exploded flag selects between the exploded EAR type and the archive EAR type.
    return exploded ? JavaeeArtifactUtil.getInstance().getExplodedEarArtifactType()
                    : JavaeeArtifactUtil.getInstance().getEarArtifactType();
  }

  @Override
  protected boolean addFacetDependency(IdeModifiableModelsProvider modelsProvider,
                                       MavenProject mavenProject,
                                       final JavaeeApplicationFacet facet,
                                       final ModifiableArtifact artifact,
                                       final Module depModule,
                                       final MavenArtifact depArtifact,
                                       @NotNull final String jarFileName) {
    // pom dependencies have no deployable module and count as handled. A dependency module with
    // neither a web nor an EJB facet returns false, meaning it is not linked here.
    if ("pom".equals(depArtifact.getType())) return true;
    final JavaeeFacet depFacet = findFacetDependency(depModule, modelsProvider, WebFacetType.getInstance(), EjbFacetType.getInstance());
    final Artifact artifactDep = findArtifactDependency(depModule, depArtifact, modelsProvider);

    if (depFacet == null) return false;

    // Inside the linker, the module's path in the EAR is dir/jarFileName, or just jarFileName when
    // dir is empty.
    link(mavenProject, depArtifact, jarFileName, true, new Linker() {
      public void link(String dir, @NotNull String jarFileName, Element configElement) {
        String relativePath = StringUtil.isEmpty(dir) ? jarFileName : dir + '/' + jarFileName;

        if (artifactDep != null) {
          PackagingElementFactory factory = PackagingElementFactory.getInstance();
          CompositePackagingElement<?> parent;

          // When unpacking applies, the dependency's artifact is nested in a directory named after
          // the jar; otherwise it goes into an archive of that name. Without a matching artifact
          // nothing is packaged, but application.xml still gets an entry.
          if (shouldUnpackNestedArchive(configElement, mavenProject, depArtifact)) {
            parent = factory.getOrCreateDirectory(artifact.getRootElement(), relativePath);
          }
          else {
            parent = factory.getOrCreateArchive(artifact.getRootElement(), relativePath);
          }

          parent.addOrFindChild(factory.createArtifactElement(artifactDep, depModule.getProject()));
        }

        boolean isWeb = depFacet.getTypeId().equals(WebFacet.ID);
        // Web modules take contextRoot from their module config, defaulting to "/"; EJB modules
        // pass null so no context root is written.
        String contextRoot = isWeb ? MavenJDOMUtil.findChildValueByPath(configElement, "contextRoot", "/") : null;

        writeFacetIntoAppXml(relativePath, isWeb, contextRoot);
      }
    });
    return true;
  }

  private boolean shouldUnpackNestedArchive(Element moduleConfigElement, MavenProject mavenProject, MavenArtifact depArtifact) {
    // Unpacks when the module's own unpack flag is "true", or when the dependency type is listed
    // in the comma-separated unpackTypes. For example, "war,ejb" unpacks war dependencies.
    if (Boolean.valueOf(MavenJDOMUtil.findChildValueByPath(moduleConfigElement, "unpack"))) return true;
    String unpackTypes = findConfigValue(mavenProject, "unpackTypes");
    if (unpackTypes == null) return false;
    return StringUtil.split(unpackTypes, ",").contains(depArtifact.getType());
  }

  @Nullable
  private static Artifact findArtifactDependency(Module depModule, MavenArtifact depArtifact, IdeModifiableModelsProvider modelsProvider) {
    // For a "client" classifier, a dedicated EJB client artifact is tried first. Otherwise the
    // first exploded EJB or WAR artifact whose name starts with the module name plus ':' is used.
    // Non-client dependencies skip names ending in "-client" or "-client exploded", so they never
    // pick the client artifact.
    ModifiableArtifactModel artifactModel = modelsProvider.getModifiableArtifactModel();

    if ("client".equals(depArtifact.getClassifier())) {
      Artifact artifactDep = findEjbClientArtifactDependency(depModule, modelsProvider);
      if (artifactDep != null) return artifactDep;
    }

    for (Artifact artifact: ContainerUtil.concat(artifactModel.getArtifactsByType(JavaeeArtifactUtil.getInstance().getExplodedEjbArtifactType()),
                                                 artifactModel.getArtifactsByType(WebArtifactUtil.getInstance().getExplodedWarArtifactType()))) {
      String artifactName = artifact.getName();
      if (!artifactName.startsWith(depModule.getName() + ':')) continue;
      if ("client".equals(depArtifact.getClassifier()) || !(artifactName.endsWith("-client") || artifactName.endsWith("-client exploded"))) {
        return artifact;
      }
    }
    return null;
  }

  @Override
  protected void addModuleDependency(final IdeModifiableModelsProvider modelsProvider, final MavenProject mavenProject, final ModifiableArtifact artifact, final Module depModule, final MavenArtifact depArtifact, @NotNull final String jarFileName) {
    link(mavenProject, depArtifact, jarFileName, true, new Linker() {
      public void link(String dir, @NotNull String jarFileName, Element configElement) {
        // A null dir becomes "/", the EAR root; otherwise the path is dir followed by "/".
        String parentPath = StringUtil.notNullize(dir) + "/";
        doAddModuleDependency(modelsProvider, mavenProject, artifact, depModule, depArtifact, jarFileName, parentPath);
      }
    });
  }

  @Override
  protected void addLibraryDependency(final IdeModifiableModelsProvider modelsProvider,
                                      Project project,
                                      final MavenProject mavenProject,
                                      final JavaeeFacet facet,
                                      final ModifiableArtifact artifact,
                                      final Library depLibrary,
                                      final MavenArtifact depArtifact,
                                      @NotNull final String jarFileName) {
    link(mavenProject, depArtifact, jarFileName, true, new Linker() {
      public void link(String dir, @NotNull String jarFileName, Element configElement) {
        doAddLibraryDependency(modelsProvider, mavenProject, artifact, depLibrary, StringUtil.notNullize(dir), jarFileName);

        // A java module entry is queued only when includeInApplicationXml is exactly "true". The
        // path is "dir/jar" or just the jar name, e.g. "lib/util.jar".
        if ("true".equals(MavenJDOMUtil.findChildValueByPath(configElement, "includeInApplicationXml"))) {
          String relativePath = StringUtil.notNullize(dir);
          if (relativePath.length() != 0) relativePath = relativePath + "/";
          relativePath = relativePath + jarFileName;
          writeJavaModuleIntoAppXml(relativePath);
        }
      }
    });
  }

  /**
   * Queues an appender that adds a web or EJB module entry. It does nothing if a module of the
   * same kind already has this URI, so re-running on the same descriptor adds no duplicates. The
   * context root is set only when one is given.
   */
  private void writeFacetIntoAppXml(final String relativePath, final boolean isWeb, @Nullable final String contextRoot) {
    myAppenders.add(new ApplicationXmlAppender() {
      public void append(@NotNull JavaeeApplication root) {
        for (JavaeeModule module : root.getModules()) {
          String uri = isWeb ? module.getWeb().getWebUri().getValue() : module.getEjb().getValue();
          if (uri != null && uri.equals(relativePath)) return;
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
   * Queues an appender that adds a java module entry, unless a module with exactly this java path
   * already exists.
   */
  private void writeJavaModuleIntoAppXml(final String relativePath) {
    myAppenders.add(new ApplicationXmlAppender() {
      public void append(@NotNull JavaeeApplication root) {
        for (JavaeeModule each: root.getModules()) {
          String javaModule = each.getJava().getStringValue();
          if (javaModule == null || !javaModule.equals(relativePath)) continue;
          return;
        }
        JavaeeModule m = root.addModule();
        m.getJava().setStringValue(relativePath);
      }
    });
  }

  /**
   * Callback through which link passes the resolved bundle directory (null for the root), the
   * final jar name and the dependency's module config element.
   */
  abstract static class Linker {
    public abstract void link(@Nullable String dir, @NotNull String jarFileName, Element configElement);
  }

  /**
   * Resolves where and under what name a dependency goes in the EAR, then calls the linker; a
   * module marked excluded "true" returns without calling it. bundleDir is normalized to forward
   * slashes without a leading or trailing '/', e.g. "\lib\" becomes "lib", and an empty value
   * means the root. When custom names are supported, bundleFileName replaces the jar name. jar and
   * ejb-client dependencies without a bundleDir fall back to defaultLibBundleDir, then
   * defaultJavaBundleDir.
   */
  void link(MavenProject mavenProject, MavenArtifact depArtifact, @NotNull String jarFileName, boolean supportsCustomName, Linker linker) {
    Element moduleConfigElement = findModuleConfig(mavenProject, depArtifact);

    String excluded = MavenJDOMUtil.findChildValueByPath(moduleConfigElement, "excluded");
    if ("true".equals(excluded)) return;

    String dir = MavenJDOMUtil.findChildValueByPath(moduleConfigElement, "bundleDir");
    if ("".equals(dir)) {
      dir = null;
    } else if (dir != null) {
      dir = dir.replace('\\', '/');
      dir = StringUtil.trimStart(dir, "/");
      dir = StringUtil.trimEnd(dir, "/");
    }

    if (supportsCustomName) {
      jarFileName = MavenJDOMUtil.findChildValueByPath(moduleConfigElement, "bundleFileName", jarFileName);
    }

    if ("jar".equals(depArtifact.getType()) || "ejb-client".equals(depArtifact.getType())) {
      if (dir == null) dir = findConfigValue(mavenProject, "defaultLibBundleDir");
      if (dir == null) dir = findConfigValue(mavenProject, "defaultJavaBundleDir");
    }
    linker.link(dir, jarFileName, moduleConfigElement);
  }

  /**
   * Looks up the module config first under the camel-case name, such as "ejbClientModule", and
   * then under the capitalized form, "EjbClientModule".
   */
  @Nullable
  private Element findModuleConfig(MavenProject project, MavenArtifact depArtifact) {
    String modulePrefix = getModulePrefix(depArtifact) + "Module";
    Element config = findConfigElementForArtifact(depArtifact, project, MODULES_ELEMENT, modulePrefix);
    if (config != null) return config;
    return findConfigElementForArtifact(depArtifact, project, MODULES_ELEMENT, StringUtil.capitalize(modulePrefix));
  }

  /**
   * war is mapped to "web", and the type is camel-cased, so "ejb-client" becomes "ejbClient".
   */
  private static String getModulePrefix(MavenArtifact depArtifact) {
    String result = depArtifact.getType();
    if ("war".equals(result)) {
      result = "web";
    }
    return convertIntoCamelCase(result);
  }

  /**
   * Splits on '-', capitalizes each part and decapitalizes the joined result: "ejb-client" becomes
   * "EjbClient" and then "ejbClient".
   */
  private static String convertIntoCamelCase(String type) {
    List<String> names = StringUtil.split(type, "-");
    String result = "";
    for (String each: names) {
      result += StringUtil.capitalize(each);
    }
    return StringUtil.decapitalize(result);
  }

  /**
   * Deferred edit of the parsed application.xml root; generateApplicationXml applies these in
   * queue order.
   */
  private interface ApplicationXmlAppender {
    void append(@NotNull JavaeeApplication root);
  }
}
