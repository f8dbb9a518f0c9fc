/*
 * Builds a small Maven workspace in a temporary folder, opens the plugin's "MAVEN" diagram on one
 * module the way the Maven projects tree does, and checks the diagram and the "Maven.Uml.Exclude"
 * action. The workspace has a parent pom, modules core and app, and a local repository of library
 * poms. Each test calls open first, because tree, node, show and exclude all use the model and
 * builder that open sets. Diagram edges are read back as "source>target" strings, and exclusions
 * are read back from the edited pom text.
 */
package org.jetbrains.idea.maven.ext.uml;

import com.intellij.diagram.DiagramAction;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.VisibilityLevel;
import com.intellij.ide.plugins.PluginLoader;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import org.jetbrains.idea.maven.project.MavenProject;
import org.jetbrains.idea.maven.project.MavenProjectsManager;
import org.jetbrains.idea.maven.utils.MavenDataKeys;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.JTree;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/** The Maven dependency diagram and "Exclude Maven Dependency" as plugin.xml registers them, on poms in a folder. */
@SuppressWarnings({"rawtypes", "unchecked"})
class MavenUmlDiagramTest {
  // JUnit gives each test a fresh folder, and writeProjects fills it before each test, so a pom
  // edited by one exclude test never reaches another.
  @TempDir
  Path dir;

  // project, model and builder stay null until open runs.
  private Project project;
  private MavenUmlDataModel model;
  private DiagramBuilder builder;

  /** A pom; each dependency is "group:artifact:version[:scope]". */
  private void pom(String path, String id, String parent, String... dependencies) throws Exception {
    // id must have at least three colon-separated parts. The parent reference always uses groupId
    // g and version 1, so parent is only an artifactId; for example "parent" matches g:parent:1 in
    // ws/pom.xml.
    String[] c = id.split(":");
    StringBuilder text = new StringBuilder("<project xmlns=\"http://maven.apache.org/POM/4.0.0\">\n");
    if (parent != null) {
      text.append("  <parent><groupId>g</groupId><artifactId>").append(parent).append("</artifactId><version>1</version></parent>\n");
    }
    text.append("  <groupId>").append(c[0]).append("</groupId>\n  <artifactId>").append(c[1]).append("</artifactId>\n  <version>")
      .append(c[2]).append("</version>\n  <dependencies>\n");
    // A fourth part becomes a scope element: "lib:servlet:3:provided" gets scope provided, while
    // "lib:http:4" gets none.
    for (String dependency : dependencies) {
      String[] d = dependency.split(":");
      text.append("    <dependency>\n      <groupId>").append(d[0]).append("</groupId>\n      <artifactId>").append(d[1])
        .append("</artifactId>\n      <version>").append(d[2]).append("</version>\n")
        .append(d.length > 3 ? "      <scope>" + d[3] + "</scope>\n" : "").append("    </dependency>\n");
    }
    Path file = dir.resolve(path);
    // Nested paths such as repo/lib/http/4 have to exist before the write.
    Files.createDirectories(file.getParent());
    Files.writeString(file, text.append("  </dependencies>\n</project>\n").toString());
  }

  private void library(String id, String... dependencies) throws Exception {
    String[] c = id.split(":");
    // For example, "lib:json:2" is written to repo/lib/json/2/json-2.pom; the navigation test
    // checks that file name.
    pom("repo/" + c[0] + "/" + c[1] + "/" + c[2] + "/" + c[1] + "-" + c[2] + ".pom", id, null, dependencies);
  }

  @BeforeEach
  void writeProjects() throws Exception {
    // The parent's test dependency unit:4 is inherited by both modules. core brings log:2, and
    // json brings log:1, which is the conflict the tests select. impl also brings log:2, which
    // gives the duplicate. odd has scope "compiled".
    pom("ws/pom.xml", "g:parent:1", null, "lib:unit:4:test");
    pom("ws/core/pom.xml", "g:core:1", "parent", "lib:http:4", "lib:log:2");
    pom("ws/app/pom.xml", "g:app:1", "parent", "g:core:1", "lib:json:2", "lib:servlet:3:provided", "lib:impl:2:runtime",
        "lib:odd:1:compiled");
    library("lib:http:4", "lib:logging:1");
    library("lib:json:2", "lib:ann:3", "lib:log:1");
    library("lib:impl:2", "lib:log:2");
    library("lib:unit:4", "lib:matchers:1");
  }

  /** Opens the diagram of the project as the host does from the Maven projects tree. */
  private void open(String projectName) throws Exception {
    // The plugin is loaded before findByID, so the "MAVEN" provider is registered when it is
    // looked up.
    PluginLoader.load("org.jetbrains.idea.maven.ext");
    project = new Project("test");
    MavenProjectsManager manager = MavenProjectsManager.getInstance(project);
    for (String name : List.of("ws/pom.xml", "ws/core/pom.xml", "ws/app/pom.xml")) {
      // Each module is read with repo as its local repository, and that repository is where the
      // library poms are written.
      manager.getProjectsTree().addProject(new MavenProject(dir.resolve(name).toFile(), dir.resolve("repo").toFile()));
    }
    // get throws if no loaded project has that artifactId.
    MavenProject root = manager.getProjects().stream().filter(p -> p.getMavenId().getArtifactId().equals(projectName)).findFirst().get();
    DiagramProvider provider = DiagramProvider.findByID("MAVEN");
    // The data context answers only three keys: the project, a JTree for the projects-tree key,
    // and the chosen module's pom for the file key. Every other key gets null.
    Object element = provider.getElementManager().findInDataContext(id -> CommonDataKeys.PROJECT.is(id) ? project
      : MavenDataKeys.MAVEN_PROJECTS_TREE.is(id) ? new JTree() : CommonDataKeys.VIRTUAL_FILE.is(id) ? root.getFile() : null);
    model = (MavenUmlDataModel)provider.createDataModel(project, element, null, null);
    builder = new DiagramBuilder(project, model);
    // Refreshes the model and then builds and lays out the graph, so tests can read both right
    // away.
    builder.update(true, true);
  }

  private void show(VisibilityLevel level) {
    model.getVisibilityManager().setCurrentVisibilityLevel(level);
    // A new visibility level shows only after the data is refreshed again.
    builder.update(true, true);
  }

  /** The tree of nodes as "parent>child" by artifactId:version, depth first. */
  private List<String> tree() {
    List<String> result = new ArrayList<>();
    for (DiagramEdge<MavenElement> edge : model.getEdges()) {
      result.add(id(edge.getSource()) + ">" + id(edge.getTarget()));
    }
    return result;
  }

  private static String id(DiagramNode<MavenElement> node) {
    // For example, "core:1". The expected strings show that getName yields the artifactId here.
    return node.getIdentifyingElement().getName() + ":" + node.getIdentifyingElement().getMavenId().getVersion();
  }

  private MavenUmlNode node(String path) {
    MavenUmlNode node = model.getRoot();
    // The path names one node per level from the root, so "json:2/log:1" and "impl:2/log:2" tell
    // apart nodes that share an id. orElseThrow fails on a segment that is absent.
    for (String name : path.split("/")) {
      node = node.getUserData(MavenUmlDataKeys.CHILD_NODES).stream().filter(n -> id(n).equals(name)).findFirst().orElseThrow();
    }
    return node;
  }

  @Test
  void diagramShowsTheResolvedTreeFilteredByScope() throws Exception {
    open("app");
    // At the default level every scope shows, including the inherited unit:4 and odd:1 with its
    // unrecognised scope.
    assertEquals(List.of("app:1>core:1", "core:1>http:4", "http:4>logging:1", "core:1>log:2", "app:1>json:2", "json:2>ann:3",
                         "json:2>log:1", "app:1>servlet:3", "app:1>impl:2", "impl:2>log:2", "app:1>odd:1", "app:1>unit:4", "unit:4>matchers:1"),
                 tree());
    show(MavenUmlVisibilityManager.TEST);
    // TEST keeps only the test-scoped subtree, and RUNTIME keeps only impl. COMPILE drops at least
    // the provided servlet.
    assertEquals(List.of("app:1>unit:4", "unit:4>matchers:1"), tree());
    assertEquals(MavenUmlColorManager.TEST_HEADER_COLOR, model.getProvider().getColorManager().getNodeHeaderColor(builder, node("unit:4")));
    show(MavenUmlVisibilityManager.RUNTIME);
    assertEquals(List.of("app:1>impl:2", "impl:2>log:2"), tree());
    show(MavenUmlVisibilityManager.COMPILE);
    assertFalse(tree().contains("app:1>servlet:3"));
  }

  @Test
  void layouterPutsChildrenInAColumnRightOfTheirParent() throws Exception {
    open("app");
    Graph2D graph = builder.getGraph();
    MavenUmlNode core = node("core:1");
    // core, the first child, sits at y 0 and starts 30 to the right of the root node's right edge.
    assertEquals(graph.getWidth(builder.getNode(model.getRoot())) + 30, graph.getX(builder.getNode(core)));
    assertEquals(0, graph.getY(builder.getNode(core)));
    // core's subtree takes two rows (http with its one leaf, and log), each 20 high with 10 between
    assertEquals(60, graph.getY(builder.getNode(node("json:2"))));
    // Edges are left without bend points.
    assertEquals(List.of(), graph.getLayout(builder.getEdge(model.getEdges().iterator().next())).getPoints());
  }

  @Test
  void selectingAConflictShowsEdgesLabelledWithBothVersions() throws Exception {
    open("app");
    MavenUmlNode conflict = node("json:2/log:1");
    MavenUmlNode duplicate = node("impl:2/log:2");
    // log:1 under json loses to log:2 under core, so it is a conflict. log:2 under impl matches
    // core's version, so it is a duplicate.
    assertEquals("CONFLICT", conflict.getIdentifyingElement().getState().name());
    assertEquals("DUPLICATE", duplicate.getIdentifyingElement().getState().name());
    int treeEdges = model.getEdges().size();
    builder.setSelectedNodes(List.of(conflict));
    // The test checks only that the highlighter returns three nodes, not which three they are.
    assertEquals(3, builder.getHighlightedNodes().size());
    // Edges added for the selection come after the tree edges, so skipping the tree edges gives
    // the first added one. Its label "1:2" holds both versions.
    DiagramEdge<MavenElement> edge = model.getEdges().stream().skip(treeEdges).findFirst().orElseThrow();
    assertSame(conflict, edge.getSource());
    assertEquals("1:2", edge.getRelationship().getLabel());
    builder.setSelectedNodes(List.of(node("core:1")));
    // Selecting a node without a conflict takes the added edges away again.
    assertEquals(treeEdges, model.getEdges().size());
  }

  @Test
  void nodeNavigatesToItsPomOrToItsDependencyInTheParentPom() throws Exception {
    open("app");
    model.getProvider().getExtras().getEditNodeHandler().doEdit(node("core:1"), null);
    OpenFileDescriptor opened = OpenFileDescriptor.OPENED.get(OpenFileDescriptor.OPENED.size() - 1);
    assertEquals(dir.resolve("ws/core/pom.xml").toString().replace('\\', '/'), opened.getFile().getPath());
    assertEquals(0, opened.getLine());
    model.getProvider().getExtras().getEditNodeHandler().doEdit(node("json:2/ann:3"), null);
    opened = OpenFileDescriptor.OPENED.get(OpenFileDescriptor.OPENED.size() - 1);
    assertEquals("json-2.pom", opened.getFile().getName());
    assertEquals(5, opened.getLine());
  }

  /** Runs "Exclude Maven Dependency" on the node as the host does, choosing the popup item if one is shown. */
  private List<String> exclude(String path, String choice) {
    // The action reads the selected nodes from the builder, so they are set first. update must
    // enable the action before actionPerformed runs.
    builder.setSelectedNodes(List.of(node(path)));
    AnAction action = ActionManager.getInstance().getAction("Maven.Uml.Exclude");
    AnActionEvent event = new AnActionEvent(id -> CommonDataKeys.PROJECT.is(id) ? project : DiagramAction.BUILDER.is(id) ? builder : null,
                                            action.getTemplatePresentation().copy());
    action.update(event);
    assertTrue(event.getPresentation().isEnabled());
    action.actionPerformed(event);
    // A popup appears only when more than one pom could take the exclusion. Otherwise items is
    // empty and choice is ignored, which is why tests pass null then.
    List<String> items = JBPopup.SHOWN.isEmpty() ? List.of() : JBPopup.SHOWN.get(0).getItems();
    if (!items.isEmpty()) {
      JBPopup.SHOWN.get(0).choose(choice);
    }
    return items;
  }

  private String exclusionsIn(String pom) throws Exception {
    String text = Files.readString(dir.resolve(pom));
    // The search starts at the last artifactId before exclusions, which belongs to the dependency
    // that holds them, and returns the text up to the closing tag with whitespace removed. A pom
    // without exclusions gives "".
    return text.contains("<exclusions>") ? text.substring(text.indexOf("<artifactId>", text.lastIndexOf("<artifactId>", text.indexOf("<exclusions>"))),
                                                          text.indexOf("</exclusions>")).replaceAll("\\s+", "") : "";
  }

  @Test
  void excludingATransitiveDependencyEditsTheOnePomThatBringsItIn() throws Exception {
    open("app");
    // Only app's pom declares json, so there is nothing to choose and the exclusion lands on app's
    // json dependency.
    assertEquals(List.of(), exclude("json:2/ann:3", null));
    assertEquals("<artifactId>json</artifactId><version>2</version><exclusions><exclusion><artifactId>ann</artifactId><groupId>lib</groupId></exclusion>",
                 exclusionsIn("ws/app/pom.xml"));
    assertFalse(tree().contains("json:2>ann:3"));
  }

  @Test
  void excludingThroughAModuleOffersEachPomOnThePath() throws Exception {
    open("app");
    // Both core and app are offered. Choosing core edits core's http dependency and leaves app's
    // pom as it was.
    assertEquals(Set.of("core", "app"), Set.copyOf(exclude("core:1/http:4/logging:1", "core")));
    assertTrue(exclusionsIn("ws/core/pom.xml").startsWith("<artifactId>http</artifactId>"));
    assertEquals("", exclusionsIn("ws/app/pom.xml"));
    assertFalse(tree().contains("http:4>logging:1"));
  }

  @Test
  void excludingADependencyOfAModuleEditsTheModulesDependencyInTheProject() throws Exception {
    open("app");
    exclude("core:1/log:2", null);
    // log:2 comes from module core, so the exclusion goes on app's dependency on core, not into
    // core's pom.
    assertTrue(exclusionsIn("ws/app/pom.xml").startsWith("<artifactId>core</artifactId>"));
    assertFalse(tree().contains("core:1>log:2"));
  }

  @Test
  void excludingFromAnInheritedDependencyEditsTheParentPom() throws Exception {
    open("app");
    exclude("unit:4/matchers:1", null);
    // unit is declared only in the parent pom, so that is the pom that gets edited.
    assertTrue(exclusionsIn("ws/pom.xml").startsWith("<artifactId>unit</artifactId>"));
    assertFalse(tree().contains("unit:4>matchers:1"));
  }
}
