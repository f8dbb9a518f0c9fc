/*
 * Tests the init script the plugin adds to Gradle runs whose JVM parameters turn on Flight
 * Recorder. initScripts loads the plugin and builds execution settings with the given JVM
 * parameters and the tasks run and :app:test. It then lets every Gradle task manager extension
 * configure them and returns the init scripts added, keyed by name. One test checks the content of
 * the ijProfilerInit script against a registered Java 8 JDK. The other checks that the script
 * appears only when both Flight Recorder options are present.
 */
package org.jetbrains.idea.gradle.ext;

import com.intellij.ide.plugins.PluginLoader;
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.projectRoots.JavaSdk;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import org.jetbrains.plugins.gradle.service.task.GradleTaskManagerExtension;
import org.jetbrains.plugins.gradle.settings.GradleExecutionSettings;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class JfrJavaCheckTest {
  private static Map<String, String> initScripts(String jvmParameters) {
    PluginLoader.load("org.jetbrains.idea.gradle.ext");
    GradleExecutionSettings settings = new GradleExecutionSettings();
    settings.setJvmParameters(jvmParameters);
    settings.setTasks(List.of("run", ":app:test"));
    // Every registered extension sees the settings, so the returned map holds whatever any of them
    // adds.
    for (GradleTaskManagerExtension extension : ExtensionPointName.<GradleTaskManagerExtension>create("org.jetbrains.plugins.gradle.taskManager").getExtensionList()) {
      extension.configureTasks("/app", new ExternalSystemTaskId(), settings, null);
    }
    return settings.getInitScripts();
  }

  @Test
  void flightRecorderRunsGetTheScriptThatFailsOldJava() {
    // Registering this JDK lets the script map its java binary path to version 1.8.
    ProjectJdkTable.getInstance().addJdk(new Sdk(JavaSdk.getInstance(), "/jfr-check/jdk8", "1.8.0_392"));
    String script = initScripts("-XX:+FlightRecorder -XX:StartFlightRecording=name=a,filename=\"/tmp/x.jfr\"").get("ijProfilerInit");
    assertTrue(script.contains("if (javaPath.equals(\"/jfr-check/jdk8/bin/java\")) return \"1.8\""), script);
    // The requested task names are written verbatim into the script as a Groovy list.
    assertTrue(script.contains("([\"run\", \":app:test\"].contains(task.name)"), script);
    // The error file name is the recording filename with .error.txt appended, so /tmp/x.jfr gives
    // /tmp/x.jfr.error.txt.
    assertTrue(script.contains("new File(\"/tmp/x.jfr.error.txt\").write("), script);
    // "1.8" starts with "1.", so substring(2) leaves "8"; a version like "17" parses as 17
    // unchanged.
    assertTrue(script.contains("Integer.parseInt(version.startsWith(\"1.\") ? version.substring(2) : version)"),
               "\"1.8\" must count as Java 8");
  }

  @Test
  void noScriptWithoutBothFlightRecorderOptions() {
    // Either option alone, or neither, adds no script.
    assertTrue(initScripts("-Xmx1g").isEmpty());
    assertTrue(initScripts("-XX:StartFlightRecording=filename=\"/tmp/x.jfr\"").isEmpty());
    assertTrue(initScripts("-XX:+FlightRecorder").isEmpty());
  }
}
