// Stand-in for the host IDE's API: how a profiler process reaches the JVM it profiles.
package com.intellij.profiler.ultimate;

public interface ProfilerProcessCommunicator {
}
