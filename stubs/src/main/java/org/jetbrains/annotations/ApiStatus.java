// Stand-in for the host IDE's API: marks of an API's status.
package org.jetbrains.annotations;

public final class ApiStatus {
  private ApiStatus() {
  }

  /** The API is meant for the plug-in's own use. */
  public @interface Internal {
  }
}
