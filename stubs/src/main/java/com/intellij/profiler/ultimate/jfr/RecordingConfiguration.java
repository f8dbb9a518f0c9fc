// Stand-in for the host IDE's API: how a JVM records with Java Flight Recorder.
package com.intellij.profiler.ultimate.jfr;

import java.util.List;

public class RecordingConfiguration {
  private final String name;
  private final String settings;
  private final String dumpFile;

  public RecordingConfiguration(String name, String settings, String dumpFile) {
    this.name = name;
    this.settings = settings;
    this.dumpFile = dumpFile;
  }

  public String getDumpFile() {
    return dumpFile;
  }

  /** The JVM options that start the recording in a JVM on this machine. */
  public List<String> toLocalParameters() {
    return List.of("-XX:+FlightRecorder",
                   "-XX:StartFlightRecording=name=" + name + ",settings=" + settings + ",filename=\"" + dumpFile + "\"");
  }
}
