// Stand-in for the host IDE's API: the log, written to standard error.
package com.intellij.openapi.diagnostic;

public class Logger {
  private final String category;

  private Logger(String category) {
    this.category = category;
  }

  public static Logger getInstance(Class<?> category) {
    return new Logger(category.getName());
  }

  public void error(String message) {
    System.err.println("ERROR " + category + ": " + message);
  }
}
