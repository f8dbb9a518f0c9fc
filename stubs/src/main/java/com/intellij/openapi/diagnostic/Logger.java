// Stand-in for the host IDE's API: the log, written to standard error.
package com.intellij.openapi.diagnostic;

public class Logger {
  private final String category;

  private Logger(String category) {
    this.category = category;
  }

  public static Logger getInstance(Class<?> cls) {
    return getInstance(cls.getName());
  }

  public static Logger getInstance(String category) {
    return new Logger(category);
  }

  public void info(Throwable t) {
    System.err.println("INFO [" + category + "] " + t);
  }
}
