// Stand-in for the host IDE's API: a failure to save settings.
package com.intellij.openapi.util;

public class WriteExternalException extends Exception {
  public WriteExternalException() {
  }

  public WriteExternalException(String message) {
    super(message);
  }
}
