/*
 * Tests that the plugin's Java profiler extensions, on a Gradle run configuration, hold profiling
 * back until the chosen Gradle task starts. Each test builds a run configuration for a list of
 * task names. It then lets a profiler extension update the JVM parameters and attach to a process
 * handler. Next it feeds task start events through the external system progress manager and counts
 * the processes started for the project. The fixture registers task data only for /app, so a run
 * under another path has none. The handler's task id ties the start events to the attached
 * listener.
 */
package org.jetbrains.idea.gradle.ext;

import com.intellij.build.events.impl.StartEventImpl;
import com.intellij.execution.configurations.JavaParameters;
import com.intellij.ide.plugins.PluginLoader;
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId;
import com.intellij.openapi.externalSystem.model.task.event.ExternalSystemBuildEvent;
import com.intellij.openapi.externalSystem.service.execution.ExternalSystemProcessHandler;
import com.intellij.openapi.externalSystem.service.notification.ExternalSystemProgressNotificationManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.profiler.api.ProfilerProcess;
import com.intellij.profiler.ultimate.JavaProfilerConfigurationExtension;
import com.intellij.profiler.ultimate.async.AsyncProfilerConfigurationExtensionBase;
import com.intellij.profiler.ultimate.async.configurations.AsyncProfilerConfigurationStateBase;
import com.intellij.profiler.ultimate.jfr.JFRConfigurationExtensionBase;
import com.intellij.profiler.ultimate.jfr.configuration.JFRConfigurationState;
import org.jetbrains.plugins.gradle.service.execution.GradleRunConfiguration;
import org.jetbrains.plugins.gradle.util.GradleTaskData;
import org.jetbrains.plugins.gradle.util.GradleTasksKt;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class GradleProfilerTest {
  private final Project project = new Project("gradle-app");
  private AsyncProfilerConfigurationExtensionBase async;
  /**
   * The handler reports this id, so events sent by taskStarts carry the id the attached profiler
   * listens on.
   */
  private final ExternalSystemTaskId taskId = new ExternalSystemTaskId();
  private final ExternalSystemProcessHandler handler = new ExternalSystemProcessHandler(() -> taskId);

  @BeforeEach
  void loadPlugin() {
    // The plugin is loaded first so that the extension lookup below finds its profiler extensions.
    PluginLoader.load("org.jetbrains.idea.gradle.ext");
    // Only the async profiler is kept for launchWithAsyncProfiler; orElseThrow fails setup if none
    // is registered.
    async = (AsyncProfilerConfigurationExtensionBase)profilers().stream()
      .filter(e -> e instanceof AsyncProfilerConfigurationExtensionBase).findFirst().orElseThrow();
    // In the tests below, test and run can each become the target, while compileJava never does.
    // Both flags are false for compileJava, and the second flag is true for the other two.
    GradleTasksKt.setGradleTasks(project, "/app", List.of(new GradleTaskData(":app:compileJava", false, false),
                                                          new GradleTaskData(":app:test", true, true),
                                                          new GradleTaskData(":app:run", false, true)));
  }

  private static List<JavaProfilerConfigurationExtension<?>> profilers() {
    // Every registered profiler extension is returned, and the first test iterates them all. Its
    // else branch casts each non-async one to a JFR extension.
    return ExtensionPointName.<JavaProfilerConfigurationExtension<?>>create("com.intellij.profiler.javaProfilerConfigurationExtension").getExtensionList();
  }

  /**
   * Only the path and the task names vary between tests: /app matches the registered task data and
   * /elsewhere has none. The run name is, for example, "app test".
   */
  private GradleRunConfiguration configuration(String projectPath, String... taskNames) {
    GradleRunConfiguration configuration = new GradleRunConfiguration(project, "app " + String.join(" ", taskNames));
    configuration.getSettings().setExternalProjectPath(projectPath);
    configuration.getSettings().setTaskNames(List.of(taskNames));
    return configuration;
  }

  /** Updates the run's parameters with the async profiler, attaches it to the run, and returns the VM parameters. */
  private List<String> launchWithAsyncProfiler(GradleRunConfiguration configuration) {
    AsyncProfilerConfigurationStateBase settings = new AsyncProfilerConfigurationStateBase("CPU", "event=cpu");
    JavaParameters params = new JavaParameters();
    // The parameters must be updated before attaching. The returned list then shows whether the
    // agent options were added.
    async.doUpdateJavaParameters(configuration, settings, params);
    // Attaching with the shared handler registers the listener that waits for the target task's
    // start event.
    async.attachToProcess(settings, async.makeProfilerAgentParameters(configuration, settings), configuration, handler);
    return params.getVMParametersList().getList();
  }

  private void taskStarts(String task, long time) {
    // Sends a start event for a full task path, such as :app:test, under the shared task id, with
    // the given start time.
    ExternalSystemProgressNotificationManager.getInstance().onStatusChange(new ExternalSystemBuildEvent(taskId, new StartEventImpl(task, time)));
  }

  private List<ProfilerProcess<?>> started() {
    // These are the processes the profiler extensions have started for this project so far.
    return JavaProfilerConfigurationExtension.getStartedProcesses(project);
  }

  @Test
  void eachProfilerStartsWhenTheTargetTaskStarts() {
    for (JavaProfilerConfigurationExtension<?> extension : profilers()) {
      GradleRunConfiguration configuration = configuration("/app", "test");
      assertTrue(extension.isApplicableFor(configuration));
      JavaParameters params = new JavaParameters();
      // Each extension gets its own task id and handler, so its events reach only its own
      // listener.
      ExternalSystemTaskId id = new ExternalSystemTaskId();
      ExternalSystemProcessHandler processHandler = new ExternalSystemProcessHandler(() -> id);
      if (extension instanceof AsyncProfilerConfigurationExtensionBase asyncProfiler) {
        AsyncProfilerConfigurationStateBase settings = new AsyncProfilerConfigurationStateBase("CPU", "event=cpu");
        asyncProfiler.doUpdateJavaParameters(configuration, settings, params);
        asyncProfiler.attachToProcess(settings, asyncProfiler.makeProfilerAgentParameters(configuration, settings), configuration, processHandler);
        // The async profiler's agent option comes first among the VM options.
        assertTrue(params.getVMParametersList().getList().get(0).startsWith("-agentpath:"));
      }
      else {
        JFRConfigurationExtensionBase jfr = (JFRConfigurationExtensionBase)extension;
        JFRConfigurationState settings = new JFRConfigurationState("Recording", "profile");
        jfr.doUpdateJavaParameters(configuration, settings, params);
        // Unlike the async variant, the JFR one also takes the parameters when building its agent
        // parameters.
        jfr.attachToProcess(settings, jfr.makeProfilerAgentParameters(configuration, settings, params), configuration, processHandler);
        assertEquals("-XX:+FlightRecorder", params.getVMParametersList().getList().get(0));
      }
      // Counting from before keeps processes started in earlier loop iterations out of this
      // iteration's checks.
      int before = started().size();
      ExternalSystemProgressNotificationManager manager = ExternalSystemProgressNotificationManager.getInstance();
      // compileJava starts before the target but does not trigger profiling.
      manager.onStatusChange(new ExternalSystemBuildEvent(id, new StartEventImpl(":app:compileJava", 10)));
      assertEquals(before, started().size());
      // The target's start starts exactly one process, stamped with the event time 20.
      manager.onStatusChange(new ExternalSystemBuildEvent(id, new StartEventImpl(":app:test", 20)));
      assertEquals(before + 1, started().size());
      assertEquals(20, started().get(before).getStartTime());
    }
  }

  @Test
  void targetIsTheFirstRequestedNameThatEndsAJvmOrTestTask() {
    // Requested compileJava, run, test: compileJava cannot be a target, so run is the first match.
    // Only run's start triggers profiling, even though test is listed.
    launchWithAsyncProfiler(configuration("/app", "compileJava", "run", "test"));
    taskStarts(":app:test", 1);
    assertTrue(started().isEmpty());
    taskStarts(":app:run", 2);
    assertEquals(1, started().size());
    // A second start of run adds nothing, because the listener was removed after the first match.
    taskStarts(":app:run", 3);
    assertEquals(1, started().size(), "the listener goes after the first match");
  }

  @Test
  void noMatchingTaskLeavesTheParametersAndStartsNothing() {
    // With only compileJava requested there is no target, so no VM option is added and no event
    // starts anything.
    assertEquals(List.of(), launchWithAsyncProfiler(configuration("/app", "compileJava")));
    taskStarts(":app:compileJava", 1);
    assertTrue(started().isEmpty());
  }

  @Test
  void withoutTaskDataProfilingStartsAtOnce() {
    // /elsewhere has no task data, so the agent is added and a process starts at attach time
    // without any event.
    assertFalse(launchWithAsyncProfiler(configuration("/elsewhere", "test")).isEmpty());
    assertEquals(1, started().size());
  }

  @Test
  void theListenerGoesWhenTheRunEnds() {
    launchWithAsyncProfiler(configuration("/app", "test"));
    // Terminating the run removes the listener, so a later start of the target starts nothing.
    handler.notifyProcessTerminated(1);
    taskStarts(":app:test", 1);
    assertTrue(started().isEmpty());
  }
}
