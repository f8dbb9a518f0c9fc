// Stand-in for the host IDE's API: a version control system.
package com.intellij.openapi.vcs;

public abstract class AbstractVcs {
  public abstract String getName();
}
