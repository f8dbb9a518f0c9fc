/*
 * Tests the Gradle dependency diagram from report to layout. A JSON dependency report is written
 * to a temporary build directory and registered for module :app. The GRADLE_DEPENDENCIES provider
 * builds a data model rooted at that module, and a DiagramBuilder renders it at a chosen
 * visibility level. The report is a list of scopes, each naming a configuration and holding a tree
 * of project, artifact, file, unknown and reference nodes. The tests read node names and "source
 * -> target" edge names from the model. They cover node and edge building, level switching,
 * path-to-root filtering, refresh on reimport, a failed refresh and layer layout.
 */
package org.jetbrains.idea.gradle.ext.uml;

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
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import org.jetbrains.plugins.gradle.service.task.GradleTaskManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

@SuppressWarnings({"rawtypes", "unchecked"})
class GradleUmlDiagramTest {
  @TempDir
  Path buildDir;

  private Project project;
  private DiagramDataModel<GradleElement> model;
  private DiagramBuilder builder;

  // Builds one report node as JSON from type, id, extra fields and children. fields must be empty
  // or begin with a comma, because it is appended right after the id.
  private static String node(String type, long id, String fields, String... children) {
    return "{\"type\":\"" + type + "\",\"id\":" + id + fields + ",\"dependencies\":[" + String.join(",", children) + "]}";
  }

  private static String artifact(long id, String gav, String... children) {
    // gav is split on colons into group, module and version; for example, g:guava:31 gives group
    // g, module guava, version 31. Fewer than three parts throws ArrayIndexOutOfBoundsException.
    String[] c = gav.split(":");
    return node("artifact", id, ",\"group\":\"" + c[0] + "\",\"module\":\"" + c[1] + "\",\"version\":\"" + c[2] + "\"", children);
  }

  private static String project(long id, String path, String... children) {
    return node("project", id, ",\"projectPath\":\"" + path + "\"", children);
  }

  // A scope has no type field, only an id, the configuration name and its top-level dependencies.
  private static String scope(long id, String name, String... children) {
    return "{\"id\":" + id + ",\"scope\":\"" + name + "\",\"dependencies\":[" + String.join(",", children) + "]}";
  }

  private static String report(String... scopes) {
    return "[" + String.join(",", scopes) + "]";
  }

  // In compileClasspath, guava (id 3) appears a second time as a reference, and :util depends back
  // on :core. In the same scope, local.jar is a file collection and x:missing:1 an unknown node.
  // In testRuntimeClasspath, :fixtures depends on :app, the module itself, and annotationProcessor
  // is a configuration outside the standard set.
  private static final String REPORT = report(
    scope(1, "compileClasspath",
          project(2, ":core", artifact(3, "g:guava:31", artifact(4, "g:failureaccess:1")), project(5, ":util", project(6, ":core"))),
          node("reference", 3, ""),
          node("fileCollection", 7, ",\"displayName\":\"local.jar\",\"path\":\"libs/local.jar\""),
          node("unknown", 8, ",\"displayName\":\"x:missing:1\"")),
    scope(10, "runtimeClasspath", artifact(11, "s:slf4j:2")),
    scope(20, "testRuntimeClasspath", project(21, ":fixtures", project(22, ":app")), artifact(23, "j:junit:4")),
    scope(30, "annotationProcessor", artifact(31, "a:processor:1")));

  /** Opens the diagram of :app as the host does: the provider plugin.xml registers, the module selected. */
  private void open(String report, VisibilityLevel level) throws IOException {
    PluginLoader.load("org.jetbrains.idea.gradle.ext");
    Files.writeString(buildDir.resolve("report.json"), report);
    project = new Project("test");
    Module module = new Module("app", project);
    // The root path and the linked id :app tie the module to the report registered below for the
    // same path and id.
    module.setOption(ExternalSystemApiUtil.ROOT_PROJECT_PATH_KEY, buildDir.toString());
    module.setOption(ExternalSystemApiUtil.LINKED_PROJECT_ID_KEY, ":app");
    GradleTaskManager.setDependencyReport(buildDir.toString(), ":app", buildDir.resolve("report.json"));
    DiagramProvider<GradleElement> provider = DiagramProvider.findByID("GRADLE_DEPENDENCIES");
    // The data context answers only the keys project and module, as the host does for a selected
    // module; any other key gets null.
    GradleElement root = provider.getElementManager().findInDataContext(id -> id.equals("project") ? project : id.equals("module") ? module : null);
    model = provider.createDataModel(project, root, null, null);
    builder = new DiagramBuilder(project, model);
    show(level);
  }

  private void show(VisibilityLevel level) {
    // The level is set first, and the builder update that follows brings the diagram in line with
    // it.
    model.getVisibilityManager().setCurrentVisibilityLevel(level);
    builder.update(true, true);
  }

  private List<String> nodes() {
    List<String> names = new ArrayList<>();
    for (DiagramNode<GradleElement> node : model.getNodes()) {
      // Names come in the model's node order, which the tests compare as exact lists.
      names.add(node.getIdentifyingElement().getName());
    }
    return names;
  }

  private List<String> edges() {
    List<String> names = new ArrayList<>();
    for (DiagramEdge<GradleElement> edge : model.getEdges()) {
      names.add(edge.getSource().getIdentifyingElement().getName() + " -> " + edge.getTarget().getIdentifyingElement().getName());
    }
    return names;
  }

  private DiagramNode<GradleElement> nodeNamed(String name) {
    return model.getNodes().stream().filter(n -> n.getIdentifyingElement().getName().equals(name)).findFirst().orElseThrow();
  }

  @Test
  void diagramHasANodePerDependencyAndAnEdgePerDependencyStep() throws IOException {
    open(REPORT, GradleUmlVisibilityManager.COMPILE_CLASSPATH);
    // Nodes follow the report depth first, with the root named app. The second guava and the
    // second :core add no node.
    assertEquals(List.of("app", ":core", "g:guava:31", "g:failureaccess:1", ":util", "local.jar", "x:missing:1"), nodes());
    // The file collection and the unknown entry become their own element types.
    assertInstanceOf(GradleFileDependencyElement.class, nodeNamed("local.jar").getIdentifyingElement());
    assertInstanceOf(GradleUnresolvedElement.class, nodeNamed("x:missing:1").getIdentifyingElement());
    // the reference to guava and the cycle back to :core add edges, not nodes
    assertEquals(List.of("g:guava:31 -> g:failureaccess:1", ":core -> g:guava:31", ":util -> :core", ":core -> :util",
                         "app -> :core", "app -> g:guava:31", "app -> local.jar", "app -> x:missing:1"), edges());
  }

  @Test
  void levelChosenAfterAnotherRerunsGradleForItsConfigurations() throws IOException {
    open(REPORT, GradleUmlVisibilityManager.TEST_RUNTIME_CLASSPATH);
    // Only testRuntimeClasspath is shown, so nothing from the other scopes appears.
    assertEquals(List.of("app", ":fixtures", "j:junit:4"), nodes());
    // a dependency back to the module links to the root, not to a second node for it
    assertEquals(List.of(":fixtures -> app", "app -> :fixtures", "app -> j:junit:4"), edges());
    // Switching to runtimeClasspath leaves slf4j as the only dependency.
    show(GradleUmlVisibilityManager.RUNTIME_CLASSPATH);
    assertEquals(List.of("app", "s:slf4j:2"), nodes());
    // ALL includes annotationProcessor as well as every other scope.
    show(GradleUmlVisibilityManager.ALL);
    assertTrue(nodes().containsAll(List.of("s:slf4j:2", "j:junit:4", "a:processor:1", "g:guava:31")));
  }

  @Test
  void standardLevelShowsTheJavaClasspathsOnly() throws IOException {
    open(REPORT, GradleUmlVisibilityManager.STANDARD);
    assertTrue(nodes().containsAll(List.of("g:guava:31", "s:slf4j:2", "j:junit:4")));
    // annotationProcessor is outside the standard set, so its processor is left out.
    assertFalse(nodes().contains("a:processor:1"));
  }

  @Test
  void pathToRootKeepsOnlyThePathsToTheSelectedNodes() throws IOException {
    open(REPORT, GradleUmlVisibilityManager.TEST_RUNTIME_CLASSPATH);
    // Selecting junit and enabling path-to-root both take effect at the next update.
    builder.setSelectedNodes(List.of(nodeNamed("j:junit:4")));
    model.getNodeContentManager().setCategoryEnabled(CommonDiagramExtras.PATH_TO_ROOT, true);
    builder.update(true, true);
    // :fixtures only leads back to the root, so it is on no path from the root to junit
    assertEquals(List.of("app", "j:junit:4"), nodes());
    assertEquals(List.of("app -> j:junit:4"), edges());
  }

  @Test
  void gradleReimportRerunsTheReport() throws IOException {
    // The report starts with g:old:1 and is rewritten with g:new:2 before the import event.
    open(report(scope(1, "compileClasspath", artifact(2, "g:old:1"))), GradleUmlVisibilityManager.ALL);
    assertEquals(List.of("app", "g:old:1"), nodes());
    Files.writeString(buildDir.resolve("report.json"), report(scope(1, "compileClasspath", artifact(2, "g:new:2"))));
    long count = model.getModificationTracker().getModificationCount();
    // Publishing an import finished for the build path, as a reimport does, makes the model read
    // the report again.
    project.getMessageBus().syncPublisher(ProjectDataImportListener.TOPIC).onImportFinished(buildDir.toString());
    assertEquals(List.of("app", "g:new:2"), nodes());
    // The builder's nodes follow the new report too, not only the model's.
    assertEquals(List.of("app", "g:new:2"), builder.getNodeObjects().stream().map(n -> model.getNodeName((DiagramNode<GradleElement>)n)).toList());
    assertTrue(model.getModificationTracker().getModificationCount() > count);
  }

  @Test
  void failedGradleRunFailsTheRefresh() throws IOException {
    open(REPORT, GradleUmlVisibilityManager.COMPILE_CLASSPATH);
    // Deleting the report makes the next read fail, and the refresh future completes with that
    // failure.
    Files.delete(buildDir.resolve("report.json"));
    assertTrue(model.refreshDataModelAsync(new ProgressIndicator()).isCompletedExceptionally());
  }

  @Test
  void layoutPutsEachDependencyStepOneLayerToTheRight() throws IOException {
    open(REPORT, GradleUmlVisibilityManager.COMPILE_CLASSPATH);
    Graph2D graph = builder.getGraph();
    // Each step is one layer to the right with a 20 gap: :core starts at app's x plus app's width
    // plus 20. local.jar, another direct dependency of app, shares :core's x. :util is one step
    // deeper and lies further right.
    double rootX = graph.getX(builder.getNode(nodeNamed("app")));
    double coreX = graph.getX(builder.getNode(nodeNamed(":core")));
    assertEquals(rootX + graph.getWidth(builder.getNode(nodeNamed("app"))) + 20, coreX);
    assertEquals(coreX, graph.getX(builder.getNode(nodeNamed("local.jar"))));
    assertTrue(graph.getX(builder.getNode(nodeNamed(":util"))) > coreX);
    assertEquals(graph.getY(builder.getNode(nodeNamed(":core"))) + 20 + 20, graph.getY(builder.getNode(nodeNamed("g:guava:31"))));
  }
}
