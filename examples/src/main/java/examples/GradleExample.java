package examples;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.VisibilityLevel;
import com.intellij.diagram.extras.custom.CommonDiagramExtras;
import com.intellij.ide.plugins.PluginLoader;
import com.intellij.openapi.externalSystem.service.project.manage.ProjectDataImportListener;
import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import org.jetbrains.plugins.gradle.service.task.GradleTaskManager;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the host for the Gradle extensions plug-in. Subcommands:
 * <ul>
 *   <li>{@code diagram <report.json> <Gradle path of the module> [configuration] [node to select]}: the dependency
 *   diagram of the module, whose Gradle build resolves to the report (the build's root is the report's folder).</li>
 * </ul>
 */
public class GradleExample {
  public static void main(String[] args) throws Exception {
    PluginLoader.load("org.jetbrains.idea.gradle.ext");
    switch (args.length == 0 ? "" : args[0]) {
      case "diagram" -> diagram(args);
      default -> {
        System.err.println("usage: GradleExample diagram <report.json> <Gradle path of the module> [configuration] [node to select]");
        System.exit(2);
      }
    }
  }

  /**
   * Opens the diagram on the module as the host does (the module selected), prints it for all configurations and for
   * one, narrows it to the paths from the root to one node, and fires a Gradle re-import.
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  static void diagram(String[] args) {
    Path report = Path.of(args[1]).toAbsolutePath();
    String gradlePath = args[2];
    String rootProjectPath = FileUtil.toCanonicalPath(report.getParent().toString());
    Project project = new Project("gradle-sample");
    Module module = new Module(gradlePath.equals(":") ? report.getParent().getFileName().toString() : gradlePath.substring(gradlePath.lastIndexOf(':') + 1), project);
    module.setOption(ExternalSystemApiUtil.ROOT_PROJECT_PATH_KEY, rootProjectPath);
    module.setOption(ExternalSystemApiUtil.LINKED_PROJECT_ID_KEY, gradlePath);
    ModuleManager.getInstance(project).addModule(module);
    GradleTaskManager.setDependencyReport(rootProjectPath, gradlePath, report);

    DiagramProvider provider = DiagramProvider.findByID("GRADLE_DEPENDENCIES");
    Object root = provider.getElementManager().findInDataContext(id -> id.equals("project") ? project : id.equals("module") ? module : null);
    DiagramDataModel model = provider.createDataModel(project, root, null, null);
    DiagramBuilder builder = new DiagramBuilder(project, model);
    builder.update(true, true);
    print("Dependency diagram of " + root + ", " + model.getVisibilityManager().getCurrentVisibilityLevel() + " configurations", builder);

    String configuration = args.length > 3 ? args[3] : "compileClasspath";
    for (VisibilityLevel level : model.getVisibilityManager().getVisibilityLevels()) {
      if (level.getName().equals(configuration)) {
        model.getVisibilityManager().setCurrentVisibilityLevel(level);
      }
    }
    builder.update(true, true);
    print("Level " + model.getVisibilityManager().getCurrentVisibilityLevel(), builder);

    List<DiagramNode> nodes = new ArrayList<>(builder.getNodeObjects());
    DiagramNode selected = nodes.get(nodes.size() - 1);
    for (DiagramNode node : nodes) {
      if (args.length > 4 && model.getNodeName(node).equals(args[4])) {
        selected = node;
      }
    }
    builder.setSelectedNodes(List.of(selected));
    model.getNodeContentManager().setCategoryEnabled(CommonDiagramExtras.PATH_TO_ROOT, true);
    builder.update(true, true);
    print("Path to root of " + model.getNodeName(selected), builder);

    builder.setSelectedNodes(List.of());
    model.getNodeContentManager().setCategoryEnabled(CommonDiagramExtras.PATH_TO_ROOT, false);
    System.out.println("Gradle re-import of " + rootProjectPath);
    project.getMessageBus().syncPublisher(ProjectDataImportListener.TOPIC).onImportFinished(rootProjectPath);
    print("After the re-import, level " + model.getVisibilityManager().getCurrentVisibilityLevel()
          + " (modification count " + model.getModificationTracker().getModificationCount() + ")", builder);
  }

  /** The nodes with their kind and laid-out position, then the edges. */
  @SuppressWarnings({"rawtypes", "unchecked"})
  private static void print(String title, DiagramBuilder builder) {
    DiagramDataModel model = builder.getDataModel();
    System.out.println(title + ":");
    for (DiagramNode node : builder.getNodeObjects()) {
      Node graphNode = builder.getNode(node);
      String kind = node.getIdentifyingElement().getClass().getSimpleName().replace("Gradle", "").replace("Element", "");
      System.out.printf("  %-40s %-17s at x=%4.0f y=%4.0f%n", model.getNodeName(node), kind,
                        builder.getGraph().getX(graphNode), builder.getGraph().getY(graphNode));
    }
    for (DiagramEdge edge : builder.getEdgeObjects()) {
      System.out.println("  " + model.getNodeName(edge.getSource()) + " -> " + model.getNodeName(edge.getTarget()));
    }
  }
}
