/*
 * Builds a dependency diagram for one Gradle module by running a Gradle dependency report task,
 * reading its JSON output into DependencyScopeNode trees and turning those into diagram nodes and
 * edges. A refresh either rebuilds from the configurations cached by the last run or goes through
 * refreshDataModelAsync, collectGradleDependencies and doCollectDependencies, then buildModel,
 * then updateModel on the EDT, and finally updatePresentation. myNodes, myEdges and
 * myConfigurations are replaced as a whole on each update. myLastStartedProgress, guarded by
 * myProgressGuard, lets a newer Gradle run cancel an older one. Project data import events on the
 * message bus schedule a fresh asynchronous refresh.
 */
package org.jetbrains.idea.gradle.ext.uml;

import com.google.gson.GsonBuilder;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramDataView;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramNodeContentManager;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.VisibilityLevel;
import com.intellij.diagram.extras.custom.CommonDiagramExtras;
import com.intellij.diagram.util.DiagramAlgorithmsService;
import com.intellij.diagram.util.DiagramSelectionService;
import com.intellij.gradle.toolingExtension.impl.model.dependencyGraphModel.GradleDependencyNodeDeserializer;
import com.intellij.gradle.toolingExtension.impl.model.dependencyGraphModel.GradleDependencyReportTask;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.externalSystem.model.project.dependencies.ArtifactDependencyNode;
import com.intellij.openapi.externalSystem.model.project.dependencies.DependencyNode;
import com.intellij.openapi.externalSystem.model.project.dependencies.DependencyScopeNode;
import com.intellij.openapi.externalSystem.model.project.dependencies.FileCollectionDependencyNode;
import com.intellij.openapi.externalSystem.model.project.dependencies.ProjectDependencyNode;
import com.intellij.openapi.externalSystem.model.project.dependencies.ReferenceNode;
import com.intellij.openapi.externalSystem.model.project.dependencies.UnknownDependencyNode;
import com.intellij.openapi.externalSystem.service.execution.ProgressExecutionMode;
import com.intellij.openapi.externalSystem.service.project.manage.ProjectDataImportListener;
import com.intellij.openapi.externalSystem.task.TaskCallback;
import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.messages.MessageBusConnection;

import java.io.File;
import java.lang.invoke.MethodHandle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;
import org.jetbrains.idea.gradle.ext.GradleExtBundle;
import org.jetbrains.plugins.gradle.service.task.GradleTaskManager;

public final class GradleUmlDataModel extends DiagramDataModel<GradleElement> {
  private static final Logger LOG = Logger.getInstance(GradleUmlDataModel.class);

  /**
   * Root module of the diagram; when null, refreshDataModel returns at once and
   * refreshDataModelAsync resolves without doing anything, so the model stays empty.
   */
  private final @Nullable GradleRootElement myElement;
  /**
   * These are the same list objects handed out by getNodes and getEdges; updateModel refills them
   * in place, while addElement appends single nodes.
   */
  private final List<DiagramNode<GradleElement>> myNodes = new ArrayList<>();
  private final List<DiagramEdge<GradleElement>> myEdges = new ArrayList<>();
  /**
   * Report from the last successful Gradle run; null until the first asynchronous refresh
   * completes, which sends the first refreshDataModel down the asynchronous path.
   */
  private DependencyScopeNode[] myConfigurations;
  /**
   * Visibility level the cached configurations were fetched with; written on the EDT together with
   * updateModel so the cache check in refreshDataModel compares a matching pair.
   */
  private VisibilityLevel myConfigurationsVisibility;
  private final SimpleModificationTracker myModificationTracker = new SimpleModificationTracker();

  /**
   * Kept so dispose can disconnect it and stop import events from scheduling refreshes.
   */
  private final MessageBusConnection myConnection;

  /**
   * Set by dispose and checked by updatePresentation, because a refresh promise can complete after
   * the model is gone.
   */
  private boolean myDisposed = false;

  /**
   * Indicator of the Gradle run currently registered; it is read and written only inside
   * synchronized blocks on myProgressGuard.
   */
  private ProgressIndicator myLastStartedProgress;
  private final Object myProgressGuard = new Object();

  public GradleUmlDataModel(@NotNull Project project, @Nullable GradleRootElement element, @NotNull DiagramProvider<GradleElement> provider) {
    super(project, provider);
    myElement = element;
    myConnection = getProject().getMessageBus().connect();
    // The default handler must be set before subscribing: the topic below is subscribed without a
    // handler of its own, so every message on it reaches handleGradleModelImport.
    myConnection.setDefaultHandler(this::handleGradleModelImport);
    myConnection.subscribe(ProjectDataImportListener.TOPIC);
  }

  public @NotNull Collection<? extends DiagramNode<GradleElement>> getNodes() {
    return myNodes;
  }

  public @NotNull Collection<? extends DiagramEdge<GradleElement>> getEdges() {
    return myEdges;
  }

  @Override
  public @NotNull String getNodeName(final @NotNull DiagramNode<GradleElement> n) {
    return n.getIdentifyingElement().getName();
  }

  @Override
  public @Nullable DiagramNode<GradleElement> addElement(final GradleElement element) {
    if (element != null) {
      GradleUmlNode node = new GradleUmlNode(element, getProvider());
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
    // Configurations are cached from the last Gradle run, so a plain refresh rebuilds from them
    // without rerunning Gradle; the first refresh, and one at another level than the run's, goes async.
    if (myConfigurations != null && myConfigurationsVisibility == getVisibilityManager().getCurrentVisibilityLevel()) {
      // Rebuilding from the cache still applies the current path-to-root and selection options, so
      // changing those options redraws the diagram without running Gradle again.
      ModelData modelData = buildModel(myElement, myConfigurations, getViewOptions());
      updateModel(modelData);
    }
    else {
      scheduleDelayedRefresh();
    }
  }

  /**
   * Coalesces bursts of requests: while one refresh is queued on the EDT, further calls return at
   * once. It is volatile so the reset made inside the EDT lambda is seen by callers on any thread.
   */
  private volatile boolean myDelayedRefreshScheduled = false;
  private void scheduleDelayedRefresh() {
    if (myDelayedRefreshScheduled) return;
    myDelayedRefreshScheduled = true;
    ApplicationManager.getApplication().invokeLater(() -> {
      // IN_BACKGROUND_ASYNC makes collectGradleDependencies pass a null PerformInBackgroundOption.
      // On success the presentation is updated once indexing allows it, and errors other than
      // cancellation are logged.
      refreshDataModelAsync(null, BackgroundExecutionMode.IN_BACKGROUND_ASYNC)
        .onSuccess((o) -> DumbService.getInstance(getProject()).smartInvokeLater(() -> updatePresentation()))
        .onError(GradleUmlDataModel::logPromiseErrors);
      // The flag is cleared as soon as the run has been started, not when it finishes, so a later
      // event can queue another run; doCollectDependencies then cancels the earlier one.
      myDelayedRefreshScheduled = false;
    });
  }

  /**
   * The event method and parameters are ignored; any message on the import topic only schedules a
   * refresh.
   */
  private void handleGradleModelImport(MethodHandle event, Object... params) {
    scheduleDelayedRefresh();
  }

  /**
   * Called directly from refreshDataModel and, in the asynchronous path, inside invokeAndWait. The
   * cached configurations are swapped in together with the node and edge lists.
   */
  private void updateModel(ModelData modelData) {
    myConfigurations = modelData.getConfigurations();
    myNodes.clear();
    myEdges.clear();
    myNodes.addAll(modelData.getNodes());
    myEdges.addAll(modelData.getEdges());
  }

  @Override
  public @NotNull CompletableFuture<Void> refreshDataModelAsync(@Nullable ProgressIndicator progressIndicator) {
    // The public entry uses START_IN_FOREGROUND_ASYNC, which maps to
    // PerformInBackgroundOption.DEAF whenever no indicator is passed.
    return Promises.asCompletableFuture(refreshDataModelAsync(progressIndicator, BackgroundExecutionMode.START_IN_FOREGROUND_ASYNC));
  }

  private Promise<?> refreshDataModelAsync(@Nullable ProgressIndicator progressIndicator, BackgroundExecutionMode backgroundExecutionMode) {
    GradleRootElement rootElement = myElement;
    if (rootElement == null) return Promises.resolvedPromise();
    com.intellij.openapi.module.Module module = rootElement.getModule();
    String projectPath = ExternalSystemApiUtil.getExternalRootProjectPath(module);
    // A module with no external root project path cannot run Gradle, so the promise resolves and
    // the current model is kept.
    if (projectPath == null) return Promises.resolvedPromise();
    // The options are captured once so that the Gradle configuration filter and the later model
    // build use the same visibility level and selection.
    ViewOptions viewOptions = ReadAction.compute(() -> getViewOptions());

    return collectGradleDependencies(rootElement, viewOptions.getVisibility(), projectPath, progressIndicator, backgroundExecutionMode)
      .then(configurations -> {
        ModelData modelData = buildModel(rootElement, configurations, viewOptions);
        // Both writes happen on the EDT, the thread refreshDataModel reads them on, and they
        // happen together so the cached visibility always describes the configurations just
        // stored.
        ApplicationManager.getApplication().invokeAndWait(() -> {
          myConfigurationsVisibility = viewOptions.getVisibility();
          updateModel(modelData);
        });
        // The promise carries no value; callers only wait for completion or failure.
        return null;
      });
  }

  @NotNull
  private ViewOptions getViewOptions() {
    // The four values are the current level, whether the PATH_TO_ROOT category is on, whether the
    // builder is in selection mode, and the selected nodes. requireNonNull throws if there is no
    // content manager.
    return new ViewOptions(
      getVisibilityManager().getCurrentVisibilityLevel(),
      Objects.requireNonNull(getNodeContentManager()).isCategoryEnabled(CommonDiagramExtras.PATH_TO_ROOT),
      CommonDiagramExtras.isSelectionMode(getBuilder()),
      DiagramSelectionService.getInstance().getSelectedNodes(getBuilder())
    );
  }

  private AsyncPromise<DependencyScopeNode[]> collectGradleDependencies(@NotNull GradleRootElement rootElement,
                                                                        @NotNull VisibilityLevel visibilityLevel,
                                                                        @NotNull String projectPath,
                                                                        @Nullable ProgressIndicator progressIndicator,
                                                                        BackgroundExecutionMode backgroundExecutionMode) {
    // Completed by doCollectDependencies, either before this method returns (when an indicator is
    // given) or later from the queued background task.
    final AsyncPromise<DependencyScopeNode[]> result = new AsyncPromise<>();
    File outputFile = null;
    try {
      // Temp file for the JSON report. Every finishing path deletes it explicitly: the parse
      // finally block, the failure callback, the give-way branch and the catch block below.
      outputFile = FileUtil.createTempFile("dependencies", ".json", true);
      File finalOutputFile = outputFile;
      final @Nls String executionName = GradleExtBundle.message("gradle.uml.building.progress", getProvider().getPresentableName());
      if (progressIndicator != null) {
        // execute synchronous
        doCollectDependencies(outputFile, visibilityLevel, progressIndicator, rootElement, projectPath, executionName, result);
      }
      else {
        // execute asynchronous with progress if required
        PerformInBackgroundOption processMode =
          (backgroundExecutionMode == BackgroundExecutionMode.IN_BACKGROUND_ASYNC) ? null : PerformInBackgroundOption.DEAF;
        // The true argument makes the task cancellable, and its indicator then takes part in the
        // cancel-previous logic.
        new Task.Backgroundable(getProject(), executionName, true, processMode) {
          @Override
          public void run(@NotNull ProgressIndicator progressIndicator) {
            doCollectDependencies(finalOutputFile, visibilityLevel, progressIndicator, rootElement, projectPath, executionName, result);
          }
        }.queue();
      }
    }
    catch (CancellationException ce) {
      // Cancellation fails the promise without an error log, matching logPromiseErrors, which also
      // skips CancellationException.
      result.setError(ce);
    }
    catch (Exception e) {
      // No callback will run after an exception here, so the file is removed in this block.
      result.setError(e);
      LOG.error(e);
      if (outputFile != null) {
        FileUtil.delete(outputFile);
      }
    }
    return result;
  }

  private void doCollectDependencies(@NotNull File outputFile,
                                     @NotNull VisibilityLevel visibilityLevel,
                                     @NotNull ProgressIndicator progressIndicator,
                                     @NotNull GradleRootElement rootElement,
                                     @NotNull String projectPath,
                                     @NotNull @Nls String executionName,
                                     AsyncPromise<DependencyScopeNode[]> result) {
    // For the level named compileClasspath and a temp file /tmp/dependencies1.json this yields
    // `outputFile = project.file("/tmp/dependencies1.json")` and then `configurations =
    // ['compileClasspath']` on separate lines.
    String configurationFilter = toConfigurationFilter(visibilityLevel);
    String taskConfiguration = "outputFile = project.file(\"" + FileUtil.toCanonicalPath(outputFile.getAbsolutePath()) + "\")\n" +
                               "configurations = " + configurationFilter + "\n";

    // cancel previous run
    synchronized (myProgressGuard) {
      if (myLastStartedProgress != null) {
        // Cancelling the older run's indicator makes its checkCanceled calls in onSuccess throw,
        // so that run fails its promise instead of delivering configurations.
        myLastStartedProgress.cancel();
        myLastStartedProgress = null;
      }
    }
    // try to execute gradle
    synchronized (myProgressGuard) {
      // If another run registered its indicator in the meantime, this call gives way to it without
      // running Gradle: its promise is cancelled and its report file deleted.
      if (myLastStartedProgress != null) {
        // The lock is released between the two blocks, so another thread may register its
        // indicator first; this call then gives way.
        result.setError(new CancellationException());
        FileUtil.delete(outputFile);
        return;
      }
      // Registered before Gradle starts so that a later call can cancel this run.
      myLastStartedProgress = progressIndicator;
    }
    try {
      // Runs the report task for the module's Gradle path with the script text above; the callback
      // fills the promise and deletes the report file.
      GradleTaskManager.runCustomTask(rootElement.getProject(),
                                      executionName,
                            GradleDependencyReportTask.class, projectPath, rootElement.getGradlePath(), taskConfiguration,
                            ProgressExecutionMode.NO_PROGRESS_SYNC, new TaskCallback() {
          @Override
          public void onSuccess() {
            try {
              // Checked both before and after parsing, so a run cancelled while Gradle ran or
              // while the JSON was parsed never sets a result.
              progressIndicator.checkCanceled();
              String json = FileUtil.loadFile(outputFile);
              GsonBuilder gsonBuilder = new GsonBuilder();
              // Registers the deserializer for DependencyNode values in the report;
              // addNodesRecursively later tells the node kinds apart with instanceof.
              gsonBuilder.registerTypeAdapter(DependencyNode.class, new GradleDependencyNodeDeserializer());
              DependencyScopeNode[] configurationNodes = gsonBuilder.create().fromJson(json, DependencyScopeNode[].class);
              progressIndicator.checkCanceled();
              // Gson returns null for empty input; an empty array keeps buildModel's loop valid
              // and yields a diagram with only the root.
              result.setResult(configurationNodes != null ? configurationNodes : new DependencyScopeNode[0]);
            }
            catch (Exception e) {
              result.setError(e);
            }
            finally {
              FileUtil.delete(outputFile);
            }
          }

          @Override
          public void onFailure() {
            // The promise fails, so no model update or presentation refresh follows.
            LOG.debug("Gradle task execution failed, diagram will not be opened");
            // The promise fails, and the file is deleted here because no parse step will run.
            result.setError(new RuntimeException("Gradle Run Failure"));
            FileUtil.delete(outputFile);
          }
        });
    }
    finally {
      // clear status
      synchronized (myProgressGuard) {
        // The field is cleared only if it still holds this run's indicator; a newer run registered
        // meanwhile keeps its own.
        if (myLastStartedProgress == progressIndicator) {
          myLastStartedProgress = null;
        }
      }
    }
  }

  private ModelData buildModel(@NotNull GradleRootElement element, DependencyScopeNode @NotNull [] configurations, @NotNull ViewOptions viewOptions) {
    // The root node is added first and stored under its Gradle path, so a project dependency that
    // points back at the root gets an edge to it rather than a second node.
    ModelData modelData = new ModelData(getProject(), new GradleUmlNode(element, getProvider()), configurations);
    modelData.addNode(modelData.getRoot());
    modelData.getModuleNodes().put(element.getGradlePath(), modelData.getRoot());
    for (DependencyScopeNode configuration : configurations) {
      // Only configurations matching the level are walked; all of them feed one shared ModelData,
      // so a dependency present in several configurations still maps to one node.
      if (suits(configuration.getScope(), viewOptions.getVisibility())) {
        addNodesRecursively(modelData, modelData.getRoot(), configuration.getDependencies());
      }
    }
    // filter after build - remove unused nodes before calculating result
    if (viewOptions.isPathToRoot()) {
      // When path-to-root is on but nothing is selected, the full graph is kept.
      if (!viewOptions.getSelectedNodes().isEmpty()) {
        // remove all nodes except selected and paths from root node to any selected
        removeAllExceptPathsFromRootToNodes(modelData, viewOptions.getSelectedNodes());
      }
    }
    else if (viewOptions.isSelectionMode()) {
      // remove all nodes not needed to selected nodes
      DiagramAlgorithmsService.getInstance().removeNonSelectedDependencies(modelData, viewOptions.getSelectedNodes());
    }
    return modelData;
  }

  private void updatePresentation() {
    // The promise that calls this can complete after the project or this model is disposed; then
    // nothing is redrawn.
    if (getProject().isDisposed() || myDisposed) return;
    // Bumping the tracker marks the data as changed for anything keyed on getModificationTracker
    // before the builder reloads and relayouts.
    myModificationTracker.incModificationCount();
    DiagramBuilder builder = getBuilder();
    builder.queryUpdate().withDataReload().withPresentationUpdate().withRelayout().run();
  }

  private enum BackgroundExecutionMode {
    IN_BACKGROUND_ASYNC,
    START_IN_FOREGROUND_ASYNC
  }

  private static void removeAllExceptPathsFromRootToNodes(@NotNull ModelData modelData, @NotNull Collection<DiagramNode> nodes) {
    // Edges on some path from the root to one of the given nodes; pathNodes are the nodes those
    // edges touch.
    Set<DiagramEdge<GradleElement>> pathEdges = DiagramAlgorithmsService.getInstance().getPathsFromRoot(modelData.getRoot(), nodes, modelData);
    Set<DiagramNode<GradleElement>> pathNodes = DiagramAlgorithmsService.getInstance().collectNodes(pathEdges);
    // The loops iterate over array copies because they remove from the same lists. The root is
    // kept even when no path edge touches it.
    for (DiagramNode<?> node : modelData.getNodes().toArray(new DiagramNode[0])) {
      if (!pathNodes.contains(node) && node != modelData.getRoot()) {
        modelData.getNodes().remove(node);
      }
    }
    for (DiagramEdge<?> edge : modelData.getEdges().toArray(new DiagramEdge[0])) {
      if (!pathEdges.contains(edge)) {
        modelData.getEdges().remove(edge);
      }
    }
  }

  // tools, to much dependencies fabric --->

  private void addNodesRecursively(@NotNull ModelData modelData, @NotNull GradleUmlNode node, @NotNull Collection<DependencyNode> dependencies) {
    // Project, artifact and unresolved nodes are each deduplicated through their own map, and
    // every new node is also registered in the reference map under its report id. A ReferenceNode
    // can resolve only to a node registered earlier in the walk.
    for (DependencyNode child : dependencies) {
      if (child instanceof ProjectDependencyNode) {
        ProjectDependencyNode projectComponentNode = (ProjectDependencyNode)child;
        String gradlePath = projectComponentNode.getProjectPath();
        // Dedup by Gradle path ensures each module appears once and recursion stops on cycles
        // between modules, since the map entry is made before recursing.
        GradleUmlNode childNode = modelData.getModuleNodes().get(gradlePath);
        if (childNode == null) {
          GradleElement childElement = new GradleProjectDependencyElement(getProject(), gradlePath);
          childNode = new GradleUmlNode(childElement, getProvider());
          modelData.addNode(childNode);
          modelData.getModuleNodes().put(gradlePath, childNode);
          modelData.getReferenceNodes().put(projectComponentNode.getId(), childNode);
          addNodesRecursively(modelData, childNode, projectComponentNode.getDependencies());
        }
        // The edge is added whether the node is new or reused, so a shared dependency gets one
        // node with several incoming edges.
        modelData.addEdge(node, childNode);
      }
      else if (child instanceof ArtifactDependencyNode) {
        ArtifactDependencyNode artifactComponentNode = (ArtifactDependencyNode)child;
        // Keyed by a GradleArtifact built from group, module and version; the map entry is made
        // before recursing, which also stops the walk on cycles.
        GradleArtifact artifact = new GradleArtifact(artifactComponentNode.getGroup(), artifactComponentNode.getModule(), artifactComponentNode.getVersion());
        GradleUmlNode childNode = modelData.getArtifactNodes().get(artifact);
        if (childNode == null) {
          GradleElement childElement = new GradleLibraryDependencyElement(getProject(), artifact);
          childNode = new GradleUmlNode(childElement, getProvider());
          modelData.getArtifactNodes().put(artifact, childNode);
          modelData.getReferenceNodes().put(artifactComponentNode.getId(), childNode);
          modelData.addNode(childNode);
          addNodesRecursively(modelData, childNode, artifactComponentNode.getDependencies());
        }
        modelData.addEdge(node, childNode);
      }
      else if (child instanceof FileCollectionDependencyNode) {
        // File collection nodes are not looked up in any map: each occurrence creates a new node
        // and overwrites its id's entry in the reference map.
        GradleElement childElement = new GradleFileDependencyElement(
          getProject(),
          String.valueOf(((FileCollectionDependencyNode)child).getId()),
          ((FileCollectionDependencyNode)child).getDisplayName(),
          ((FileCollectionDependencyNode)child).getPath()
        );
        GradleUmlNode childNode = new GradleUmlNode(childElement, getProvider());
        modelData.getReferenceNodes().put(((FileCollectionDependencyNode)child).getId(), childNode);
        modelData.addNode(childNode);
        modelData.addEdge(node, childNode);
      }
      else if (child instanceof ReferenceNode) {
        ReferenceNode referenceNode = (ReferenceNode)child;
        // Resolves a repeated dependency the report wrote only by id to the node made when that id
        // first appeared.
        GradleUmlNode childNode = modelData.getReferenceNodes().get(referenceNode.getId());
        if (childNode != null) {
          modelData.addEdge(node, childNode);
        }
        else {
          // An id with no registered node gets no edge; the walk goes on with the next child.
          LOG.debug("Unable to find reference from Gradle dependency report", referenceNode.getId());
        }
      }
      else if (child instanceof UnknownDependencyNode) {
        UnknownDependencyNode unknownDependencyNode = (UnknownDependencyNode)child;
        String coordinates = unknownDependencyNode.getDisplayName();
        // Unresolved dependencies are keyed by display name, so identical coordinates from
        // different parents share one node; their children are not walked.
        GradleUmlNode childNode = modelData.getUnresolvedNodes().get(coordinates);
        if (childNode == null) {
          GradleElement childElement = new GradleUnresolvedElement(getProject(), coordinates);
          childNode = new GradleUmlNode(childElement, getProvider());
          modelData.getUnresolvedNodes().put(coordinates, childNode);
          modelData.getReferenceNodes().put(unknownDependencyNode.getId(), childNode);
          modelData.addNode(childNode);
        }
        modelData.addEdge(node, childNode);
      }
    }
  }

  /**
   * Scratch model filled by buildModel and passed as a DiagramDataView to the
   * DiagramAlgorithmsService filters; updateModel then copies its nodes, edges and configurations
   * into the outer model.
   */
  private static final class ModelData implements DiagramDataView<GradleElement> {
    private final List<DiagramNode<GradleElement>> myNodes = new ArrayList<>();
    private final List<DiagramEdge<GradleElement>> myEdges = new ArrayList<>();
    private final Project myProject;
    private final GradleUmlNode myRoot;
    private final DependencyScopeNode[] myConfigurations;
    /**
     * Lookup maps used only while the graph is built: artifacts by coordinates, modules by Gradle
     * path, any node by report id, and unresolved entries by display name.
     */
    private final Map<GradleArtifact, GradleUmlNode> myArtifactNodes = new HashMap<>();
    private final Map<String, GradleUmlNode> myModuleNodes = new HashMap<>();
    private final Map<Long, GradleUmlNode> myReferenceNodes = new HashMap<>();
    private final Map<String, GradleUmlNode> myUnresolvedNodes = new HashMap<>();

    private ModelData(Project project, GradleUmlNode root, DependencyScopeNode[] configurations) {
      myProject = project;
      myRoot = root;
      myConfigurations = configurations;
    }

    public GradleUmlNode getRoot() {
      return myRoot;
    }

    public DependencyScopeNode[] getConfigurations() {
      return myConfigurations;
    }

    public @NotNull Map<GradleArtifact, GradleUmlNode> getArtifactNodes() {
      return myArtifactNodes;
    }

    public @NotNull Map<String, GradleUmlNode> getModuleNodes() {
      return myModuleNodes;
    }

    public @NotNull Map<Long, GradleUmlNode> getReferenceNodes() {
      return myReferenceNodes;
    }

    public @NotNull Map<String, GradleUmlNode> getUnresolvedNodes() {
      return myUnresolvedNodes;
    }

    @Override
    public @NotNull Project getProject() {
      return myProject;
    }

    @Override
    public @NotNull Collection<DiagramNode<GradleElement>> getNodes() {
      return myNodes;
    }

    @Override
    public @NotNull Collection<DiagramEdge<GradleElement>> getEdges() {
      return myEdges;
    }

    public void addNode(@NotNull GradleUmlNode node) {
      myNodes.add(node);
    }

    public void addEdge(@NotNull GradleUmlNode node, @NotNull GradleUmlNode childNode) {
      myEdges.add(new GradleUmlEdge(node, childNode));
    }
  }

  // <--- tool, to much dependencies fabric

  // tools, extract options --->

  private static final class ViewOptions {
    /**
     * Immutable snapshot of the view state, taken once per refresh so the Gradle filter and the
     * model filters agree.
     */
    public final VisibilityLevel myVisibility;
    public final boolean myPathToRoot;
    public final boolean mySelectionMode;
    public final List<DiagramNode> mySelectedNodes;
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

  private static boolean suits(@Nullable String configurationName, VisibilityLevel visibility) {
    // A configuration with no name is always shown. Under STANDARD, membership is decided by
    // GradleUmlVisibilityManager.isStandardConfiguration.
    if (visibility == GradleUmlVisibilityManager.ALL || configurationName == null) return true;
    if (visibility == GradleUmlVisibilityManager.STANDARD) return GradleUmlVisibilityManager.isStandardConfiguration(configurationName);
    // Any other level shows one configuration: for example, testRuntimeClasspath passes only at
    // TEST_RUNTIME_CLASSPATH, and a custom name such as integrationTest never passes.
    return switch (configurationName) {
      case "compileOnly" -> visibility == GradleUmlVisibilityManager.COMPILE_ONLY;
      case "compileClasspath" -> visibility == GradleUmlVisibilityManager.COMPILE_CLASSPATH;
      case "runtimeClasspath" -> visibility == GradleUmlVisibilityManager.RUNTIME_CLASSPATH;
      case "testCompileOnly" -> visibility == GradleUmlVisibilityManager.TEST_COMPILE_ONLY;
      case "testCompileClasspath" -> visibility == GradleUmlVisibilityManager.TEST_COMPILE_CLASSPATH;
      case "testRuntimeClasspath" -> visibility == GradleUmlVisibilityManager.TEST_RUNTIME_CLASSPATH;
      default -> false;
    };
  }

  private static String toConfigurationFilter(VisibilityLevel visibility) {
    // The result is inserted as a literal into the task script as the configurations value.
    if (visibility == GradleUmlVisibilityManager.ALL) return "[]";
    // STANDARD joins the quoted names from GradleJavaConfigurations, so two names x and y would
    // give "['x','y']".
    if (visibility == GradleUmlVisibilityManager.STANDARD) return GradleJavaConfigurations.asList().stream()
                                                                                          .map(name -> "'" + name + "'")
                                                                                          .collect(Collectors.joining(",", "[", "]"));
    // A level named runtimeClasspath gives "['runtimeClasspath']"; a name outside the six listed
    // gives "[]", the same text as ALL.
    return switch (visibility.getName()) {
      case "compileOnly", "compileClasspath", "runtimeClasspath", "testCompileOnly", "testCompileClasspath", "testRuntimeClasspath" ->
        "['" + visibility.getName() + "']";
      default -> "[]";
    };
  }

  // <--- tools, extract options

  @Contract(pure = true)
  public @NotNull GradleUmlVisibilityManager getGradleVisibilityManager() {
    // The cast throws ClassCastException if the provider's visibility manager is not a
    // GradleUmlVisibilityManager.
    return (GradleUmlVisibilityManager)super.getVisibilityManager();
  }

  @Override
  public @NotNull ModificationTracker getModificationTracker() {
    return myModificationTracker;
  }

  @Override
  public void dispose() {
    // Disconnecting stops further import events from queuing refreshes; myDisposed then stops
    // presentation updates from refreshes still in flight.
    myConnection.disconnect();
    myDisposed = true;
  }

  private static void logPromiseErrors(Throwable error) {
    // Cancellation is expected whenever a newer Gradle run supersedes an older one, so only other
    // errors are logged.
    if (!(error instanceof CancellationException)) LOG.error("Unable to refresh Gradle diagram model async", error);
  }
}
