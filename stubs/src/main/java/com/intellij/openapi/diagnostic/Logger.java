// Stand-in for the host IDE's API: a log; errors and info go to standard error, debug messages only when the system
// property "debug" is set.
package com.intellij.openapi.diagnostic;

import java.util.Arrays;

public class Logger {
  private final String category;

  private Logger(String category) {
    this.category = category;
  }

  public static Logger getInstance(Class<?> cl) {
    return new Logger(cl.getName());
  }

  public static Logger getInstance(String category) {
    return new Logger(category);
  }

  public void error(String message) {
    System.err.println("ERROR [" + category + "] " + message);
  }

  public void error(Throwable t) {
    error(String.valueOf(t.getMessage()), t);
  }

  public void error(String message, Throwable t) {
    System.err.println("ERROR [" + category + "] " + message);
    t.printStackTrace();
  }

  public void info(Throwable t) {
    System.err.println("INFO [" + category + "] " + t);
  }

  public void debug(String message, Object... details) {
    if (Boolean.getBoolean("debug")) {
      System.err.println("DEBUG [" + category + "] " + message + (details.length == 0 ? "" : " " + Arrays.toString(details)));
    }
  }
}
