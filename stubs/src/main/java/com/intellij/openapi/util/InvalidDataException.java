// Stand-in for the host IDE's API: a failure to load settings.
package com.intellij.openapi.util;

public class InvalidDataException extends Exception {
  public InvalidDataException() {
  }

  public InvalidDataException(String message) {
    super(message);
  }
}
