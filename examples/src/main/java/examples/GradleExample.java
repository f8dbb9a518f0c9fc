/*
 * Runs as a command-line host for the Gradle extensions plug-in. main loads the plug-in, then
 * dispatches on the first argument to one of four jobs. Each job builds its own host objects
 * (Project, Module, run configuration or execution settings) and then calls the extensions read
 * from the three extension points. diagram drives one DiagramBuilder through a sequence of
 * visibility levels, selections and a re-import notice, printing the laid-out graph after each
 * change. profile and jfrCheck give run settings to profiler and task-manager extensions, and
 * remote asks execution-aware extensions about a Docker or SSH target.
 */
package examples;

import com.intellij.build.events.impl.StartEventImpl;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.VisibilityLevel;
import com.intellij.diagram.extras.custom.CommonDiagramExtras;
import com.intellij.docker.remote.run.target.configuration.DockerTargetEnvironmentConfiguration;
import com.intellij.execution.configurations.JavaParameters;
import com.intellij.execution.target.HostPort;
import com.intellij.execution.target.TargetEnvironmentConfiguration;
import com.intellij.ide.plugins.PluginLoader;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId;
import com.intellij.openapi.externalSystem.model.task.event.ExternalSystemBuildEvent;
import com.intellij.openapi.externalSystem.service.execution.ExternalSystemProcessHandler;
import com.intellij.openapi.externalSystem.service.execution.TargetEnvironmentConfigurationProvider;
import com.intellij.openapi.externalSystem.service.notification.ExternalSystemProgressNotificationManager;
import com.intellij.openapi.externalSystem.service.project.manage.ProjectDataImportListener;
import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.JavaSdk;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.profiler.ultimate.JavaProfilerConfigurationExtension;
import com.intellij.profiler.ultimate.async.AsyncProfilerConfigurationExtensionBase;
import com.intellij.profiler.ultimate.async.configurations.AsyncProfilerConfigurationStateBase;
import com.intellij.profiler.ultimate.jfr.JFRConfigurationExtensionBase;
import com.intellij.profiler.ultimate.jfr.configuration.JFRConfigurationState;
import com.jetbrains.plugins.remotesdk.target.ssh.target.SshTargetEnvironmentConfiguration;
import org.jetbrains.idea.gradle.ext.profiler.GradleRunConfigurationExtensionKt;
import org.jetbrains.plugins.gradle.service.execution.GradleExecutionAware;
import org.jetbrains.plugins.gradle.service.execution.GradleRunConfiguration;
import org.jetbrains.plugins.gradle.service.execution.GradleServerConfigurationProvider;
import org.jetbrains.plugins.gradle.service.execution.LocalGradleExecutionAware;
import org.jetbrains.plugins.gradle.service.task.GradleTaskManager;
import org.jetbrains.plugins.gradle.service.task.GradleTaskManagerExtension;
import org.jetbrains.plugins.gradle.settings.GradleExecutionSettings;
import org.jetbrains.plugins.gradle.util.GradleTaskData;
import org.jetbrains.plugins.gradle.util.GradleTasksKt;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.function.Consumer;

/**
 * Plays the host for the Gradle extensions plug-in: loads it and runs one job, named first.
 * <ul>
 *   <li>{@code diagram <report.json> <Gradle path of the module> [configuration] [node to select]}: the dependency
 *   diagram of the module, whose Gradle build resolves to the report (the build's root is the report's folder).</li>
 *   <li>{@code profile <tasks file> <task name>...}: a Gradle run of the named tasks, with the async profiler and with
 *   JFR; the tasks file lists the tasks the last import found, in the order the run starts them.</li>
 *   <li>{@code jfr-check <run properties>}: the init script that fails JFR runs on Java below 11.</li>
 *   <li>{@code docker [target name]}, {@code ssh <target name> [host of its credentials] [port the server reports]}:
 *   a Gradle run on that target.</li>
 * </ul>
 */
public class GradleExample {
  /**
   * Profiler extensions. profile treats any extension that is not an async-profiler extension as a
   * JFR extension and casts it to that type.
   */
  private static final ExtensionPointName<JavaProfilerConfigurationExtension<?>> PROFILERS =
    ExtensionPointName.create("com.intellij.profiler.javaProfilerConfigurationExtension");
  /**
   * Task-manager extensions. jfrCheck passes each of them the same settings object, then reads the
   * init scripts back from that object.
   */
  private static final ExtensionPointName<GradleTaskManagerExtension> TASK_MANAGERS =
    ExtensionPointName.create("org.jetbrains.plugins.gradle.taskManager");
  /**
   * remote asks these extensions whether a run is remote and which target provider, if any, claims
   * it.
   */
  private static final ExtensionPointName<GradleExecutionAware> EXECUTION_AWARE =
    ExtensionPointName.create("org.jetbrains.plugins.gradle.executionAware");

  /**
   * rest holds the arguments after the subcommand. Math.min keeps subList valid for an empty args
   * array, giving subList(0, 0). Jobs that need arguments index rest directly, so a missing
   * argument throws IndexOutOfBoundsException instead of printing the usage text.
   */
  public static void main(String[] args) throws Exception {
    // The plug-in is loaded before dispatch, so the extension points the jobs read already hold
    // its registrations.
    PluginLoader.load("org.jetbrains.idea.gradle.ext");
    List<String> rest = Arrays.asList(args).subList(Math.min(1, args.length), args.length);
    // An empty args array maps to "" and falls through to the usage branch.
    switch (args.length == 0 ? "" : args[0]) {
      case "diagram" -> diagram(args);
      case "profile" -> profile(new File(rest.get(0)), rest.subList(1, rest.size()));
      case "jfr-check" -> jfrCheck(new File(rest.get(0)));
      // The Docker target name defaults to "docker". The reported port is 0, so remote ends up
      // using whatever port the server binding itself gives.
      case "docker" -> remote(new DockerTargetEnvironmentConfiguration(rest.isEmpty() ? "docker" : rest.get(0)), 0);
      // The optional second argument becomes a supplier of the credentials host, or null when it
      // is absent. The optional third argument is parsed as the port the server reports,
      // defaulting to 0. For example, "ssh box h 5000" gives a supplier returning "h" and port
      // 5000.
      case "ssh" -> remote(new SshTargetEnvironmentConfiguration(rest.get(0), rest.size() < 2 ? null : () -> rest.get(1)),
                           rest.size() < 3 ? 0 : Integer.parseInt(rest.get(2)));
      default -> {
        System.err.println("usage: GradleExample diagram <report.json> <Gradle path of the module> [configuration] [node to select]"
                           + " | profile <tasks file> <task name>... | jfr-check <run properties> | docker [target name]"
                           + " | ssh <target name> [credentials host] [server port]");
        // Exit status 2 marks a usage error.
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
    // The report's folder is taken as the Gradle root, so the report has to sit in the root
    // project's directory.
    Path report = Path.of(args[1]).toAbsolutePath();
    String gradlePath = args[2];
    String rootProjectPath = FileUtil.toCanonicalPath(report.getParent().toString());
    Project project = new Project("gradle-sample");
    // The module name is the folder's name for the root path ":". For any other Gradle path it is
    // the text after the last colon, for example ":lib:core" gives "core".
    Module module = new Module(gradlePath.equals(":") ? report.getParent().getFileName().toString() : gradlePath.substring(gradlePath.lastIndexOf(':') + 1), project);
    // These two options record the module's root project and Gradle path, as an import would.
    module.setOption(ExternalSystemApiUtil.ROOT_PROJECT_PATH_KEY, rootProjectPath);
    module.setOption(ExternalSystemApiUtil.LINKED_PROJECT_ID_KEY, gradlePath);
    // The report is keyed by the same root path and Gradle path that were just set on the module.
    GradleTaskManager.setDependencyReport(rootProjectPath, gradlePath, report);

    DiagramProvider provider = DiagramProvider.findByID("GRADLE_DEPENDENCIES");
    // The element manager looks up the diagram root in a data context that answers only the keys
    // "project" and "module" and returns null for every other key.
    Object root = provider.getElementManager().findInDataContext(id -> id.equals("project") ? project : id.equals("module") ? module : null);
    DiagramDataModel model = provider.createDataModel(project, root, null, null);
    DiagramBuilder builder = new DiagramBuilder(project, model);
    // Each print follows an update, so the printed nodes and positions match the current level and
    // selection.
    builder.update(true, true);
    print("Dependency diagram of " + root + ", " + model.getVisibilityManager().getCurrentVisibilityLevel() + " configurations", builder);

    // The configuration defaults to compileClasspath. If no visibility level has that name, the
    // level stays unchanged and the second print repeats the first.
    String configuration = args.length > 3 ? args[3] : "compileClasspath";
    for (VisibilityLevel level : model.getVisibilityManager().getVisibilityLevels()) {
      if (level.getName().equals(configuration)) {
        model.getVisibilityManager().setCurrentVisibilityLevel(level);
      }
    }
    builder.update(true, true);
    print("Level " + model.getVisibilityManager().getCurrentVisibilityLevel(), builder);

    // The last node is the fallback selection when there is no fifth argument or no node has that
    // name. When several nodes share the name, the last match wins.
    List<DiagramNode> nodes = new ArrayList<>(builder.getNodeObjects());
    DiagramNode selected = nodes.get(nodes.size() - 1);
    for (DiagramNode node : nodes) {
      if (args.length > 4 && model.getNodeName(node).equals(args[4])) {
        selected = node;
      }
    }
    builder.setSelectedNodes(List.of(selected));
    // With one node selected and the path-to-root category enabled, the next update narrows the
    // graph to the paths from the root to that node.
    model.getNodeContentManager().setCategoryEnabled(CommonDiagramExtras.PATH_TO_ROOT, true);
    builder.update(true, true);
    print("Path to root of " + model.getNodeName(selected), builder);

    // The selection and the category are cleared first, so the re-import is seen against the
    // unfiltered diagram.
    builder.setSelectedNodes(List.of());
    model.getNodeContentManager().setCategoryEnabled(CommonDiagramExtras.PATH_TO_ROOT, false);
    System.out.println("Gradle re-import of " + rootProjectPath);
    // Announces on the project's message bus that an import of the root path finished, as the host
    // does after a Gradle re-import. The print that follows shows the level and modification count
    // after listeners have reacted.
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
      // The kind is the identifying element's class name with "Gradle" and "Element" removed, so a
      // class named GradleLibraryElement prints as "Library".
      String kind = node.getIdentifyingElement().getClass().getSimpleName().replace("Gradle", "").replace("Element", "");
      // Positions are read from the graph node that the builder maps to each diagram node, and
      // %4.0f rounds them to whole units.
      System.out.printf("  %-40s %-17s at x=%4.0f y=%4.0f%n", model.getNodeName(node), kind,
                        builder.getGraph().getX(graphNode), builder.getGraph().getY(graphNode));
    }
    for (DiagramEdge edge : builder.getEdgeObjects()) {
      System.out.println("  " + model.getNodeName(edge.getSource()) + " -> " + model.getNodeName(edge.getTarget()));
    }
  }

  /** Sets the project's known tasks as an import would, then runs the named tasks with each profiler. */
  static void profile(File tasksFile, List<String> taskNames) throws IOException {
    Project project = new Project("gradle-app");
    // The tasks file's folder serves as the project path, both for the known tasks and for every
    // run configuration.
    String projectPath = tasksFile.getAbsoluteFile().getParent();
    List<GradleTaskData> tasks = new ArrayList<>();
    // Each line that is neither blank nor starts with "#" gives one task. The first word is the
    // task name, and the words "test" and "jvm" anywhere on the line set the two flags. For
    // example, ":app:test jvm test" gives ":app:test" with both flags true. A blank line trims and
    // splits to [""], so it is skipped.
    for (String line : Files.readAllLines(tasksFile.toPath())) {
      List<String> words = Arrays.asList(line.trim().split("\\s+"));
      if (!words.get(0).isEmpty() && !words.get(0).startsWith("#")) {
        tasks.add(new GradleTaskData(words.get(0), words.contains("test"), words.contains("jvm")));
      }
    }
    // The tasks are registered for the project path before any run configuration is handed to an
    // extension.
    GradleTasksKt.setGradleTasks(project, projectPath, tasks);
    for (JavaProfilerConfigurationExtension<?> extension : PROFILERS.getExtensionList()) {
      // Each extension gets a fresh configuration, so user data written by one profiler cannot
      // show up in the other's output.
      GradleRunConfiguration configuration = new GradleRunConfiguration(project, "app " + String.join(" ", taskNames));
      configuration.getSettings().setExternalProjectPath(projectPath);
      configuration.getSettings().setTaskNames(taskNames);
      System.out.println(extension.getClass().getSimpleName() + ", run of " + taskNames + ": applicable "
                         + extension.isApplicableFor(configuration));
      JavaParameters params = new JavaParameters();
      Consumer<ExternalSystemProcessHandler> attach;
      // The async profiler gets fixed CPU-sampling settings. Attaching goes into a consumer
      // because it needs the process handler that is built further down.
      if (extension instanceof AsyncProfilerConfigurationExtensionBase async) {
        AsyncProfilerConfigurationStateBase settings = new AsyncProfilerConfigurationStateBase("CPU sampling", "event=cpu,interval=10ms");
        async.doUpdateJavaParameters(configuration, settings, params);
        attach = handler -> async.attachToProcess(settings, async.makeProfilerAgentParameters(configuration, settings), configuration, handler);
      }
      else {
        // The JFR agent parameters are built from params after doUpdateJavaParameters has filled
        // them.
        JFRConfigurationState settings = new JFRConfigurationState("Flight recording", "profile");
        JFRConfigurationExtensionBase jfr = (JFRConfigurationExtensionBase)extension;
        jfr.doUpdateJavaParameters(configuration, settings, params);
        attach = handler -> jfr.attachToProcess(settings, jfr.makeProfilerAgentParameters(configuration, settings, params), configuration, handler);
      }
      System.out.println("  VM parameters: " + params.getVMParametersList());
      // After the update, the configuration's user data holds either the fully qualified target
      // task or a flag saying no Java task data was known. A null target without the flag means
      // tasks were known but none matched.
      String target = configuration.getUserData(GradleRunConfigurationExtensionKt.getTargetTaskFqnKey());
      boolean noTaskData = Boolean.TRUE.equals(configuration.getUserData(GradleRunConfigurationExtensionKt.getNoJavaTaskDataInfo()));
      System.out.println("  target task: " + (target != null ? target : noTaskData ? "none known (no task data)" : "none matches"));

      // The handler reports the same task id that the start events carry below. The order is:
      // attach, then one start event per known task in file order, then termination with exit code
      // 0.
      ExternalSystemTaskId taskId = new ExternalSystemTaskId();
      ExternalSystemProcessHandler handler = new ExternalSystemProcessHandler(() -> taskId);
      attach.accept(handler);
      for (GradleTaskData task : tasks) {
        System.out.println("  Gradle starts " + task.getFqnTaskName());
        ExternalSystemProgressNotificationManager.getInstance()
          .onStatusChange(new ExternalSystemBuildEvent(taskId, new StartEventImpl(task.getFqnTaskName(), System.currentTimeMillis())));
      }
      handler.notifyProcessTerminated(0);
      System.out.println("  run ended");
    }
  }

  /** Gives a Gradle run's settings to each task manager extension, with and without the Flight Recorder options. */
  static void jfrCheck(File runFile) throws IOException {
    // Keys starting with "jdk." hold "<home> <version>". The key "jvmParameters" holds the run's
    // JVM options, and "tasks" holds the space-separated task names.
    Properties run = new Properties();
    try (FileReader reader = new FileReader(runFile)) {
      run.load(reader);
    }
    // Sorted keys fix the order in which JDKs are added. A split limit of 2 keeps any spaces
    // inside the version, but a value with no space throws on homeAndVersion[1].
    for (String key : new TreeSet<>(run.stringPropertyNames())) {
      if (key.startsWith("jdk.")) {
        String[] homeAndVersion = run.getProperty(key).split("\\s+", 2);
        ProjectJdkTable.getInstance().addJdk(new Sdk(JavaSdk.getInstance(), homeAndVersion[0], homeAndVersion[1]));
      }
    }
    String jvmParameters = run.getProperty("jvmParameters");
    // Removes each -XX:+FlightRecorder… and -XX:StartFlightRecording… option, including its
    // suffix. For example, "-Xmx1g -XX:StartFlightRecording=duration=30s" becomes "-Xmx1g". trim
    // only clears the ends of the string.
    String withoutRecorder = jvmParameters.replaceAll("-XX:(\\+FlightRecorder|StartFlightRecording)\\S*", "").trim();
    // The run is checked twice, with the original options and with the recorder options removed.
    // Each pass gets fresh settings, so the init scripts of the two passes stay separate.
    for (String parameters : List.of(jvmParameters, withoutRecorder)) {
      GradleExecutionSettings settings = new GradleExecutionSettings();
      settings.setJvmParameters(parameters);
      settings.setTasks(List.of(run.getProperty("tasks").split("\\s+")));
      for (GradleTaskManagerExtension extension : TASK_MANAGERS.getExtensionList()) {
        // Each extension gets the properties file's folder as the project path and a new task id.
        extension.configureTasks(runFile.getAbsoluteFile().getParent(), new ExternalSystemTaskId(), settings, null);
      }
      System.out.println("JVM parameters: " + parameters + ", tasks: " + settings.getTasks());
      if (settings.getInitScripts().isEmpty()) {
        System.out.println("no init script");
      }
      settings.getInitScripts().forEach((name, text) -> System.out.println("init script " + name + ":\n" + text));
    }
  }

  /** Asks each execution-aware extension about a Gradle run on the target, and the addresses of its Gradle server. */
  static void remote(TargetEnvironmentConfiguration target, int reportedPort) {
    Project project = new Project("gradle-app");
    // The project path is the current working directory.
    String projectPath = new File("").getAbsolutePath();
    // The target is registered for this project and path before the run configuration is built.
    LocalGradleExecutionAware.setTargetEnvironment(project, projectPath, target);
    GradleRunConfiguration configuration = new GradleRunConfiguration(project, "app build");
    configuration.getSettings().setExternalProjectPath(projectPath);
    System.out.println("Target " + target.getClass().getSimpleName() + " '" + target.getDisplayName() + "'");
    for (GradleExecutionAware aware : EXECUTION_AWARE.getExtensionList()) {
      // A null provider means this extension does not take the run over.
      TargetEnvironmentConfigurationProvider provider = aware.getEnvironmentConfigurationProvider(configuration, project);
      System.out.println(aware.getClass().getSimpleName() + ": remote run " + aware.isRemoteRun(configuration, project)
                         + (provider == null ? ", leaves the run alone" : ", claims the run"));
      // Only Gradle server providers are asked for the two addresses.
      if (provider instanceof GradleServerConfigurationProvider server) {
        try {
          HostPort binding = server.getServerBindingAddress(provider.getEnvironmentConfiguration());
          // The server's own port wins unless it is 0, in which case the command-line port becomes
          // the reported one. For example, binding 0 with argument 5000 gives 5000, while binding
          // 6000 keeps 6000.
          HostPort reported = new HostPort(binding.getHost(), binding.getPort() != 0 ? binding.getPort() : reportedPort);
          System.out.println("  Gradle server binds to host '" + binding.getHost() + "', port " + binding.getPort()
                             + "; it reports port " + reported.getPort());
          HostPort client = server.getClientCommunicationAddress(provider.getEnvironmentConfiguration(), reported);
          System.out.println("  the IDE connects to host '" + client.getHost() + "', port " + client.getPort());
        }
        catch (IllegalStateException e) {
          System.out.println("  fails: " + e.getMessage());
        }
      }
    }
  }
}
