/*
 * Builds a dependency diagram for one Gradle project by running a Gradle dependencies-report task,
 * reading its JSON output and turning the reported configurations into diagram nodes and edges.
 * refreshDataModel rebuilds synchronously from cached configurations when the cached visibility
 * level still matches; otherwise it schedules an asynchronous refresh on the event thread. The
 * asynchronous path runs collectGradleDependencies in a background task, then buildModel, then
 * updateModel inside invokeAndWait, and finally updatePresentation once indexing allows.
 * Project-import events on the message bus also schedule a refresh. The indicator of the running
 * report task is shared state guarded by myProgressGuard, and a newly started request cancels the
 * previous one.
 */
package org.jetbrains.idea.gradle.ext.uml;

import com.google.gson.GsonBuilder;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramDataView;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.VisibilityLevel;
import com.intellij.diagram.extras.custom.CommonDiagramExtras;
import com.intellij.diagram.util.DiagramUtils;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.externalSystem.service.execution.ProgressExecutionMode;
import com.intellij.openapi.externalSystem.service.project.manage.ProjectDataImportListener;
import com.intellij.openapi.externalSystem.task.TaskCallback;
import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.PathUtil;
import com.intellij.util.messages.MessageBusConnection;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;
import org.jetbrains.plugins.gradle.service.task.GradleTaskManager;
import org.jetbrains.plugins.gradle.tooling.tasks.ArtifactComponentNode;
import org.jetbrains.plugins.gradle.tooling.tasks.BaseComponentNode;
import org.jetbrains.plugins.gradle.tooling.tasks.ComponentNode;
import org.jetbrains.plugins.gradle.tooling.tasks.ComponentNodeDeserializer;
import org.jetbrains.plugins.gradle.tooling.tasks.ConfigurationNode;
import org.jetbrains.plugins.gradle.tooling.tasks.DependenciesReport;
import org.jetbrains.plugins.gradle.tooling.tasks.ProjectComponentNode;
import org.jetbrains.plugins.gradle.tooling.tasks.ReferenceNode;

/**
 * Diagram data model that also acts as its own asynchronous loader; getNodes and getEdges expose
 * the same two list objects for the model's lifetime, and each rebuild refills them in place.
 */
public class GradleUmlDataModel extends DiagramDataModel<GradleElement> implements DiagramDataModel.AsyncDataLoader {
  private static final Logger LOG = Logger.getInstance(GradleUmlDataModel.class);

  /**
   * When this is null, both refresh paths return immediately, so the model stays empty.
   */
  @Nullable
  private final GradleRootElement            myElement;
  private final List<DiagramNode<GradleElement>> myNodes = new ArrayList<>();
  private final List<DiagramEdge<GradleElement>> myEdges = new ArrayList<>();
  /**
   * Configurations from the last loaded report, null until the first asynchronous load completes;
   * paired with myConfigurationsVisibility, the level that report was requested for, so a
   * synchronous rebuild only reuses data filtered at the same level.
   */
  private ConfigurationNode[] myConfigurations;
  private VisibilityLevel myConfigurationsVisibility;

  /**
   * Reports myModificationCount, which only updatePresentation increments, so the diagram sees a
   * change once per applied asynchronous refresh.
   */
  private final ModificationTracker myModificationTracker;
  private final MessageBusConnection myConnection;
  private       long                 myModificationCount;
  /**
   * Set by dispose and checked by updatePresentation, so a refresh that completes late does not
   * touch a disposed builder.
   */
  private       boolean              myDisposed          = false;
  /**
   * Indicator of the report task currently running Gradle, or null when none is registered; read
   * and written only while holding myProgressGuard.
   */
  private       ProgressIndicator    myLastStartedProgress;
  private final Object               myProgressGuard     = new Object();
  /**
   * Collapses repeated refresh requests into one pending invokeLater; it is cleared as soon as
   * that runnable has started the refresh, not when the refresh finishes.
   */
  private volatile boolean          myDelayedRefreshScheduled = false;

  public GradleUmlDataModel(@NotNull Project project, @Nullable GradleRootElement element, @NotNull DiagramProvider<GradleElement> provider) {
    super(project, provider);
    myElement = element;
    // The connection's default handler receives every call on the import-listener topic, so any
    // import event schedules a refresh; the connection stays open until dispose.
    myConnection = getProject().getMessageBus().connect();
    myConnection.setDefaultHandler(this::handleGradleModelImport);
    myConnection.subscribe(ProjectDataImportListener.TOPIC);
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

  /**
   * Returns the newly added node, or null when the element is null or the list already contains an
   * equal node.
   */
  @Nullable
  @Override
  public DiagramNode<GradleElement> addElement(GradleElement element) {
    if (element != null) {
      final GradleUmlNode node = new GradleUmlNode(element, getProvider());
      if (!myNodes.contains(node)) {
        myNodes.add(node);
        return node;
      }
    }
    return null;
  }

  @Override
  public void refreshDataModel() {
    if (myElement == null) return;
    // Cached configurations allow a synchronous rebuild, for example after a view option changes,
    // without running Gradle. On the first call nothing is cached yet, and at another level than
    // the cached run's the cache lacks its configurations, so the report is fetched asynchronously.
    if (myConfigurations != null && myConfigurationsVisibility == getVisibilityManager().getCurrentVisibilityLevel()) {
      final ModelData modelData = buildModel(myElement, myConfigurations, getViewOptions());
      updateModel(modelData);
    } else {
      scheduleDelayedRefresh();
    }
  }

  /**
   * Defers the refresh to the event thread and runs it in background mode; on success the
   * presentation is updated through smartInvokeLater, so it waits for indexing to finish, and
   * errors go to logPromiseErrors.
   */
  private void scheduleDelayedRefresh() {
    if(myDelayedRefreshScheduled) return;
    myDelayedRefreshScheduled = true;
    ApplicationManager.getApplication().invokeLater(() -> {
      refreshDataModelAsync(BackgroundExecutionMode.IN_BACKGROUND_ASYNC)
        .onSuccess(result -> DumbService.getInstance(getProject()).smartInvokeLater(this::updatePresentation))
        .onError(GradleUmlDataModel::logPromiseErrors);
      // Because the flag is cleared right after starting, a request arriving during a long Gradle
      // run schedules another refresh, and that newer report task cancels the running one.
      myDelayedRefreshScheduled = false;
    });
  }

  /**
   * The listener method and its arguments are ignored; every import event is treated the same.
   */
  private void handleGradleModelImport(Method event, Object[] params) {
    scheduleDelayedRefresh();
  }

  /**
   * Leaves myConfigurationsVisibility untouched, so the asynchronous caller sets it alongside the
   * cache; the lists are refilled rather than reassigned, so collections already returned by
   * getNodes and getEdges see the new content.
   */
  private void updateModel(ModelData modelData) {
    myConfigurations = modelData.getConfigurations();
    myNodes.clear();
    myEdges.clear();
    myNodes.addAll(modelData.getNodes());
    myEdges.addAll(modelData.getEdges());
  }

  @Override
  public Promise<?> refreshDataModelAsync() {
    // Entry point the diagram framework calls; unlike the import-triggered refresh, it starts the
    // task in the foreground.
    return refreshDataModelAsync(BackgroundExecutionMode.START_IN_FOREGROUND_ASYNC);
  }

  /**
   * Resolves to null without running Gradle when there is no root element or its module has no
   * external root project path; otherwise it completes after the model fields have been replaced
   * on the event thread.
   */
  private Promise<?> refreshDataModelAsync(BackgroundExecutionMode mode) {
    GradleRootElement rootElement = myElement;
    if (rootElement == null) {
      return Promises.resolvedPromise(null);
    }
    Module module = rootElement.getModule();
    String projectPath = ExternalSystemApiUtil.getExternalRootProjectPath(module);
    if (projectPath == null) return Promises.resolvedPromise(null);
    // Options are captured before Gradle runs, so the model is filtered by the settings in effect
    // at request time even if they change during the run.
    ViewOptions viewOptions = getViewOptions();
    return collectGradleDependencies(rootElement, viewOptions.getVisibility(), projectPath, mode)
      .then(configurationNodes -> {
        // The graph is built on whichever thread completes the promise; only the field updates
        // below are moved to the event thread, so the cache, its visibility level and the node
        // lists change together.
        final ModelData modelData = buildModel(rootElement, configurationNodes, viewOptions);
        ApplicationManager.getApplication().invokeAndWait(() -> {
          myConfigurationsVisibility = viewOptions.getVisibility();
          updateModel(modelData);
        });
        return null;
      });
  }

  @NotNull
  private ViewOptions getViewOptions() {
    return new ViewOptions(getVisibilityManager().getCurrentVisibilityLevel(),
                           getBuilder().getPresentation().isCategoryEnabled(CommonDiagramExtras.PATH_TO_ROOT),
                           DiagramUtils.isSelectionMode(getBuilder()),
                           DiagramUtils.getSelectedNodes(getBuilder()));
  }

  /**
   * IN_BACKGROUND_ASYNC maps to a null PerformInBackgroundOption, and START_IN_FOREGROUND_ASYNC
   * maps to DEAF when the task is queued.
   */
  private enum BackgroundExecutionMode {
    IN_BACKGROUND_ASYNC,
    START_IN_FOREGROUND_ASYNC,
  }

  /**
   * Immutable holder of the view settings that buildModel reads; the selected-node list is kept as
   * received.
   */
  private static class ViewOptions {
    public final VisibilityLevel   myVisibility;
    public final boolean myPathToRoot;
    public final boolean mySelectionMode;
    public final List<DiagramNode>          mySelectedNodes;

    private ViewOptions(VisibilityLevel visibility, boolean pathToRoot, boolean selectionMode, List<DiagramNode> selectedNodes) {
      myVisibility = visibility;
      myPathToRoot = pathToRoot;
      mySelectionMode = selectionMode;
      mySelectedNodes = selectedNodes;
    }

    private VisibilityLevel getVisibility() {
      return myVisibility;
    }

    private boolean isPathToRoot() {
      return myPathToRoot;
    }

    private boolean isSelectionMode() {
      return mySelectionMode;
    }

    private List<DiagramNode> getSelectedNodes() {
      return mySelectedNodes;
    }
  }

  /**
   * Writes the report to a temp JSON file through a queued cancellable background task. The
   * promise resolves with the parsed configurations, or an empty array when the file parses to
   * null, and fails on Gradle failure, cancellation or parse errors; the temp file is deleted on
   * each of those paths.
   */
  private AsyncPromise<ConfigurationNode[]> collectGradleDependencies(@NotNull GradleRootElement rootElement,
                                                                      @NotNull VisibilityLevel visibilityLevel,
                                                                      @NotNull String projectPath,
                                                                      BackgroundExecutionMode mode) {
    AsyncPromise<ConfigurationNode[]> result = new AsyncPromise<>();
    File outputFile = null; // in case of failure there are no other ways of removing a temp file but call delete on <File>
    try {
      // The temp file is created and the previous indicator cancelled under the same lock the task
      // uses to register itself, so a task cannot register between those steps.
      synchronized (myProgressGuard) {
        outputFile = FileUtil.createTempFile("dependencies", ".json", true);
        final String configurationFilter = toConfigurationFilter(visibilityLevel);
        // For example, level ALL yields an outputFile line with the canonical temp path followed
        // by "configurations = []", and level compileOnly yields "configurations =
        // ['compileOnly']".
        final String taskConfiguration = "outputFile = project.file(\"" + PathUtil.getCanonicalPath(outputFile.getAbsolutePath()) + "\")\n" +
                                   "configurations = " + configurationFilter + '\n';

        final File finalOutputFile = outputFile;
        final String executionName = "Building " + getProvider().getPresentableName();

        // Cancelling stops the older run at its next checkCanceled, and clearing the field lets
        // the newly queued task pass its registration check; the older task's finally block only
        // clears the field if it still holds its own indicator.
        if (myLastStartedProgress != null) {
          myLastStartedProgress.cancel();
          myLastStartedProgress = null;
        }

        PerformInBackgroundOption processMode =
          mode == BackgroundExecutionMode.IN_BACKGROUND_ASYNC ? null : PerformInBackgroundOption.DEAF;
        new Task.Backgroundable(getProject(), executionName, true, processMode) {
          @Override
          public void run(@NotNull ProgressIndicator indicator) {
            // A task that finds another indicator still registered returns without running Gradle,
            // so at most one report task runs at a time. The promise of the task that returned
            // is cancelled and its report file deleted.
            synchronized (myProgressGuard) {
              if (myLastStartedProgress != null) {
                result.setError(new CancellationException());
                FileUtil.delete(finalOutputFile);
                return;
              }
              myLastStartedProgress = indicator;
            }

            try {
              GradleTaskManager.runCustomTask(rootElement.getProject(), executionName, DependenciesReport.class, projectPath,
                                              rootElement.getGradlePath(), taskConfiguration, ProgressExecutionMode.NO_PROGRESS_SYNC,
                                              new TaskCallback() {
                                                @Override
                                                public void onSuccess() {
                                                  try {
                                                    // Checked before reading and after parsing, so a
                                                    // superseded run throws ProcessCanceledException,
                                                    // which the catch below turns into a promise error
                                                    // that logPromiseErrors does not log.
                                                    indicator.checkCanceled();
                                                    String json = FileUtil.loadFile(finalOutputFile);
                                                    final GsonBuilder gsonBuilder = new GsonBuilder();
                                                    // The deserializer lets the JSON's ComponentNode
                                                    // children be read; addNodesRecursively later
                                                    // branches on their concrete classes.
                                                    gsonBuilder.registerTypeAdapter(ComponentNode.class, new ComponentNodeDeserializer());
                                                    ConfigurationNode[] configurationNodes =
                                                      gsonBuilder.create().fromJson(json, ConfigurationNode[].class);
                                                    indicator.checkCanceled();
                                                    // Gson yields null for empty input, so an empty
                                                    // report still resolves, and the model then holds
                                                    // only the root node.
                                                    result.setResult(configurationNodes != null ? configurationNodes : new ConfigurationNode[0]);
                                                  }
                                                  catch (Exception e) {
                                                    result.setError(e);
                                                  }
                                                  finally {
                                                    FileUtil.delete(finalOutputFile);
                                                  }
                                                }

                                                @Override
                                                public void onFailure() {
                                                  LOG.debug("Gradle task execution failed, diagram will not be opened");
                                                  result.setError(new RuntimeException("Gradle Run Failure"));
                                                  FileUtil.delete(finalOutputFile);
                                                }
                                              });
            }
            finally {
              // Only the task's own indicator is cleared, so a task that was cancelled and
              // replaced does not erase its successor's registration.
              synchronized (myProgressGuard) {
                if (myLastStartedProgress == indicator) {
                  myLastStartedProgress = null;
                }
              }
            }
          }
        }.queue();
      }
    }
    catch (ProcessCanceledException | CancellationException ce) {
      result.setError(ce);
    }
    catch (Exception e) {
      result.setError(e);
      LOG.error(e);
      if (outputFile != null) {
        FileUtil.delete(outputFile);
      }
    }
    return result;
  }

  /**
   * The root is registered in the module map under its Gradle path, so a dependency pointing back
   * at the root project reuses the root node. All configurations that pass suits feed the same
   * maps, so a dependency found in two configurations keeps one node but gets an edge for each
   * occurrence. Path-to-root filtering takes precedence over selection mode, and with path-to-root
   * on and nothing selected, the full graph is kept.
   */
  private ModelData buildModel(@NotNull GradleRootElement element,
                               @NotNull ConfigurationNode[] configurations,
                               @NotNull ViewOptions viewOptions) {
    final ModelData modelData = new ModelData(getProject(), new GradleUmlNode(element, getProvider()), configurations);
    modelData.addNode(modelData.getRoot());
    modelData.getModuleNodes().put(element.getGradlePath(), modelData.getRoot());
    for (ConfigurationNode configuration : configurations) {
      if (suits(configuration.getConfigurationName(), viewOptions.getVisibility())) {
        addNodesRecursively(modelData, modelData.getRoot(), configuration.getChildren());
      }
    }
    if (viewOptions.isPathToRoot()) {
      if (!viewOptions.getSelectedNodes().isEmpty()) {
        removeAllExceptPathsFromRootToNodes(modelData, viewOptions.getSelectedNodes());
      }
    } else if (viewOptions.isSelectionMode()) {
      DiagramUtils.removeNonSelectedDependencies(modelData, viewOptions.getSelectedNodes());
    }
    return modelData;
  }

  /**
   * Runs on the event thread after indexing; increments the count the tracker reports, then
   * redraws, and relayouts only when the visibility manager asks for it.
   */
  private void updatePresentation() {
    if (!getProject().isDisposed() && !myDisposed) {
      myModificationCount += 1;
      final DiagramBuilder builder = getBuilder();
      builder.update(true, true);
      builder.getGraphBuilder().updateView();
      if (getVisibilityManager().isRelayoutNeeded()) {
        builder.relayout();
      }
    }
  }

  /**
   * Keeps the root plus every node and edge lying on a path from the root to one of the given
   * nodes. Both lists are copied to arrays before removing, because removing from a list while
   * iterating it directly would throw ConcurrentModificationException.
   */
  private static void removeAllExceptPathsFromRootToNodes(@NotNull ModelData modelData, @NotNull Collection<DiagramNode> nodes) {
    final Set<DiagramEdge<GradleElement>> pathEdges = DiagramUtils.getPathsFromRoot(modelData.getRoot(), nodes, modelData);
    final Set<DiagramNode<GradleElement>> pathNodes = DiagramUtils.collectNodes(pathEdges);
    for (DiagramNode node : modelData.getNodes().toArray(new DiagramNode[0])) {
      if (!pathNodes.contains(node) && node != modelData.getRoot()) {
        modelData.getNodes().remove(node);
      }
    }

    for (DiagramEdge edge : modelData.getEdges().toArray(new DiagramEdge[0])) {
      if (!pathEdges.contains(edge)) {
        modelData.getEdges().remove(edge);
      }
    }
  }

  /**
   * Walks the report depth-first from node. Project, artifact and unresolved children are
   * deduplicated by Gradle path, coordinates and display name respectively, and a child's subtree
   * is expanded only the first time its node is created, so repeated dependencies are expanded
   * once and the walk terminates. An edge is added for every occurrence.
   */
  private void addNodesRecursively(@NotNull ModelData modelData, @NotNull GradleUmlNode node, @NotNull Collection<ComponentNode> dependencies) {
    for (ComponentNode child : dependencies) {
      if (child instanceof ProjectComponentNode) {
        final ProjectComponentNode projectComponentNode = (ProjectComponentNode)child;
        final String gradlePath = projectComponentNode.getProjectPath();
        // Project dependencies without a path are skipped entirely, with no node and no edge.
        if (gradlePath != null) {
          GradleUmlNode childNode = modelData.getModuleNodes().get(gradlePath);
          if (childNode == null) {
            final GradleElement childElement = new GradleProjectDependencyElement(getProject(), gradlePath);

            childNode = new GradleUmlNode(childElement, getProvider());
            modelData.addNode(childNode);
            modelData.getModuleNodes().put(gradlePath, childNode);
            // The id is registered only for newly created project nodes, so ReferenceNodes
            // pointing at the root or at a path already seen under another id find no node.
            modelData.getReferenceNodes().put(projectComponentNode.getId(), childNode);
            addNodesRecursively(modelData, childNode, projectComponentNode.getChildren());
          }

          modelData.addEdge(node, childNode);
        }
      } else if (child instanceof ArtifactComponentNode) {
        final ArtifactComponentNode artifactComponentNode = (ArtifactComponentNode)child;
        final GradleArtifact artifact = new GradleArtifact(artifactComponentNode.getGroup(), artifactComponentNode.getModule(), artifactComponentNode.getVersion());
        GradleUmlNode childNode = modelData.getArtifactNodes().get(artifact);
        if (childNode == null) {
          final GradleElement childElement = new GradleLibraryDependencyElement(getProject(), artifact);
          childNode = new GradleUmlNode(childElement, getProvider());
          modelData.getArtifactNodes().put(artifact, childNode);
          modelData.getReferenceNodes().put(artifactComponentNode.getId(), childNode);
          modelData.addNode(childNode);
          addNodesRecursively(modelData, childNode, artifactComponentNode.getChildren());
        }
        modelData.addEdge(node, childNode);
      } else if (child instanceof ReferenceNode) {
        ReferenceNode referenceNode = (ReferenceNode) child;
        // A reference links only to a node whose id was registered earlier in this walk; otherwise
        // it is logged at debug level and dropped.
        GradleUmlNode childNode = modelData.getReferenceNodes().get(referenceNode.getId());
        if (childNode != null) {
          modelData.addEdge(node, childNode);
        } else {
          LOG.debug("Unable to find reference from Gradle dependency report", referenceNode.getId());
        }
      } else if (child instanceof BaseComponentNode) {
        BaseComponentNode baseComponentNode = (BaseComponentNode)child;
        final String coordinates = baseComponentNode.getDisplayName();
        GradleUmlNode childNode = modelData.getUnresolvedNodes().get(coordinates);
        if (childNode == null) {
          final GradleElement childElement = new GradleUnresolvedElement(getProject(), coordinates);
          childNode = new GradleUmlNode(childElement, getProvider());
          modelData.getUnresolvedNodes().put(coordinates, childNode);
          modelData.getReferenceNodes().put(baseComponentNode.getId(), childNode);
          modelData.addNode(childNode);
        }
        modelData.addEdge(node, childNode);
      }
    }
  }

  /**
   * Level ALL or a null name always passes, and STANDARD defers to the visibility manager; any
   * other level passes only the one matching configuration. For example, "runtimeClasspath" passes
   * under RUNTIME_CLASSPATH, while "implementation" fails under every specific level.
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
   * Builds the list literal placed in the task configuration. ALL and unrecognized level names
   * give "[]", STANDARD gives every name from GradleJavaConfigurations quoted and comma-joined
   * inside brackets, and a specific level gives a one-element list such as "['testCompileOnly']";
   * suits later filters the returned configurations again.
   */
  private static String toConfigurationFilter(VisibilityLevel visibility) {
    if (visibility == GradleUmlVisibilityManager.ALL) {
      return "[]";
    }
    if (visibility == GradleUmlVisibilityManager.STANDARD) {
      return GradleJavaConfigurations.asList().stream().map(s -> '\'' + s + '\'').collect(Collectors.joining(",", "[", "]"));
    }
    switch (visibility.getName()) {
      case "compileOnly":
      case "compileClasspath":
      case "runtimeClasspath":
      case "testCompileOnly":
      case "testCompileClasspath":
      case "testRuntimeClasspath":
        return "['" + visibility.getName() + "']";
      default:
        return "[]";
    }
  }

  @NotNull
  @Override
  public ModificationTracker getModificationTracker() {
    return myModificationTracker;
  }

  /**
   * Working graph for one rebuild, invisible to the diagram until updateModel copies its lists
   * into the model; its four maps provide the deduplication used by addNodesRecursively.
   */
  private static class ModelData implements DiagramDataView<GradleElement>{
    private final List<DiagramNode<GradleElement>> myNodes = new ArrayList<>();
    private final List<DiagramEdge<GradleElement>> myEdges = new ArrayList<>();
    private final Project                          myProject;
    private final GradleUmlNode                          myRoot;
    private final ConfigurationNode[]                    myConfigurations;
    private final Map<GradleArtifact, GradleUmlNode>   myArtifactNodes      = new HashMap<>();
    private final Map<String, GradleUmlNode>           myModuleNodes        = new HashMap<>();
    /**
     * Maps report ids to nodes created earlier in the walk, so that later ReferenceNodes can link
     * back to them.
     */
    private final Map<Long, GradleUmlNode>             myReferenceNodes     = new HashMap<>();
    private final Map<String, GradleUmlNode>           myUnresolvedNodes      = new HashMap<>();


    private ModelData(Project project, GradleUmlNode root, ConfigurationNode[] configurations) {
      myProject = project;
      myRoot = root;
      myConfigurations = configurations;
    }

    public GradleUmlNode getRoot() {
      return myRoot;
    }
    
    public ConfigurationNode[] getConfigurations() {
      return myConfigurations;
    }

    @NotNull
    public Map<GradleArtifact, GradleUmlNode> getArtifactNodes() {
      return myArtifactNodes;
    }

    @NotNull
    public Map<String, GradleUmlNode> getModuleNodes() {
      return myModuleNodes;
    }

    @NotNull
    public Map<Long, GradleUmlNode> getReferenceNodes() {
      return myReferenceNodes;
    }

    @NotNull
    public Map<String, GradleUmlNode> getUnresolvedNodes() {
      return myUnresolvedNodes;
    }

    @NotNull
    @Override
    public Project getProject() {
      return myProject;
    }

    @NotNull
    @Override
    public Collection<DiagramNode<GradleElement>> getNodes() {
      return myNodes;
    }

    @NotNull
    @Override
    public Collection<DiagramEdge<GradleElement>> getEdges() {
      return myEdges;
    }

    public void addNode(@NotNull GradleUmlNode node) {
      myNodes.add(node);
    }

    /**
     * Appends a new edge on every call with no duplicate check, so repeated dependencies produce
     * parallel edges.
     */
    public void addEdge(@NotNull GradleUmlNode node, @NotNull GradleUmlNode childNode) {
      myEdges.add(new GradleUmlEdge(node, childNode));
    }
  }

  @Override
  public void dispose() {
    myConnection.disconnect();
    myDisposed = true;
  }

  /**
   * Cancellations are expected whenever a newer refresh supersedes a running one, so only other
   * failures are logged as errors.
   */
  private static void logPromiseErrors(Throwable t) {
    if (!(t instanceof ProcessCanceledException) && !(t instanceof CancellationException)) {
      LOG.error("Unable to refresh Gradle diagram model async", t);
    }
  }
}
