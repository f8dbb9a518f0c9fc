// Stand-in for the host IDE's API: how the async-profiler agent is loaded into a JVM.
package com.intellij.profiler.ultimate.async;

import java.util.List;

public class AgentConfiguration {
  private final String agentPath;
  private final String options;
  private final String dumpFile;

  public AgentConfiguration(String agentPath, String options, String dumpFile) {
    this.agentPath = agentPath;
    this.options = options;
    this.dumpFile = dumpFile;
  }

  public String getDumpFile() {
    return dumpFile;
  }

  /** The JVM options that load the agent in a JVM on this machine. */
  public List<String> toLocalParameters() {
    return List.of("-agentpath:" + agentPath + "=start," + options + ",file=" + dumpFile);
  }
}
