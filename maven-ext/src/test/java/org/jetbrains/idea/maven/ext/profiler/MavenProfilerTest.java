/*
 * Tests where the profiler extensions put their agent when a Maven run is profiled. A test may
 * import a pom into a temporary directory. It then builds a Maven run configuration whose goals
 * are the given command line and applies a profiler to new JavaParameters. Depending on the goals
 * and the pom, the agent goes into the test fork's argLine, into exec.args or into the VM options
 * of Maven's own JVM, or the call throws. property finds a -Dname= program argument, so the
 * assertions read each property as the profiler rewrote it.
 */
package org.jetbrains.idea.maven.ext.profiler;

import com.intellij.execution.configurations.JavaParameters;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.ide.plugins.PluginLoader;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.profiler.ultimate.JavaProfilerConfigurationExtension;
import com.intellij.profiler.ultimate.async.AsyncProfilerConfigurationExtensionBase;
import com.intellij.profiler.ultimate.async.configurations.AsyncProfilerConfigurationStateBase;
import com.intellij.profiler.ultimate.jfr.JFRConfigurationExtensionBase;
import com.intellij.profiler.ultimate.jfr.configuration.JFRConfigurationState;
import org.jetbrains.idea.maven.execution.MavenRunConfiguration;
import org.jetbrains.idea.maven.project.MavenProject;
import org.jetbrains.idea.maven.project.MavenProjectsManager;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class MavenProfilerTest {
  /**
   * The prefix that every async-profiler agent option starts with, wherever it ends up.
   */
  private static final String AGENT = "-agentpath:";
  /**
   * JUnit creates a new instance for each test, so a pom imported in one test never reaches
   * another.
   */
  private final Project project = new Project("maven-app");
  private AsyncProfilerConfigurationExtensionBase async;
  @TempDir
  Path dir;

  /**
   * Runs before each test and keeps the first registered async profiler for the helpers below;
   * orElseThrow fails the setup if there is none.
   */
  @BeforeEach
  void loadPlugin() {
    PluginLoader.load("org.jetbrains.idea.maven.ext");
    async = (AsyncProfilerConfigurationExtensionBase)profilers().stream()
      .filter(e -> e instanceof AsyncProfilerConfigurationExtensionBase).findFirst().orElseThrow();
  }

  private static List<JavaProfilerConfigurationExtension<?>> profilers() {
    // Returns every extension registered at this extension point, async and JFR alike.
    return ExtensionPointName.<JavaProfilerConfigurationExtension<?>>create("com.intellij.profiler.javaProfilerConfigurationExtension").getExtensionList();
  }

  /** Imports a pom with these properties and build plug-ins. */
  private void importPom(String properties, String plugins) throws Exception {
    // The temporary directory also serves as the local repository passed to MavenProject.
    File pom = dir.resolve("pom.xml").toFile();
    Files.writeString(pom.toPath(), "<project><groupId>g</groupId><artifactId>a</artifactId><version>1</version>"
                                    + "<properties>" + properties + "</properties><build><plugins>" + plugins + "</plugins></build></project>");
    MavenProjectsManager.getInstance(project).getProjectsTree().addProject(new MavenProject(pom, dir.toFile()));
  }

  /**
   * Every command-line word, goals and -D options alike, becomes a goal of a run started in the
   * temporary directory.
   */
  private MavenRunConfiguration configuration(String... commandLine) {
    MavenRunConfiguration configuration = new MavenRunConfiguration(project, "app");
    configuration.getRunnerParameters().setWorkingDirPath(dir.toString());
    configuration.getRunnerParameters().setGoals(List.of(commandLine));
    return configuration;
  }

  /** The parameters of a Maven run of the command line with the async profiler. */
  private JavaParameters profile(String... commandLine) {
    // The command line is also added as program parameters, because the profiler rewrites
    // properties such as -DargLine= there.
    JavaParameters params = new JavaParameters();
    params.getProgramParametersList().addAll(List.of(commandLine));
    async.doUpdateJavaParameters(configuration(commandLine), new AsyncProfilerConfigurationStateBase("CPU", "event=cpu"), params);
    return params;
  }

  /**
   * Returns the whole argument, -Dname= included, or null when it is absent; only the first match
   * counts.
   */
  private static String property(JavaParameters params, String name) {
    return params.getProgramParametersList().getList().stream().filter(p -> p.startsWith("-D" + name + "=")).findFirst().orElse(null);
  }

  /**
   * Both kinds of profiler must apply to a surefire run. Each puts its agent at the front of
   * argLine, keeps the pom's -ea at the end and leaves Maven's VM options empty.
   */
  @Test
  void eachProfilerPutsTheAgentIntoTheTestForkAndStarts() throws Exception {
    importPom("<argLine>-ea</argLine>", "");
    for (JavaProfilerConfigurationExtension<?> extension : profilers()) {
      MavenRunConfiguration configuration = configuration("clean", "surefire:test");
      assertTrue(extension.isApplicableFor(configuration));
      JavaParameters params = new JavaParameters();
      ProcessHandler handler = new ProcessHandler() {
      };
      if (extension instanceof AsyncProfilerConfigurationExtensionBase asyncProfiler) {
        AsyncProfilerConfigurationStateBase settings = new AsyncProfilerConfigurationStateBase("CPU", "event=cpu");
        asyncProfiler.doUpdateJavaParameters(configuration, settings, params);
        asyncProfiler.attachToProcess(settings, asyncProfiler.makeProfilerAgentParameters(configuration, settings), configuration, handler);
        assertTrue(property(params, "argLine").startsWith("-DargLine=" + AGENT), params.getProgramParametersList().toString());
      }
      else {
        JFRConfigurationExtensionBase jfr = (JFRConfigurationExtensionBase)extension;
        JFRConfigurationState settings = new JFRConfigurationState("Recording", "profile");
        jfr.doUpdateJavaParameters(configuration, settings, params);
        jfr.attachToProcess(settings, jfr.makeProfilerAgentParameters(configuration, settings, params), configuration, handler);
        assertTrue(property(params, "argLine").startsWith("-DargLine=-XX:+FlightRecorder -XX:StartFlightRecording="));
      }
      assertTrue(property(params, "argLine").endsWith(" -ea"), "the pom's argLine stays");
      assertEquals(List.of(), params.getVMParametersList().getList());
    }
    // The count sums the attachToProcess calls made in the loop above.
    assertEquals(2, JavaProfilerConfigurationExtension.getStartedProcesses(project).size());
  }

  /**
   * exec:java runs in Maven's JVM, so the agent is its first VM option. With exec:exec the agent
   * goes into exec.args, and the test goal in the same run gets no argLine. compile alone leaves
   * the parameters untouched.
   */
  @Test
  void goalChoosesWhereTheAgentGoes() throws Exception {
    importPom("", "");
    assertTrue(profile("exec:java").getVMParametersList().getList().get(0).startsWith(AGENT));
    JavaParameters execAndTest = profile("test", "exec:exec");
    assertTrue(property(execAndTest, "exec.args").startsWith("-Dexec.args=" + AGENT));
    assertNull(property(execAndTest, "argLine"));
    JavaParameters compile = profile("clean", "compile");
    assertEquals(List.of("clean", "compile"), compile.getProgramParametersList().getList());
    assertEquals(List.of(), compile.getVMParametersList().getList());
  }

  /**
   * Without a pom, the command line's -DargLine is replaced by the agent. Once a pom sets argLine,
   * the command-line value -Xmx1g is kept after the agent.
   */
  @Test
  void propertyIsMergedWithTheCommandLinesValueOrReplacedWithoutThePom() throws Exception {
    String replaced = property(profile("test", "-DargLine=-Xmx1g"), "argLine");
    assertTrue(replaced.startsWith("-DargLine=" + AGENT) && !replaced.contains("-Xmx1g"), replaced);
    importPom("<argLine>-ea</argLine>", "");
    String merged = property(profile("test", "-DargLine=-Xmx1g"), "argLine");
    assertTrue(merged.startsWith("-DargLine=" + AGENT) && merged.endsWith(" -Xmx1g"), merged);
  }

  /**
   * failsafe with forkCount 2 is refused. surefire with forkCount 0 runs tests in Maven's JVM, so
   * the agent becomes a VM option and no argLine is set.
   */
  @Test
  void forkCountDecidesBetweenTheForkMavensJvmAndRefusal() throws Exception {
    importPom("", "<plugin><artifactId>maven-failsafe-plugin</artifactId><configuration><forkCount>2</forkCount></configuration></plugin>"
                  + "<plugin><artifactId>maven-surefire-plugin</artifactId><configuration><forkCount>0</forkCount></configuration></plugin>");
    assertThrows(MoreThanOneForkProfilerException.class, () -> profile("failsafe:integration-test"));
    JavaParameters inMavensJvm = profile("test");
    assertTrue(inMavensJvm.getVMParametersList().getList().get(0).startsWith(AGENT));
    assertNull(property(inMavensJvm, "argLine"));
  }

  /**
   * exec's arguments from the pom are appended to exec.args, with <classpath/> written as
   * %classpath. A surefire argLine fixed in the pom without ${argLine} gets refused, with a
   * message that names the placeholder.
   */
  @Test
  void pomValuesAreCarriedAndAPomThatIgnoresThePropertyIsRefused() throws Exception {
    importPom("", "<plugin><groupId>org.codehaus.mojo</groupId><artifactId>exec-maven-plugin</artifactId><configuration><arguments>"
                  + "<argument>-classpath</argument><classpath/><argument>app.Main</argument></arguments></configuration></plugin>"
                  + "<plugin><artifactId>maven-surefire-plugin</artifactId><configuration><argLine>-Xmx1g</argLine></configuration></plugin>");
    assertTrue(property(profile("exec:exec"), "exec.args").endsWith(" -classpath %classpath app.Main"));
    IllegalStateException e = assertThrows(IllegalStateException.class, () -> profile("test"));
    assertTrue(e.getMessage().contains("${argLine}"), e.getMessage());
  }
}
