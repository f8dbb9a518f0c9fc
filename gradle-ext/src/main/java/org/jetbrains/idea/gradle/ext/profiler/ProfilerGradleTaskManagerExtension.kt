/*
 * Adds a Gradle init script that stops a Java Flight Recorder profiling run when a requested
 * JavaExec or Test task would run on a Java version older than 11. configureTasks reads the
 * profiler options from the JVM parameters and works out the recording file name. It maps the
 * IDE's known JDK executables to versions, then writes all of this into a Groovy script. That
 * script runs when Gradle's task graph is ready: it writes a message to the error file next to the
 * dump, then throws.
 */
package org.jetbrains.idea.gradle.ext.profiler

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId
import com.intellij.openapi.projectRoots.JavaSdk
import com.intellij.openapi.projectRoots.JavaSdkType
import com.intellij.openapi.projectRoots.JavaSdkVersion
import com.intellij.openapi.projectRoots.ProjectJdkTable
import com.intellij.openapi.util.text.StringUtil
import com.intellij.profiler.ultimate.jfr.JFRProfilerProcess
import com.intellij.profiler.ultimate.profilerMessage
import com.intellij.util.LineSeparator
import com.intellij.util.execution.ParametersListUtil
import org.gradle.util.GradleVersion
import org.jetbrains.plugins.gradle.service.task.GradleTaskManagerExtension
import org.jetbrains.plugins.gradle.settings.GradleExecutionSettings

class ProfilerGradleTaskManagerExtension : GradleTaskManagerExtension {
  override fun configureTasks(
    projectPath: String,
    id: ExternalSystemTaskId,
    settings: GradleExecutionSettings,
    gradleVersion: GradleVersion?
  ) {
    // Profiling is only in effect when the JVM parameters parse and contain the exact token
    // -XX:+FlightRecorder; otherwise no script is added.
    val jvmParams = settings.jvmParameters ?: return
    val params = ParametersListUtil.parseToArray(jvmParams) ?: return
    if (params.contains("-XX:+FlightRecorder").not()) return
    val flightRecorderParameter = params.find { it.startsWith("-XX:StartFlightRecording") } ?: return
    // The prefix plus one separator character is skipped, then the options are split on commas.
    // For example, -XX:StartFlightRecording=filename="/tmp/a.jfr",settings=profile yields
    // /tmp/a.jfr. Only a quoted value ending in .jfr is accepted.
    val jfrFileName = flightRecorderParameter
      .substring("-XX:StartFlightRecording".length + 1)
      .split(",")
      .find {
        it.startsWith("filename=\"") && it.endsWith(".jfr\"")
      }?.substringAfter("filename=\"")?.dropLast(1)

    // Holds Groovy source, not a result. Without a file name, a Groovy comment is put in so the
    // script still compiles.
    val writeMessage = if (jfrFileName == null) {
      LOG.error("Can't get dump filename from: '$flightRecorderParameter'")
      "// failed to generate file with error message"
    }
    else {
      writeMessage(JFRProfilerProcess.errorMessageFileFromDumpFile(jfrFileName))
    }
    // Builds a Groovy list literal, e.g. tasks build and test become ["build", "test"]. The script
    // matches it against task name or path.
    val taskNames = "[\"" + StringUtil.join(settings.tasks, "\", \"") + "\"]"

    val sdks = ProjectJdkTable.getInstance().getSdksOfType(JavaSdk.getInstance())
    // Either part of each pair may be null when the SDK type gives no executable or the version
    // string is not recognised.
    val knownJavaVersions = sdks.map {
      val javaPath = (it.sdkType as? JavaSdkType)?.getVMExecutablePath(it)
      javaPath to it.versionString?.let { JavaSdkVersion.fromVersionString(it)?.description }
    }

    // Each fully known JDK becomes one Groovy if-line. The separator's indent matches the
    // $checkPaths line, so trimIndent strips every line evenly.
    val checkPaths = knownJavaVersions
      .mapNotNull { (javaPath, version) ->
        if (javaPath != null && version != null) {
          "if (javaPath.equals(\"" + StringUtil.escapeStringCharacters(javaPath) + "\")) return \"" + version + "\""
        }
        else null
      }.joinToString(separator = "\n        ")

    val scriptText =
      """
      String checkKnownPaths(String javaPath) {
        $checkPaths
        return null
      }
      gradle.taskGraph.whenReady { taskGraph ->
        taskGraph.allTasks.each { Task task ->
          if ((task instanceof JavaExec || task instanceof Test) && ($taskNames.contains(task.name) || $taskNames.contains(task.path))) {
              String version = null
              String jvmPath = null
              try { 
                jvmPath = task.getExecutable() 
              } catch (Exception ignore) { }
              if (jvmPath != null) {
                version = checkKnownPaths(jvmPath) // fast path
              }
              if (version == null) {
                try {
                  version = task.getJavaVersion().toString() // slow path: actually invoke `java -version` and parse output
                } catch(Exception ignore) { }
              }
              if (version != null) {
                Integer versionNumber = null
                try {
                  versionNumber = Integer.parseInt(version.startsWith("1.") ? version.substring(2) : version) // "1.8" is Java 8
                } catch(Exception ignore) { }
                // do not throw if gradle will return version string differently (not just a number) in the future  
                if (versionNumber != null && versionNumber < 11) {
                  $writeMessage
                  throw new IllegalStateException("$OLD_JAVA_MESSAGE")
                }
              }
          }
        }
      }  
      """.trimIndent()

    // The init script is written with the system line separator.
    val formattedInitScript =
      StringUtil.convertLineSeparators(scriptText, LineSeparator.getSystemLineSeparator().separatorString)


    settings.addInitScript(PROFILER_SCRIPT_NAME, formattedInitScript)
  }

  companion object {
    private val LOG = Logger.getInstance(ProfilerGradleTaskManagerExtension::class.java)

    val OLD_JAVA_MESSAGE = profilerMessage("jfr.old.java.message")

    private const val PROFILER_SCRIPT_NAME = "ijProfilerInit"
    /**
     * Groovy statement that writes the warning into the given file and swallows any write failure.
     * The path is escaped for a Groovy string literal.
     */
    private fun writeMessage(fileName: String) =
      "try { new File(\"${StringUtil.escapeStringCharacters(fileName)}\").write('$OLD_JAVA_MESSAGE') } catch(Exception ignore) { }"
  }
}
