// Stand-in for the host IDE's API: the kind of profiler process that profiles a JVM an external build system starts.
package com.intellij.profiler.ultimate.async;

public interface StartedFromExternalSystemProcess {
}
