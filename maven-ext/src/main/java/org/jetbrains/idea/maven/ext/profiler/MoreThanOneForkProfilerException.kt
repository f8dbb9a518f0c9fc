package org.jetbrains.idea.maven.ext.profiler

/**
 * The plug-in forks more than one JVM for the tests, and the agent arguments can be given to one only.
 */
class MoreThanOneForkProfilerException :
  RuntimeException("The tests run in more than one forked JVM; set forkCount to 1 to profile them")
