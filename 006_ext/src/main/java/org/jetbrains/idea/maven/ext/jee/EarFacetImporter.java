/*
 * Imports a Maven project built with maven-ear-plugin as a Java EE application facet. It points
 * the facet at an application.xml descriptor, and at a JBoss descriptor when one is configured,
 * and lays out the EAR artifact from the project's dependencies. The dependency callbacks all go
 * through link, which reads each artifact's plugin configuration and queues ApplicationXmlAppender
 * edits in myAppenders. Once the superclass import returns, reimportFacet copies the queued edits
 * into an array and hands them to generateApplicationXml. A finally block then clears the list, so
 * edits never carry over into the next import.
 */
package org.jetbrains.idea.maven.ext.jee;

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
import com.intellij.javaee.util.JamCommonUtil;
import com.intellij.javaee.web.artifact.WebArtifactUtil;
import com.intellij.javaee.web.facet.WebFacet;
import com.intellij.javaee.web.facet.WebFacetType;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileTypes.StdFileTypes;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.packaging.artifacts.Artifact;
import com.intellij.packaging.artifacts.ArtifactType;
import com.intellij.packaging.artifacts.ModifiableArtifact;
import com.intellij.packaging.artifacts.ModifiableArtifactModel;
import com.intellij.packaging.elements.CompositePackagingElement;
import com.intellij.packaging.elements.PackagingElementFactory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.util.PathUtil;
import com.intellij.util.SystemProperties;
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
import org.jetbrains.idea.maven.importing.MavenModifiableModelsProvider;
import org.jetbrains.idea.maven.importing.MavenRootModelAdapter;
import org.jetbrains.idea.maven.model.MavenArtifact;
import org.jetbrains.idea.maven.project.MavenProject;
import org.jetbrains.idea.maven.project.MavenProjectChanges;
import org.jetbrains.idea.maven.project.MavenProjectsProcessorTask;
import org.jetbrains.idea.maven.project.MavenProjectsTree;
import org.jetbrains.idea.maven.utils.MavenJDOMUtil;
import org.jetbrains.idea.maven.utils.MavenUtil;

public class EarFacetImporter extends JavaeeFacetImporter<JavaeeApplicationFacet, JavaeeApplicationFacetConfiguration, JavaeeApplicationFacetType> {
  private static final Logger LOG = Logger.getInstance("#org.jetbrains.idea.maven.ext.jee.EarFacetImporter");

  public static final JavaeeApplicationFacetType FACET_TYPE = JavaeeApplicationFacetType.getInstance();
  public static final String DEFAULT_FACET_NAME = "JavaEE";
  private static final String MODULES_ELEMENT = "modules";

  /**
   * Pending application.xml edits, shared by every dependency callback of one import;
   * reimportFacet empties it each time it finishes, even when it fails.
   */
  private List<ApplicationXmlAppender> myAppenders = new ArrayList<ApplicationXmlAppender>();

  /**
   * Binds this importer to maven-ear-plugin, with the application facet type and the default facet
   * name "JavaEE".
   */
  public EarFacetImporter() {
    super("org.apache.maven.plugins", "maven-ear-plugin", "ear", FACET_TYPE, DEFAULT_FACET_NAME);
  }

  /**
   * Left empty on purpose: descriptor URLs depend on plugin configuration, so reimportFacet sets
   * them instead.
   */
  @Override
  protected void setupJavaeeFacet(JavaeeApplicationFacet facet, MavenProject mavenProject) {
  }

  @Override
  protected void prepareRootElement(JavaeeApplicationFacet facet, CompositePackagingElement<?> rootElement, MavenProject mavenProject) {
    super.prepareRootElement(facet, rootElement, mavenProject);
    // An explicit earSourceDirectory wins. Otherwise src/main/application is used only if it
    // exists on disk. If neither applies, nothing is copied into the artifact root.
    String sourceDirectory = findConfigValue(mavenProject, "earSourceDirectory");
    if (sourceDirectory == null) {
      String defaultPath = makePath(mavenProject, "src/main/application");
      if (new File(FileUtil.toSystemDependentName(defaultPath)).exists()) {
        sourceDirectory = defaultPath;
      }
    }
    if (sourceDirectory != null) {
      // Packaging paths use forward slashes, so the directory is converted before its contents are
      // copied to the artifact root "/".
      rootElement.addOrFindChild(PackagingElementFactory.getInstance()
                                   .createDirectoryCopyWithParentDirectories(FileUtil.toSystemIndependentName(sourceDirectory), "/"));
    }
  }

  /**
   * Searches each registered app-server integration's descriptor metadata for the id
   * "jboss-app.xml". It returns the first match, or null when no integration supplies one.
   */
  @Nullable
  private static ConfigFileMetaData findJBossAppDescriptorMetaData() {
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

  @Override
  protected void reimportFacet(final MavenModifiableModelsProvider modelsProvider, final Module module, MavenRootModelAdapter rootModel,
                               final JavaeeApplicationFacet facet,
                               MavenProjectsTree mavenTree,
                               final MavenProject mavenProject,
                               MavenProjectChanges changes,
                               Map<MavenProject, String> mavenProjectToModuleName,
                               List<MavenProjectsProcessorTask> postTasks) {
    // Descriptor path order: the applicationXml setting, else generatedDescriptorLocation, else
    // the build directory, joined with application.xml. Example: with no settings and build
    // directory "target", the path is makePath(project, "target", "application.xml").
    String descriptorPath = findConfigValue(mavenProject, "applicationXml");
    if (descriptorPath == null) {
      String descriptorDir = findConfigValue(mavenProject, "generatedDescriptorLocation");
      if (descriptorDir == null) {
        descriptorDir = mavenProject.getBuildDirectory();
      }
      descriptorPath = makePath(mavenProject, descriptorDir, "application.xml");
    }
    setDescriptorUrl(facet, DeploymentDescriptorsConstants.APPLICATION_XML_META_DATA,
                     VfsUtil.pathToUrl(descriptorPath));
    // The JBoss descriptor is registered only when the plugin configuration has a jboss element
    // and matching metadata exists. It is always placed in the build directory.
    if (getConfig(mavenProject, "jboss") != null) {
      ConfigFileMetaData metaData = findJBossAppDescriptorMetaData();
      if (metaData != null) {
        setDescriptorUrl(facet, metaData, VfsUtil.pathToUrl(makePath(mavenProject, mavenProject.getBuildDirectory(), "jboss-app.xml")));
      }
    }

    // The finally block clears myAppenders even if the superclass import or generation throws, so
    // stale edits cannot leak into a later import.
    try {
      super.reimportFacet(modelsProvider, module, rootModel, facet, mavenTree, mavenProject, changes, mavenProjectToModuleName, postTasks);
      // The list is copied because generateApplicationXml may run its work later, while the
      // finally block clears myAppenders right away.
      ApplicationXmlAppender[] appenders = myAppenders.toArray(new ApplicationXmlAppender[myAppenders.size()]);
      generateApplicationXml(mavenProject, module, facet, appenders);
    }
    finally {
      myAppenders.clear();
    }
  }

  /**
   * Defers the work until the project is initialized, then runs it inside a write command. It only
   * creates a missing file: it builds the file from the template of the chosen version, parses it
   * as XML, applies the appenders to the application root, reformats it and saves it. An
   * IOException is only logged.
   */
  private void generateApplicationXml(final MavenProject mavenProject, final Module module, final JavaeeApplicationFacet facet, final ApplicationXmlAppender[] appenders) {
    final ConfigFileMetaData metaData = DeploymentDescriptorsConstants.APPLICATION_XML_META_DATA;
    final ConfigFileVersion version = getDescriptorVersion(mavenProject, metaData);
    final Project project = module.getProject();
    MavenUtil.runWhenInitialized(project, new Runnable() {
      public void run() {
        new WriteCommandAction(project, new PsiFile[0]) {
          protected void run(Result result) {
            ConfigFile descriptor = facet.getApplicationDescriptor();
            VirtualFile file;
            // An application.xml that already exists is never touched. The same holds when the
            // facet has no application descriptor at all.
            if (descriptor == null || descriptor.getVirtualFile() != null) return;

            file = ConfigFileFactory.getInstance().createFile(project, descriptor.getUrl(), version, true);
            if (file == null) return;
            try {
              String fileText = StringUtil.convertLineSeparators(VfsUtil.loadText(file));
              PsiFile psiFile = PsiFileFactory.getInstance(project).createFileFromText(metaData.getFileName(), StdFileTypes.XML, fileText);

              // If the text does not parse as an application root, the freshly created template is
              // left unedited.
              final JavaeeApplication root = JamCommonUtil.getRootElement(psiFile, JavaeeApplication.class, module);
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
        }.execute();
      }
    });
  }

  /**
   * Matches the plugin's "version" setting exactly against the metadata's version names. A missing
   * or unknown value falls back to the metadata's default version.
   */
  private ConfigFileVersion getDescriptorVersion(final MavenProject mavenProject, final ConfigFileMetaData metaData) {
    String version = findConfigValue(mavenProject, "version");
    for (ConfigFileVersion fileVersion : metaData.getVersions()) {
      if (fileVersion.getName().equals(version)) {
        return fileVersion;
      }
    }
    return metaData.getDefaultVersion();
  }

  /**
   * Chooses the exploded EAR artifact type or the packed one.
   */
  protected ArtifactType getArtifactType(boolean exploded) {
    return exploded ? JavaeeArtifactUtil.getInstance().getExplodedEarArtifactType()
                    : JavaeeArtifactUtil.getInstance().getEarArtifactType();
  }

  /**
   * Handles only dependency modules that have a web or EJB facet, and returns false for any other
   * module. Nesting into the artifact happens only when the module has an exploded EJB or WAR
   * artifact. The application.xml entry is queued either way, unless link finds the dependency
   * excluded.
   */
  @Override
  protected boolean addFacetDependency(final MavenModifiableModelsProvider modelsProvider,
                                       final MavenProject mavenProject,
                                       JavaeeApplicationFacet facet,
                                       final ModifiableArtifact artifact,
                                       final Module depModule,
                                       final MavenArtifact depArtifact, final String jarFileName) {
    final JavaeeFacet depFacet =
      findFacetDependency(depModule, modelsProvider, WebFacetType.getInstance(), EjbFacetType.getInstance());
    final Artifact artifactDep = findArtifactDependency(depModule, modelsProvider);
    if (depFacet == null) return false;

    link(mavenProject, depArtifact, jarFileName, true, new Linker() {
      public void link(String relativePath, Element configElement) {
        if (artifactDep != null) {
          PackagingElementFactory factory = PackagingElementFactory.getInstance();
          // The directory is named after the whole relative path, archive name included, so the
          // exploded artifact lands in a folder such as "lib/app.war".
          CompositePackagingElement<?> parent = factory.getOrCreateDirectory(artifact.getRootElement(), relativePath);
          parent.addOrFindChild(factory.createArtifactElement(artifactDep, depModule.getProject()));
        }
        boolean isWeb = depFacet.getTypeId().equals(WebFacet.ID);
        // Only web facets get a context root, read from the module's contextRoot setting with "/"
        // as the default. EJB facets pass null.
        String contextRoot = isWeb ? MavenJDOMUtil.findChildValueByPath(configElement, "contextRoot", "/") : null;
        writeFacetIntoAppXml(relativePath, isWeb, contextRoot);
      }
    });
    return true;
  }

  @Nullable
  private static Artifact findArtifactDependency(Module depModule, MavenModifiableModelsProvider modelsProvider) {
    final ModifiableArtifactModel artifactModel = modelsProvider.getArtifactModel();
    List<Artifact> artifacts = new ArrayList<Artifact>();
    artifacts.addAll(artifactModel.getArtifactsByType(JavaeeArtifactUtil.getInstance().getExplodedEjbArtifactType()));
    artifacts.addAll(artifactModel.getArtifactsByType(WebArtifactUtil.getInstance().getExplodedWarArtifactType()));
    for (Artifact artifact : artifacts) {
      final String artifactName = artifact.getName();
      if (artifactName.startsWith(depModule.getName() + ":")) {
        return artifact;
      }
    }
    return null;
  }

  @Override
  protected void addModuleDependency(final MavenModifiableModelsProvider modelsProvider,
                                     final MavenProject mavenProject,
                                     final ModifiableArtifact artifact,
                                     final Module depModule, final MavenArtifact depArtifact, String jarFileName) {
    // Splits the linked path into directory and file name. Example: "lib/a.jar" gives parentPath
    // "lib/" and fileName "a.jar".
    link(mavenProject, depArtifact, jarFileName, true, new Linker() {
      public void link(String relativePath, Element configElement) {
        String fileName = PathUtil.getFileName(relativePath);
        String parentPath = PathUtil.getParentPath(relativePath) + "/";
        doAddModuleDependency(modelsProvider, mavenProject, artifact, depModule, fileName, parentPath);
      }
    });
  }

  @Override
  protected void addLibraryDependency(final MavenModifiableModelsProvider modelsProvider,
                                      Project project,
                                      final MavenProject mavenProject,
                                      JavaeeFacet facet,
                                      final ModifiableArtifact artifact,
                                      final Library depLibrary,
                                      final MavenArtifact depArtifact, final String jarFileName) {
    // The empty jar name, together with supportsCustomName set to false, makes link pass on only
    // the bundle directory ("" when none is set). The library therefore keeps its original jar
    // name, and bundleFileName is ignored.
    link(mavenProject, depArtifact, "", false, new Linker() {
      public void link(String dir, Element configElement) {
        doAddLibraryDependency(modelsProvider, mavenProject, artifact, depLibrary, dir, jarFileName);
        // Only the exact value "true" adds a java module entry; any other value, or a missing
        // setting, leaves application.xml alone.
        boolean includeInAppXml = MavenJDOMUtil.findChildValueByPath(configElement, "includeInApplicationXml", "false").equals("true");
        if (includeInAppXml) {
          String relativePath = dir;
          // Example: dir "lib" and jar "x.jar" give "lib/x.jar"; an empty dir gives just "x.jar".
          if (relativePath.length() != 0) relativePath += "/";
          relativePath += jarFileName;
          writeJavaModuleIntoAppXml(relativePath);
        }
      }
    });
  }

  /**
   * Queues an edit that adds a web or ejb module entry unless one of the same kind already has
   * this URI. For web modules it also sets the context root.
   */
  private void writeFacetIntoAppXml(final String relativePath, final boolean isWeb, final @Nullable String contextRoot) {
    myAppenders.add(new ApplicationXmlAppender() {
      public void append(@NotNull JavaeeApplication root) {
        for (JavaeeModule module : root.getModules()) {
          // Web modules are matched by web-uri and EJB modules by the ejb element text, so a web
          // entry and an EJB entry with the same path do not block each other.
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
   * Queues an edit that adds a java module entry, skipped when an existing java entry has exactly
   * this path.
   */
  private void writeJavaModuleIntoAppXml(final String relativePath) {
    myAppenders.add(new ApplicationXmlAppender() {
      public void append(@NotNull JavaeeApplication root) {
        for (JavaeeModule each : root.getModules()) {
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
   * Works out where a dependency goes and calls the linker once, or not at all when its config
   * says excluded "true". The bundleDir setting is read first. A bundleFileName override applies
   * only when supportsCustomName is set. Dependencies of type jar fall back to defaultLibBundleDir
   * and then to defaultJavaBundleDir. Example: a jar with no bundleDir, defaultLibBundleDir "lib"
   * and name "a.jar" gives "lib/a.jar".
   */
  private void link(MavenProject mavenProject, MavenArtifact depArtifact, String jarFileName, boolean supportsCustomName, Linker linker) {
    final Element moduleConfigElement = findModuleConfig(mavenProject, depArtifact);
    String excluded = MavenJDOMUtil.findChildValueByPath(moduleConfigElement, "excluded", "false");
    if (excluded.equals("true")) return;

    String dir = MavenJDOMUtil.findChildValueByPath(moduleConfigElement, "bundleDir");
    if (supportsCustomName) {
      jarFileName = MavenJDOMUtil.findChildValueByPath(moduleConfigElement, "bundleFileName", jarFileName);
    }

    if ("jar".equals(depArtifact.getType())) {
      if (dir == null) {
        dir = findConfigValue(mavenProject, "defaultLibBundleDir");
      }
      if (dir == null) {
        dir = findConfigValue(mavenProject, "defaultJavaBundleDir");
      }
    }

    String relativePath;
    if (dir == null) {
      relativePath = jarFileName;
    }
    else {
      relativePath = dir;
      if (jarFileName.length() != 0) relativePath += "/" + jarFileName;
    }
    linker.link(relativePath, moduleConfigElement);
  }

  /**
   * Looks under the plugin's modules element for an entry named after the type, such as
   * "webModule" for a war. If none is found, it retries with the capitalized name, such as
   * "WebModule".
   */
  @Nullable
  private Element findModuleConfig(MavenProject project, MavenArtifact depArtifact) {
    String modulePrefix = getModulePrefix(depArtifact) + "Module";
    Element config = findConfigElementForArtifact(depArtifact, project, MODULES_ELEMENT, modulePrefix);
    if (config != null) return config;
    return findConfigElementForArtifact(depArtifact, project, MODULES_ELEMENT, StringUtil.capitalize(modulePrefix));
  }

  private static String getModulePrefix(MavenArtifact depArtifact) {
    String result = depArtifact.getType();
    // A war artifact is configured through a web module entry, so its type is mapped to "web".
    if ("war".equals(result)) result = "web";
    return convertIntoCamelCase(result);
  }

  /**
   * Turns a dash-separated type into camel case. Example: "ejb-client" splits into "ejb" and
   * "client", joins as "EjbClient" and ends as "ejbClient"; "jar" stays "jar".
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
   * A deferred edit applied to the parsed application root once the descriptor has been created.
   */
  private interface ApplicationXmlAppender {
    void append(@NotNull JavaeeApplication root);
  }

  /**
   * Receives the computed relative path (a bare directory for libraries) together with the
   * dependency's module config element.
   */
  private static abstract class Linker {
    public abstract void link(String relativePath, Element configElement);
  }
}
