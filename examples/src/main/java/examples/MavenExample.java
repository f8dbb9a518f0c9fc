/*
 * Runs as a command-line host for the Maven extensions plug-in, with main choosing a job by its
 * first argument and argument count. import packs repository archives, adds every pom through
 * addProjects and snapshots file times with fileTimes. It then runs the importer and prints
 * facets, artifacts, manifests and the files whose times changed. diagram and exclude both get a
 * laid-out DiagramBuilder from openDiagram and print it through printDiagram, printNode and
 * printEdges. exclude first copies the folder so the action edits only the copy, and profile gives
 * Maven run configurations to each profiler extension.
 */
package examples;

import com.intellij.execution.configurations.JavaParameters;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.diagram.DiagramAction;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.DiagramRelationshipInfo;
import com.intellij.diagram.VisibilityLevel;
import com.intellij.facet.Facet;
import com.intellij.ide.plugins.PluginLoader;
import com.intellij.javaee.ejb.facet.EjbFacet;
import com.intellij.javaee.facet.JavaeeFacet;
import com.intellij.javaee.web.WebRoot;
import com.intellij.javaee.web.facet.WebFacet;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.externalSystem.project.PackagingModifiableModel;
import com.intellij.openapi.externalSystem.service.project.IdeModifiableModelsProvider;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.packaging.artifacts.Artifact;
import com.intellij.packaging.elements.CompositePackagingElement;
import com.intellij.packaging.elements.PackagingElement;
import com.intellij.packaging.ui.ManifestFileConfiguration;
import com.intellij.profiler.ultimate.JavaProfilerConfigurationExtension;
import com.intellij.profiler.ultimate.async.AsyncProfilerConfigurationExtensionBase;
import com.intellij.profiler.ultimate.async.configurations.AsyncProfilerConfigurationStateBase;
import com.intellij.profiler.ultimate.jfr.JFRConfigurationExtensionBase;
import com.intellij.profiler.ultimate.jfr.configuration.JFRConfigurationState;
import org.jetbrains.idea.maven.execution.MavenRunConfiguration;
import com.intellij.ui.SimpleColoredText;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.descriptors.ConfigFile;
import org.jetbrains.idea.maven.ext.uml.MavenUmlDataKeys;
import org.jetbrains.idea.maven.ext.uml.MavenUmlDataModel;
import org.jetbrains.idea.maven.ext.uml.MavenUmlNode;
import org.jetbrains.idea.maven.importing.MavenProjectImporter;
import org.jetbrains.idea.maven.project.MavenProject;
import org.jetbrains.idea.maven.project.MavenProjectsManager;
import org.jetbrains.idea.maven.utils.ManifestBuilder;
import org.jetbrains.idea.maven.utils.MavenDataKeys;
import org.jetbrains.idea.maven.utils.MavenProgressIndicator;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Plays the host for the Maven extensions plug-in. One subcommand a job:
 * <ul>
 * <li>{@code import <folder> [local repository]}: imports every pom.xml under the folder as the host's Maven import
 * does (the plug-in's Java EE importers set up facets and artifacts, then their post tasks run) and prints the
 * facets, the artifacts with their layout and manifest Class-Path, each project's MANIFEST.MF Class-Path and the
 * files the import wrote. The local repository (default ~/.m2/repository) holds the dependencies' files; a folder
 * {@code <file>.content} there is first packed into the archive {@code <file>} if that is missing.</li>
 * <li>{@code diagram <folder> <local repository> <project> [scope]}: opens the dependency diagram of the project
 * (by artifactId) as the host does, prints it for all scopes and for one, selects its first conflicted or duplicated
 * node and goes to nodes' poms.</li>
 * <li>{@code exclude <folder> <local repository> <project> <node path> [popup choice]}: in a copy of the folder, runs
 * "Exclude Maven Dependency" on the node (artifactIds from the project down, joined by '/'), choosing the item named
 * in the popup (the first one if none is named), and prints the poms it changed and the diagram after it.</li>
 * <li>{@code profile <pom.xml> <goal or option>...}: a Maven run of the project with the async profiler and with
 * JFR.</li>
 * </ul>
 */
public class MavenExample {
  /**
   * The subcommands are tried in order, each with a minimum argument count. Anything else prints
   * the usage text and exits with 2.
   */
  public static void main(String[] args) throws Exception {
    if (args.length >= 2 && args[0].equals("import")) {
      // The repository defaults to .m2/repository under the user.home property.
      importProjects(new File(args[1]), new File(args.length > 2 ? args[2] : System.getProperty("user.home") + "/.m2/repository"));
      return;
    }
    if (args.length >= 2 && args[0].equals("profile")) {
      // Everything after the pom is passed as goals and options.
      profile(new File(args[1]), List.of(args).subList(2, args.length));
      return;
    }
    if (args.length >= 4 && args[0].equals("diagram")) {
      // The scope defaults to "compile".
      diagram(new File(args[1]), new File(args[2]), args[3], args.length > 4 ? args[4] : "compile");
      return;
    }
    if (args.length >= 5 && args[0].equals("exclude")) {
      // A null choice makes exclude answer each popup with its first item.
      exclude(new File(args[1]), new File(args[2]), args[3], args[4], args.length > 5 ? args[5] : null);
      return;
    }
    System.err.println("usage: MavenExample import <folder of pom.xml files> [local repository folder]\n"
                       + "       MavenExample diagram <folder> <local repository folder> <project artifactId> [scope]\n"
                       + "       MavenExample exclude <folder> <local repository folder> <project artifactId> <node path> [popup choice]\n"
                       + "       MavenExample profile <pom.xml> <goal or option>...");
    System.exit(2);
  }

  static void importProjects(File folder, File repository) throws Exception {
    PluginLoader.load("org.jetbrains.idea.maven.ext");
    // Archives are packed from .content folders before any project is read or imported.
    packArchives(repository.toPath());
    Project project = new Project(folder.getName());
    MavenProjectsManager manager = addProjects(project, folder, repository);
    // Modification times are taken before the import and compared afterwards to find the files the
    // import wrote.
    Map<Path, FileTime> before = fileTimes(folder.toPath());
    IdeModifiableModelsProvider models = new IdeModifiableModelsProvider(project);
    // Progress text is echoed with a "[progress]" prefix; every other indicator method is
    // inherited unchanged.
    new MavenProjectImporter(project, models).importProjects(new MavenProgressIndicator() {
      @Override
      public void setText(String text) {
        System.out.println("[progress] " + text);
      }
    });

    // These are absolute, normalized forward-slash forms of the two roots. shown masks the
    // repository before the folder, so a repository inside the folder still becomes
    // "<repository>". With folder /w/app, "/w/app/web" prints as "<folder>/web".
    String root = folder.getAbsoluteFile().toPath().normalize().toString().replace('\\', '/');
    String repositoryRoot = repository.getAbsoluteFile().toPath().normalize().toString().replace('\\', '/');
    UnaryOperator<String> shown = text -> text.replace(repositoryRoot, "<repository>").replace(root, "<folder>");
    for (Module module : models.getModifiableModuleModel().getModules()) {
      System.out.println("Module " + module.getName());
      for (Facet facet : models.getModifiableFacetModel(module).getAllFacets()) {
        System.out.println("  facet " + facet.getName() + " [" + facet.getTypeId() + "]");
        // Every facet is cast to JavaeeFacet, and its descriptor URLs are masked through shown.
        for (ConfigFile descriptor : ((JavaeeFacet)facet).getDescriptorsContainer().getConfiguration().getConfigFiles()) {
          System.out.println("    descriptor " + descriptor.getMetaData().getId() + ": " + descriptor.getUrl().transform(shown));
        }
        if (facet instanceof WebFacet) {
          for (WebRoot webRoot : ((WebFacet)facet).getWebRoots()) {
            System.out.println("    web root " + webRoot.getDirectoryUrl().transform(shown) + " -> " + webRoot.getRelativePath());
          }
        }
        // Web facets list their web source roots, EJB facets their EJB source roots, and any other
        // facet none.
        String[] sourceRoots = facet instanceof WebFacet ? ((WebFacet)facet).getWebSourceRoots()
                               : facet instanceof EjbFacet ? ((EjbFacet)facet).getEjbSourceRoots() : new String[0];
        for (String sourceRoot : sourceRoots) {
          System.out.println("    source root " + sourceRoot.transform(shown));
        }
      }
    }
    PackagingModifiableModel packaging = models.getModifiableModel(PackagingModifiableModel.class);
    for (Artifact artifact : packaging.getModifiableArtifactModel().getArtifacts()) {
      System.out.println("Artifact " + artifact.getName() + " [" + artifact.getArtifactType() + "] -> " + artifact.getOutputPath().transform(shown));
      printLayout(artifact.getRootElement(), "    ", shown);
      // The manifest is looked up by artifact name; null means the artifact has none.
      ManifestFileConfiguration manifest = packaging.getArtifactExternalDependenciesImporter().findManifestFile(artifact.getName());
      if (manifest != null) {
        System.out.println("  manifest Class-Path: " + String.join(" ", manifest.getClasspath()));
      }
    }
    for (MavenProject mavenProject : manager.getProjectsTree().getProjects()) {
      // An empty Class-Path string is not printed.
      String classpath = ManifestBuilder.getClasspath(mavenProject);
      if (!classpath.isEmpty()) {
        System.out.println("MANIFEST.MF Class-Path of " + mavenProject.getMavenId().getArtifactId() + ": " + classpath);
      }
    }
    for (Map.Entry<Path, FileTime> file : fileTimes(folder.toPath()).entrySet()) {
      // A file counts as written if it is new (before.get returns null, which never equals a time)
      // or its time changed. Only .xml and .info files have their contents printed, masked through
      // shown.
      if (!file.getValue().equals(before.get(file.getKey()))) {
        String name = shown.apply(file.getKey().toAbsolutePath().normalize().toString().replace('\\', '/'));
        boolean text = name.endsWith(".xml") || name.endsWith(".info");
        System.out.println("Written " + name + (text ? ":\n" + shown.apply(Files.readString(file.getKey())).stripTrailing() : ""));
      }
    }
  }

  /**
   * Imports the pom.xml, then runs its goals as a Maven run with each profiler: prints the VM and program parameters
   * Maven gets, or why the run can't be profiled, and the profiler process that starts.
   */
  static void profile(File pom, List<String> commandLine) throws Exception {
    PluginLoader.load("org.jetbrains.idea.maven.ext");
    // The project is named after the pom's folder and read against the default local repository.
    Project project = new Project(pom.getAbsoluteFile().getParentFile().getName());
    MavenProjectsManager.getInstance(project).getProjectsTree()
      .addProject(new MavenProject(pom, new File(System.getProperty("user.home"), ".m2/repository")));
    ExtensionPointName<JavaProfilerConfigurationExtension<?>> profilers =
      ExtensionPointName.create("com.intellij.profiler.javaProfilerConfigurationExtension");
    for (JavaProfilerConfigurationExtension<?> extension : profilers.getExtensionList()) {
      // Each extension gets a fresh configuration for the same goals and working directory.
      MavenRunConfiguration configuration = new MavenRunConfiguration(project, project + " " + String.join(" ", commandLine));
      configuration.getRunnerParameters().setWorkingDirPath(pom.getAbsoluteFile().getParent());
      configuration.getRunnerParameters().setGoals(commandLine);
      System.out.println(extension.getClass().getSimpleName() + ", mvn " + String.join(" ", commandLine) + ": applicable "
                         + extension.isApplicableFor(configuration));
      JavaParameters params = new JavaParameters();
      // Putting the goals into the program parameters lets the later print show them next to
      // whatever the profiler adds.
      params.getProgramParametersList().addAll(commandLine);
      // An anonymous handler with no added behavior, used only as the process to attach to.
      ProcessHandler handler = new ProcessHandler() {
      };
      // A RuntimeException from either profiler while updating parameters or attaching is printed
      // as a refusal, and the loop still moves on to the next extension.
      try {
        Runnable attach;
        if (extension instanceof AsyncProfilerConfigurationExtensionBase async) {
          AsyncProfilerConfigurationStateBase settings = new AsyncProfilerConfigurationStateBase("CPU sampling", "event=cpu,interval=10ms");
          async.doUpdateJavaParameters(configuration, settings, params);
          attach = () -> async.attachToProcess(settings, async.makeProfilerAgentParameters(configuration, settings), configuration, handler);
        }
        else {
          JFRConfigurationExtensionBase jfr = (JFRConfigurationExtensionBase)extension;
          JFRConfigurationState settings = new JFRConfigurationState("Flight recording", "profile");
          jfr.doUpdateJavaParameters(configuration, settings, params);
          attach = () -> jfr.attachToProcess(settings, jfr.makeProfilerAgentParameters(configuration, settings, params), configuration, handler);
        }
        System.out.println("  VM parameters: " + params.getVMParametersList());
        System.out.println("  program parameters: " + params.getProgramParametersList());
        attach.run();
      }
      catch (RuntimeException e) {
        System.out.println("  refused: " + e.getMessage());
      }
    }
  }

  /** Adds the projects of every pom.xml under the folder (outside the local repository), as the host's import reads them. */
  private static MavenProjectsManager addProjects(Project project, File folder, File repository) throws Exception {
    MavenProjectsManager manager = MavenProjectsManager.getInstance(project);
    List<Path> poms;
    try (Stream<Path> files = Files.walk(folder.toPath())) {
      // Path.endsWith compares whole name elements, so only files named exactly pom.xml match.
      // Poms under the repository are skipped, and sorting adds the projects in path order.
      poms = files.filter(p -> p.endsWith("pom.xml") && !p.startsWith(repository.toPath())).sorted().collect(Collectors.toList());
    }
    for (Path pom : poms) {
      manager.getProjectsTree().addProject(new MavenProject(pom.toFile(), repository));
    }
    return manager;
  }

  /** Opens the dependency diagram of the project as the host does from the Maven projects tree, with the graph laid out. */
  @SuppressWarnings({"rawtypes", "unchecked"})
  private static DiagramBuilder openDiagram(File folder, File repository, String projectName) throws Exception {
    PluginLoader.load("org.jetbrains.idea.maven.ext");
    Project project = new Project(folder.getName());
    // The project is picked by artifactId. The first match wins, and no match throws
    // NoSuchElementException.
    MavenProject mavenProject = addProjects(project, folder, repository).getProjects().stream()
      .filter(p -> p.getMavenId().getArtifactId().equals(projectName)).findFirst().orElseThrow();
    DiagramProvider provider = DiagramProvider.findByID("MAVEN");
    // The data context answers the project, the Maven projects tree key (with a new JTree) and the
    // pom as the virtual file, and returns null for anything else.
    Object root = provider.getElementManager().findInDataContext(
      id -> CommonDataKeys.PROJECT.is(id) ? project : MavenDataKeys.MAVEN_PROJECTS_TREE.is(id) ? new javax.swing.JTree()
            : CommonDataKeys.VIRTUAL_FILE.is(id) ? mavenProject.getFile() : null);
    DiagramDataModel model = provider.createDataModel(project, root, null, null);
    DiagramBuilder builder = new DiagramBuilder(project, model);
    builder.update(true, true);
    return builder;
  }

  static void diagram(File folder, File repository, String projectName, String scope) throws Exception {
    DiagramBuilder builder = openDiagram(folder, repository, projectName);
    DiagramDataModel<?> model = builder.getDataModel();
    printDiagram(builder, "All scopes");
    // If a level has the scope's name, the diagram is printed at that level. It then switches back
    // to the first listed level and rebuilds, so the later steps work on that level.
    for (VisibilityLevel level : model.getVisibilityManager().getVisibilityLevels()) {
      if (level.getName().equals(scope)) {
        model.getVisibilityManager().setCurrentVisibilityLevel(level);
        builder.update(true, true);
        printDiagram(builder, "Scope " + scope);
        model.getVisibilityManager().setCurrentVisibilityLevel(model.getVisibilityManager().getVisibilityLevels()[0]);
        builder.update(true, true);
      }
    }
    for (DiagramNode<?> node : List.copyOf(builder.getNodeObjects())) {
      Object state = ((MavenUmlNode)node).getIdentifyingElement().getState();
      // State is matched as a whole string, so a null state ("null") never matches. Only the first
      // conflicted or duplicated node is selected. After it, every edge except plain
      // MAVEN_DEPENDENCY edges is printed.
      if (String.valueOf(state).matches("CONFLICT|DUPLICATE")) {
        builder.setSelectedNodes(List.of(node));
        System.out.println("Selected " + id(node) + " " + state + ", highlighted: "
                           + builder.getHighlightedNodes().stream().map(n -> id((DiagramNode<?>)n)).collect(Collectors.joining(", ")));
        printEdges(builder, edge -> !edge.getRelationship().toString().equals("MAVEN_DEPENDENCY"));
        break;
      }
    }
    System.out.println("Go to the project's pom, and to the <dependency> of a node in its parent's pom:");
    // The root is the project node, and its CHILD_NODES are its direct dependencies.
    MavenUmlNode projectNode = ((MavenUmlDataModel)model).getRoot();
    List<MavenUmlNode> dependencies = projectNode.getUserData(MavenUmlDataKeys.CHILD_NODES);
    // Three edits are made: the project node itself, then for the first and the last direct
    // dependency, their first child if they have one, else the dependency itself. An empty
    // dependency list throws here.
    for (MavenUmlNode node : List.of(projectNode, dependencies.get(0), dependencies.get(dependencies.size() - 1))) {
      List<MavenUmlNode> children = node.getUserData(MavenUmlDataKeys.CHILD_NODES);
      MavenUmlNode target = node == projectNode || children.isEmpty() ? node : children.get(0);
      System.out.print("  " + id(target) + ":");
      provider(builder).getExtras().getEditNodeHandler().doEdit((DiagramNode)target, null);
    }
  }

  static void exclude(File folder, File repository, String projectName, String nodePath, String choice) throws Exception {
    // Every path under the folder, directories included, is copied to the same relative place.
    // Files.walk yields each directory before its contents, so parents exist when their files are
    // copied. The root relativizes to "", which resolves to the temp directory itself.
    Path copy = Files.createTempDirectory("maven-exclude");
    try (Stream<Path> files = Files.walk(folder.toPath())) {
      for (Path file : (Iterable<Path>)files::iterator) {
        Files.copy(file, copy.resolve(folder.toPath().relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
      }
    }
    System.out.println("Working on a copy of " + folder + ": " + copy);
    DiagramBuilder builder = openDiagram(copy.toFile(), repository, projectName);
    MavenUmlNode node = ((MavenUmlDataModel)builder.getDataModel()).getRoot();
    // Walks down by artifactId, each segment picking the first child with that name and throwing
    // if none does. For example, "lib-a/lib-b" selects lib-b under lib-a under the project.
    for (String name : nodePath.split("/")) {
      node = node.getUserData(MavenUmlDataKeys.CHILD_NODES).stream().filter(n -> name(n).equals(name)).findFirst().orElseThrow();
    }
    builder.setSelectedNodes(List.of(node));
    AnAction action = ActionManager.getInstance().getAction("Maven.Uml.Exclude");
    Project project = builder.getDataModel().getProject();
    // The event's data context answers only the project and the diagram builder.
    AnActionEvent event = new AnActionEvent(id -> CommonDataKeys.PROJECT.is(id) ? project : DiagramAction.BUILDER.is(id) ? builder : null,
                                            action.getTemplatePresentation().copy());
    // update runs before actionPerformed, so the printed text and enabled state come from the
    // action itself.
    action.update(event);
    System.out.println(event.getPresentation().getText() + " on " + nodePath + ": " + (event.getPresentation().isEnabled() ? "enabled" : "disabled"));
    Map<Path, FileTime> before = fileTimes(copy);
    action.actionPerformed(event);
    // The list of shown popups is copied before iterating. The same choice is applied to every
    // popup, or each popup's own first item when no choice was given.
    for (JBPopup popup : List.copyOf(JBPopup.SHOWN)) {
      String item = choice != null ? choice : popup.getItems().get(0);
      System.out.println("Popup \"" + popup.getTitle() + "\": " + popup.getItems() + ", chosen: " + item);
      popup.choose(item);
    }
    for (Map.Entry<Path, FileTime> file : fileTimes(copy).entrySet()) {
      if (!file.getValue().equals(before.get(file.getKey()))) {
        System.out.println("Changed " + copy.relativize(file.getKey()) + ":\n" + Files.readString(file.getKey()).stripTrailing());
      }
    }
    printDiagram(builder, "After the exclusion");
  }

  private static DiagramProvider<?> provider(DiagramBuilder builder) {
    return builder.getDataModel().getProvider();
  }

  /**
   * Casts to MavenUmlNode, so it only works on this plug-in's diagram nodes.
   */
  private static String name(DiagramNode<?> node) {
    return ((MavenUmlNode)node).getIdentifyingElement().getName();
  }

  /**
   * Gives "artifactId:version", the form used in every printed edge and selection.
   */
  private static String id(DiagramNode<?> node) {
    return name(node) + ":" + ((MavenUmlNode)node).getIdentifyingElement().getMavenId().getVersion();
  }

  /** Prints the tree of nodes (name, style, title and header colour, position) and then every edge. */
  @SuppressWarnings({"rawtypes", "unchecked"})
  private static void printDiagram(DiagramBuilder builder, String title) {
    System.out.println(title + ":");
    printNode(builder, ((MavenUmlDataModel)builder.getDataModel()).getRoot(), "  ");
    printEdges(builder, edge -> true);
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  private static void printNode(DiagramBuilder builder, MavenUmlNode node, String indent) {
    SimpleColoredText text = provider(builder).getElementManager().getItemName(node.getIdentifyingElement(), null);
    // Strikeout is reported ahead of bold when both style bits are set; with neither, the style is
    // "plain".
    int style = text.getAttributes().getStyle();
    Color header = provider(builder).getColorManager().getNodeHeaderColor(builder, node);
    System.out.printf("%-46s %-9s title %s header %s at %4.0f,%4.0f%n", indent + text.getText() + " " + node.getIdentifyingElement().getMavenId().getVersion()
                      + (node.getIdentifyingElement().getState() == null ? "" : " " + node.getIdentifyingElement().getState()),
                      (style & SimpleTextAttributes.STYLE_STRIKEOUT) != 0 ? "strikeout" : (style & SimpleTextAttributes.STYLE_BOLD) != 0 ? "bold" : "plain",
                      hex(text.getAttributes().getFgColor()), hex(header),
                      builder.getGraph().getX(builder.getNode(node)), builder.getGraph().getY(builder.getNode(node)));
    // Recursion follows CHILD_NODES, printing each child two spaces deeper than its parent.
    for (MavenUmlNode child : node.getUserData(MavenUmlDataKeys.CHILD_NODES)) {
      printNode(builder, child, indent + "  ");
    }
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  private static void printEdges(DiagramBuilder builder, java.util.function.Predicate<DiagramEdge> shown) {
    // Each shown edge prints its ends, relationship, line type, label if any, edge colour and the
    // bend points of its laid-out path.
    for (DiagramEdge edge : (Iterable<DiagramEdge>)builder.getEdgeObjects()) {
      if (shown.test(edge)) {
        DiagramRelationshipInfo relationship = edge.getRelationship();
        System.out.println("  " + id(edge.getSource()) + " -> " + id(edge.getTarget()) + ": " + relationship + " " + relationship.getLineType()
                           + (relationship.getLabel() == null ? "" : " \"" + relationship.getLabel() + "\"") + ", "
                           + hex(provider(builder).getColorManager().getEdgeColor(edge))
                           + ", bends " + builder.getGraph().getLayout(builder.getEdge(edge)).getPoints().stream()
                             .map(p -> String.format("%.0f,%.0f", p.getX(), p.getY())).collect(Collectors.joining(" ")));
      }
    }
  }

  private static String hex(Color color) {
    // Keeps the low 24 bits of the colour and drops alpha; for example, opaque red 0xffff0000
    // gives "#ff0000".
    return String.format("#%06x", color.getRGB() & 0xffffff);
  }

  private static Map<Path, FileTime> fileTimes(Path folder) throws IOException {
    // The TreeMap keeps paths sorted, so written or changed files are listed in path order. Only
    // regular files get an entry.
    Map<Path, FileTime> result = new TreeMap<>();
    try (Stream<Path> files = Files.walk(folder)) {
      for (Path file : (Iterable<Path>)files.filter(Files::isRegularFile)::iterator) {
        result.put(file, Files.getLastModifiedTime(file));
      }
    }
    return result;
  }

  private static void printLayout(PackagingElement<?> element, String indent, UnaryOperator<String> shown) {
    System.out.println(indent + shown.apply(element.toString()));
    if (element instanceof CompositePackagingElement) {
      for (PackagingElement<?> child : ((CompositePackagingElement<?>)element).getChildren()) {
        printLayout(child, indent + "  ", shown);
      }
    }
  }

  /** Packs each folder "x.content" in the repository into the archive "x", unless it is there. */
  private static void packArchives(Path repository) throws IOException {
    // A missing repository folder means there is nothing to pack.
    if (!Files.isDirectory(repository)) {
      return;
    }
    try (Stream<Path> files = Files.walk(repository)) {
      for (Path folder : (Iterable<Path>)files.filter(p -> Files.isDirectory(p) && p.toString().endsWith(".content"))::iterator) {
        // The archive path is the folder path minus ".content"; for example, "lib-1.0.jar.content"
        // gives "lib-1.0.jar".
        Path archive = Path.of(folder.toString().substring(0, folder.toString().length() - ".content".length()));
        if (Files.exists(archive)) {
          continue;
        }
        // The streams close in reverse order, so the zip stream finishes the archive before the
        // file stream closes.
        try (OutputStream out = Files.newOutputStream(archive); ZipOutputStream zip = new ZipOutputStream(out);
             Stream<Path> entries = Files.walk(folder)) {
          // Only regular files become entries, sorted by path and named relative to the .content
          // folder with forward slashes. Directories get no entries of their own.
          for (Path entry : (Iterable<Path>)entries.filter(Files::isRegularFile).sorted()::iterator) {
            zip.putNextEntry(new ZipEntry(folder.relativize(entry).toString().replace('\\', '/')));
            zip.write(Files.readAllBytes(entry));
            zip.closeEntry();
          }
        }
      }
    }
  }
}
