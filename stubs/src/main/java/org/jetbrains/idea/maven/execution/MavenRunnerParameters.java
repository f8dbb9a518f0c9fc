// Stand-in for the host IDE's Maven plug-in: what a Maven run runs: the folder of its pom.xml and its command line
// (goals and options).
package org.jetbrains.idea.maven.execution;

import java.util.ArrayList;
import java.util.List;

public class MavenRunnerParameters {
  private String workingDirPath;
  private List<String> goals = new ArrayList<>();

  public String getWorkingDirPath() {
    return workingDirPath;
  }

  public void setWorkingDirPath(String workingDirPath) {
    this.workingDirPath = workingDirPath;
  }

  public List<String> getGoals() {
    return goals;
  }

  public void setGoals(List<String> goals) {
    this.goals = goals;
  }
}
