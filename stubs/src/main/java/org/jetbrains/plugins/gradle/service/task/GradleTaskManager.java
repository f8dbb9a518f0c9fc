// Stand-in for the host IDE's API: runs a Gradle task in a Gradle build. There is no Gradle here: what a Gradle
// project (root project path and Gradle path) resolves to is the dependency report the user supplies for it
// (setDependencyReport), and running GradleDependencyReportTask writes that report to the task's "outputFile",
// keeping only the configurations its "configurations" list names (all of them when the list is empty).
package org.jetbrains.plugins.gradle.service.task;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.intellij.gradle.toolingExtension.impl.model.dependencyGraphModel.GradleDependencyReportTask;
import com.intellij.openapi.externalSystem.service.execution.ProgressExecutionMode;
import com.intellij.openapi.externalSystem.task.TaskCallback;
import com.intellij.openapi.project.Project;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GradleTaskManager {
  private static final Map<String, Path> REPORTS = new ConcurrentHashMap<>();
  private static final Pattern OUTPUT_FILE = Pattern.compile("outputFile\\s*=\\s*project\\.file\\(\"([^\"]*)\"\\)");
  private static final Pattern CONFIGURATIONS = Pattern.compile("configurations\\s*=\\s*\\[([^\\]]*)\\]");

  /** The dependency report of the Gradle project with this Gradle path in the build at this root project path. */
  public static void setDependencyReport(String projectPath, String gradlePath, Path report) {
    REPORTS.put(projectPath + "|" + gradlePath, report);
  }

  public static boolean runCustomTask(Project project, String executionName, Class<?> taskClass, String projectPath,
                                      String gradlePath, String taskConfiguration, ProgressExecutionMode mode,
                                      TaskCallback callback) {
    Path report = REPORTS.get(projectPath + "|" + gradlePath);
    Matcher outputFile = OUTPUT_FILE.matcher(taskConfiguration);
    Matcher configurations = CONFIGURATIONS.matcher(taskConfiguration);
    if (taskClass != GradleDependencyReportTask.class || report == null || !outputFile.find() || !configurations.find()) {
      System.err.println("Gradle: cannot run " + taskClass.getSimpleName() + " of " + gradlePath + " in " + projectPath);
      callback.onFailure();
      return false;
    }
    System.out.println("  [Gradle] " + executionName + ": " + taskClass.getSimpleName() + " of " + gradlePath + ", configurations = ["
                       + configurations.group(1) + "]");
    try {
      List<String> names = new ArrayList<>();
      for (String name : configurations.group(1).split(",")) {
        if (!name.isBlank()) {
          names.add(name.trim().replaceAll("^'|'$", ""));
        }
      }
      JsonArray scopes = JsonParser.parseString(Files.readString(report, StandardCharsets.UTF_8)).getAsJsonArray();
      JsonArray result = new JsonArray();
      for (JsonElement scope : scopes) {
        if (names.isEmpty() || names.contains(scope.getAsJsonObject().get("scope").getAsString())) {
          result.add(scope);
        }
      }
      Files.writeString(Path.of(outputFile.group(1)), new GsonBuilder().create().toJson(result), StandardCharsets.UTF_8);
    }
    catch (Exception e) {
      System.err.println("Gradle: " + taskClass.getSimpleName() + " failed: " + e);
      callback.onFailure();
      return false;
    }
    callback.onSuccess();
    return true;
  }
}
