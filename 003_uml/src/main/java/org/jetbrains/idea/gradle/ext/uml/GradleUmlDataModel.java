/*
 * Builds the nodes and edges of a Gradle dependency diagram by running a DependenciesReport Gradle
 * task for the root element and parsing its JSON output. refreshDataModel decides whether the last
 * results can be reused. collectGradleDependencies runs the task and completes a future with the
 * parsed ConfigurationNode array. buildModel turns that array into the shared myNodes and myEdges
 * lists, using lookup maps so that each project, artifact or unresolved dependency appears once. A
 * counter bumped by project data import messages drives both the reuse check and the modification
 * tracker.
 */
package org.jetbrains.idea.gradle.ext.uml;

import com.google.gson.GsonBuilder;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.VisibilityLevel;
import com.intellij.diagram.extras.custom.CommonDiagramExtras;
import com.intellij.diagram.util.DiagramUtils;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.externalSystem.service.project.manage.ProjectDataImportListener;
import com.intellij.openapi.externalSystem.task.TaskCallback;
import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.PathUtil;
import com.intellij.util.concurrency.Semaphore;
import com.intellij.util.messages.MessageBusConnection;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.gradle.service.task.GradleTaskManager;
import org.jetbrains.plugins.gradle.tooling.tasks.ArtifactComponentNode;
import org.jetbrains.plugins.gradle.tooling.tasks.BaseComponentNode;
import org.jetbrains.plugins.gradle.tooling.tasks.ComponentNode;
import org.jetbrains.plugins.gradle.tooling.tasks.ComponentNodeDeserializer;
import org.jetbrains.plugins.gradle.tooling.tasks.ConfigurationNode;
import org.jetbrains.plugins.gradle.tooling.tasks.DependenciesReport;
import org.jetbrains.plugins.gradle.tooling.tasks.ProjectComponentNode;
import org.jetbrains.plugins.gradle.tooling.tasks.ReferenceNode;

public class GradleUmlDataModel extends DiagramDataModel<GradleElement> {
  private static final Logger LOG = Logger.getInstance(GradleUmlDataModel.class);

  /**
   * When null, refreshDataModel and rebuildPresentation do nothing.
   */
  @Nullable
  private final GradleRootElement myElement;
  private final List<DiagramNode<GradleElement>> myNodes = new ArrayList<>();
  private final List<DiagramEdge<GradleElement>> myEdges = new ArrayList<>();
  private GradleUmlNode myRoot;
  private VisibilityLevel myVisibility;
  /**
   * The last parsed report, reused by rebuildPresentation; it stays null until a build has run.
   */
  private ConfigurationNode[] myConfigurations;
  private final ModificationTracker myModificationTracker;
  private final MessageBusConnection myConnection;
  private long myModificationCount;
  /**
   * The value of myModificationCount when the last refresh started; it is set to -1 after a failed
   * run so the cached path is skipped.
   */
  private long myVersion;


  public GradleUmlDataModel(@NotNull Project project, @Nullable GradleRootElement element, @NotNull DiagramProvider<GradleElement> provider) {
    super(project, provider);
    myElement = element;
    myConnection = getProject().getMessageBus().connect();
    // Subscribing without a handler routes every ProjectDataImportListener event to this default
    // handler, so each import message, whatever its method, increments the counter.
    myConnection.setDefaultHandler((event, params) -> myModificationCount++);
    myConnection.subscribe(ProjectDataImportListener.TOPIC);
    // The tracker reads the live counter, so anything keyed on it sees a new value after each
    // project import.
    myModificationTracker = () -> myModificationCount;
  }

  @NotNull
  @Override
  public Collection<? extends DiagramNode<GradleElement>> getNodes() {
    return myNodes;
  }

  @NotNull
  @Override
  public Collection<? extends DiagramEdge<GradleElement>> getEdges() {
    return myEdges;
  }

  @NotNull
  @Override
  public String getNodeName(DiagramNode<GradleElement> n) {
    return n.getIdentifyingElement().getName();
  }

  @Nullable
  @Override
  public DiagramNode<GradleElement> addElement(GradleElement element) {
    if (element != null) {
      GradleUmlNode node = new GradleUmlNode(element, getProvider());
      // The lookup uses GradleUmlNode equality: if an equal node is already present, nothing is
      // added and null is returned.
      if (!myNodes.contains(node)) {
        addNode(node);
        return node;
      }
    }
    return null;
  }

  @Override
  public void refreshDataModel() {
    final GradleRootElement rootElement = myElement;
    if (rootElement == null) return;

    final VisibilityLevel level = getVisibilityManager().getCurrentVisibilityLevel();
    // With the same visibility level and no import since the last run, the stored configurations
    // are re-filtered and Gradle is not run again.
    if (myVisibility == level && myVersion == myModificationCount) {
      rebuildPresentation();
      return;
    }
    // Recorded before the task starts, so a second refresh during the run with unchanged state
    // takes the cached path instead of launching another task; a failed run clears it again.
    myVisibility = level;
    myVersion = myModificationCount;
    final Module module = rootElement.getModule();
    final String projectPath = ExternalSystemApiUtil.getExternalRootProjectPath(module);
    // Without an external root path nothing is loaded, but the level and version are already
    // recorded.
    if (projectPath == null) return;

    // Captured here because the callbacks below may run on another thread, where this check would
    // give a different answer.
    boolean runOnEdt = SwingUtilities.isEventDispatchThread();

    collectGradleDependencies(rootElement, myVisibility, projectPath)
      .thenAccept(nodes -> {
        // Nodes and edges are rebuilt on the EDT, where diagram code reads the lists, and under a
        // read action because building them creates elements that hold the project.
        ApplicationManager.getApplication().invokeAndWait(() -> ReadAction.run(() -> buildModel(rootElement, nodes)));
        // The builder is only refreshed when the refresh began on the EDT; otherwise only the node
        // and edge lists are rebuilt.
        if (runOnEdt) {
          ApplicationManager.getApplication().invokeLater(() -> {
            DiagramBuilder builder = getBuilder();
            builder.update(true, true);
            builder.getGraphBuilder().updateView();
            if (getVisibilityManager().isRelayoutNeeded()) {
              builder.relayout();
            }
          });
        }
      })
      .exceptionally(e -> {
        // A failed run caches nothing, so its version is cleared and the next refresh runs Gradle
        // again.
        myVersion = -1;
        return null;
      });
  }

  /**
   * Runs DependenciesReport through GradleTaskManager, writing JSON to a temporary file, and
   * returns a future that the task callback completes. Every path completes the future, deletes
   * the file and calls loaded.up(). On the EDT the method returns at once; elsewhere it blocks
   * until the task finishes or the wait runs out, still returning the future.
   */
  protected CompletableFuture<ConfigurationNode[]> collectGradleDependencies(@NotNull GradleRootElement rootElement,
                                                                             @NotNull VisibilityLevel visibilityLevel,
                                                                             @NotNull String projectPath) {
    // Each completion path calls up(), and waitFor below returns true once that has happened.
    Semaphore loaded = new Semaphore(1);
    CompletableFuture<ConfigurationNode[]> delayedResult = new CompletableFuture<>();
    File outputFile = null;
    try {
      // The visibility level's name goes into the file name; the last argument asks for deletion
      // on exit as a backstop to the explicit deletes.
      outputFile = FileUtil.createTempFile("dependencies-" + visibilityLevel.getName(), ".json", true);
      String configurationFilter = toConfigurationFilter(visibilityLevel);
      // The task is configured by a small script: the output file path goes inside a double-quoted
      // string, followed by the filter list, for example "configurations = ['compileClasspath']"
      // for that level.
      String taskConfiguration =
        "outputFile = project.file(\"" + PathUtil.getCanonicalPath(outputFile.getAbsolutePath()) + "\")\n" +
        "configurations = " + configurationFilter +
        "\n";

      final File finalOutputFile = outputFile;
      final String executionName = "Building " + getProvider().getPresentableName();

      GradleTaskManager.runCustomTask(rootElement.getProject(), executionName, DependenciesReport.class, projectPath,
                                      rootElement.getGradlePath(),
                                      taskConfiguration, new TaskCallback() {
          public void onSuccess() {
            try {
              String json = FileUtil.loadFile(finalOutputFile);
              // parse json to Gradle nodes
              GsonBuilder gsonBuilder = new GsonBuilder();
              // The custom deserializer lets Gson map the abstract ComponentNode children to the
              // concrete types that addNodesRecursively distinguishes.
              gsonBuilder.registerTypeAdapter(ComponentNode.class, new ComponentNodeDeserializer());
              ConfigurationNode[] configurationNodes = gsonBuilder.create().fromJson(json, ConfigurationNode[].class);
              // Gson returns null for empty input, which is turned into an empty array so callers
              // never see null.
              delayedResult.complete(configurationNodes != null ? configurationNodes : new ConfigurationNode[0]);
            }
            catch (IOException e) {
              LOG.error("Unable to load dependency graph", e);
              delayedResult.completeExceptionally(e);
            }
            finally {
              FileUtil.delete(finalOutputFile);
              loaded.up();
            }
          }

          public void onFailure() {
            delayedResult.completeExceptionally(new RuntimeException("Gradle Run Failure"));
            FileUtil.delete(finalOutputFile);
            loaded.up();
          }
      });
    }
    catch (ProcessCanceledException pe) {
      // Cancellation is rethrown so it propagates instead of being logged as an error.
      throw pe;
    }
    catch (Exception e) {
      delayedResult.completeExceptionally(e);
      loaded.up();
      LOG.error(e);
      if (outputFile != null) {
        FileUtil.delete(outputFile);
      }
    }

    // off the EDT, wait up to a minute for the Gradle task to finish
    if (!SwingUtilities.isEventDispatchThread()) {
      int TIMEOUT_STEP = 10;
      // Each step checks for cancellation and then waits 10 ms, so 6000 steps give about 60
      // seconds; after that the still-incomplete future is returned.
      for (int i = 0; i < 6000; i++) {
        ProgressManager.checkCanceled();
        if (loaded.waitFor(TIMEOUT_STEP)) {
          return delayedResult;
        }
      }
    }

    // On the EDT there is no blocking; callers continue through the future's callbacks.
    return delayedResult;
  }

  /**
   * Re-applies the current selection or path filters to the last loaded configurations without
   * running Gradle; before the first build it does nothing.
   */
  public void rebuildPresentation() {
    if (myElement != null && myConfigurations != null) {
      buildModel(myElement, myConfigurations);
    }
  }

  /**
   * Replaces all nodes and edges. The root is registered under its own Gradle path, so a project
   * dependency that points back at the root links to the root node instead of creating a
   * duplicate.
   */
  private void buildModel(@NotNull GradleRootElement element, @NotNull ConfigurationNode[] configurations) {
    myEdges.clear();
    myNodes.clear();

    Map<GradleArtifact, GradleUmlNode> artifactNodes = new HashMap<>();
    Map<String, GradleUmlNode> moduleNodes = new HashMap<>();
    // Keyed by the report's node ids, so later ReferenceNode entries can point at nodes that were
    // already created.
    Map<Long, GradleUmlNode> referenceNodes = new HashMap<>();
    Map<String, GradleUmlNode> unresolvedNodes = new HashMap<>();
    myRoot = new GradleUmlNode(element, getProvider());
    myConfigurations = configurations;
    addNode(myRoot);
    moduleNodes.put(element.getGradlePath(), myRoot);

    for (ConfigurationNode configuration : configurations) {
      // Only configurations that match the current visibility level contribute dependencies.
      if ((configuration instanceof ConfigurationNode && suits(configuration.getConfigurationName(), myVisibility))) {
        addNodesRecursively(myRoot, configuration.getChildren(), referenceNodes, moduleNodes, artifactNodes, unresolvedNodes);
      }
    }

    // The path-to-root view takes precedence over selection mode; with no selected nodes, the full
    // graph is kept.
    if (getBuilder().getPresentation().isCategoryEnabled(CommonDiagramExtras.PATH_TO_ROOT)) {
      List<DiagramNode> nodes = DiagramUtils.getSelectedNodes(getBuilder());
      if (nodes.size() > 0) {
        removeAllExceptPathsFromRootToNodes(nodes);
      }
    }
    // display first level dependencies of selected gradle elements 
    else if (DiagramUtils.isSelectionMode(getBuilder())) {
      DiagramUtils.removeNonSelectedDependencies(this);
    }
  }

  /**
   * Keeps the root plus the nodes and edges that lie on paths from the root to the given nodes.
   * Both lists are copied to arrays first, so removing from them does not disturb the loop.
   */
  private void removeAllExceptPathsFromRootToNodes(@NotNull Collection<DiagramNode> nodes) {
    Set<DiagramEdge<GradleElement>> pathEdges = DiagramUtils.getPathsFromRoot(myRoot, nodes, this);
    Set<DiagramNode<GradleElement>> pathNodes = DiagramUtils.collectNodes(pathEdges);

    for (DiagramNode node : myNodes.toArray(new DiagramNode[0])) {
      if (!pathNodes.contains(node) && node != myRoot) {
        myNodes.remove(node);
      }
    }
    for (DiagramEdge edge : myEdges.toArray(new DiagramEdge[0])) {
      if (!pathEdges.contains(edge)) {
        myEdges.remove(edge);
      }
    }
  }

  /**
   * Walks the report depth first. A project or artifact is expanded only the first time it is
   * seen; later occurrences only add an edge. Each node is registered in its map before its
   * children are visited, so a cycle ends at the existing node.
   */
  private void addNodesRecursively(@NotNull GradleUmlNode node,
                                   @NotNull Collection<ComponentNode> dependencies,
                                   @NotNull Map<Long, GradleUmlNode> referenceNodes,
                                   @NotNull Map<String, GradleUmlNode> moduleNodes,
                                   @NotNull Map<GradleArtifact, GradleUmlNode> artifactNodes,
                                   @NotNull Map<String, GradleUmlNode> unresolvedNodes) {
    for (ComponentNode child : dependencies) {
      if (child instanceof ProjectComponentNode) {
        ProjectComponentNode projectComponentNode = (ProjectComponentNode)child;

        final String gradlePath = projectComponentNode.getProjectPath();
        if (gradlePath != null) {
          GradleUmlNode childNode = moduleNodes.get(gradlePath);
          if (childNode == null) {
            GradleElement childElement = new GradleProjectDependencyElement(getProject(), gradlePath);
            childNode = new GradleUmlNode(childElement, getProvider());
            addNode(childNode);
            moduleNodes.put(gradlePath, childNode);
            // The id is recorded so ReferenceNode entries elsewhere in the report resolve to this
            // node.
            referenceNodes.put(projectComponentNode.getId(), childNode);
            addNodesRecursively(childNode, projectComponentNode.getChildren(), referenceNodes, moduleNodes, artifactNodes, unresolvedNodes);
          }
          addEdge(node, childNode);
        }
      }
      else if (child instanceof ArtifactComponentNode) {
        ArtifactComponentNode artifactComponentNode = (ArtifactComponentNode)child;

        GradleArtifact artifact = new GradleArtifact(artifactComponentNode.getGroup(), artifactComponentNode.getModule(), artifactComponentNode.getVersion());
        GradleUmlNode childNode = artifactNodes.get(artifact);
        if (childNode == null) {
          GradleElement childElement = new GradleLibraryDependencyElement(getProject(), artifact);
          childNode = new GradleUmlNode(childElement, getProvider());
          artifactNodes.put(artifact, childNode);
          referenceNodes.put(artifactComponentNode.getId(), childNode);
          addNode(childNode);
          addNodesRecursively(childNode, artifactComponentNode.getChildren(), referenceNodes, moduleNodes, artifactNodes, unresolvedNodes);
        }
        addEdge(node, childNode);
      }
      else if (child instanceof ReferenceNode) {
        ReferenceNode referenceNode = (ReferenceNode)child;

        // A reference whose id has not been registered yet is logged and dropped, with no edge
        // added.
        GradleUmlNode childNode = referenceNodes.get(referenceNode.getId());
        if (childNode != null) {
          addEdge(node, childNode);
        }
        else {
          LOG.debug("Unable to find reference from Gradle dependency report", referenceNode.getId());
        }
      }
      else if (child instanceof BaseComponentNode) {
        BaseComponentNode baseComponentNode = (BaseComponentNode)child;

        // Unresolved dependencies are keyed by display name and are never expanded, so they are
        // always leaves.
        String coordinates = baseComponentNode.getDisplayName();
        GradleUmlNode childNode = unresolvedNodes.get(coordinates);
        if (childNode == null) {
          GradleElement childElement = new GradleUnresolvedElement(getProject(), coordinates);
          childNode = new GradleUmlNode(childElement, getProvider());
          unresolvedNodes.put(coordinates, childNode);
          referenceNodes.put(baseComponentNode.getId(), childNode);
          addNode(childNode);
        }
        addEdge(node, childNode);
      }
    }
  }

  /**
   * A null configuration name matches any level. Under STANDARD the name must be a standard
   * configuration; otherwise it must equal the level exactly, for example "runtimeClasspath" suits
   * RUNTIME_CLASSPATH but not COMPILE_CLASSPATH.
   */
  private static boolean suits(@Nullable String configurationName, VisibilityLevel visibility) {
    if (visibility == GradleUmlVisibilityManager.ALL || configurationName == null) {
      return true;
    }

    if (visibility == GradleUmlVisibilityManager.STANDARD) {
      return GradleUmlVisibilityManager.isStandardConfiguration(configurationName);
    }

    switch (configurationName) {
      case "compileOnly": return visibility == GradleUmlVisibilityManager.COMPILE_ONLY;
      case "compileClasspath": return visibility == GradleUmlVisibilityManager.COMPILE_CLASSPATH;
      case "runtimeClasspath": return visibility == GradleUmlVisibilityManager.RUNTIME_CLASSPATH;
      case "testCompileOnly": return visibility == GradleUmlVisibilityManager.TEST_COMPILE_ONLY;
      case "testCompileClasspath": return visibility == GradleUmlVisibilityManager.TEST_COMPILE_CLASSPATH;
      case "testRuntimeClasspath": return visibility == GradleUmlVisibilityManager.TEST_RUNTIME_CLASSPATH;
    }
    return false;
  }

  /**
   * Builds the Groovy-style list used for the task's configurations property. ALL and unrecognised
   * levels give "[]". STANDARD gives each standard name in single quotes, joined like ['a','b'].
   * The six named levels give a one-element list.
   */
  private static String toConfigurationFilter(VisibilityLevel visibility) {
    if (visibility == GradleUmlVisibilityManager.ALL) {
      return "[]";
    }

    if (visibility == GradleUmlVisibilityManager.STANDARD) {
      return GradleJavaConfigurations.asList().stream().map(s -> "'" + s + "'").collect(Collectors.joining(",", "[", "]"));
    }

    switch (visibility.getName()) {
      case "compileOnly":
      case "compileClasspath":
      case "runtimeClasspath":
      case "testCompileOnly":
      case "testCompileClasspath":
      case "testRuntimeClasspath": return "['" + visibility.getName() + "']";
    }
    return "[]";
  }

  private void addNode(@NotNull GradleUmlNode node) {
    myNodes.add(node);
  }

  private void addEdge(@NotNull GradleUmlNode node, @NotNull GradleUmlNode childNode) {
    myEdges.add(new GradleUmlEdge(node, childNode));
  }

  @NotNull
  @Override
  public ModificationTracker getModificationTracker() {
    return myModificationTracker;
  }

  /**
   * Disconnecting stops the counter, so the modification tracker no longer changes after disposal.
   */
  public void dispose() {
    myConnection.disconnect();
  }
}
