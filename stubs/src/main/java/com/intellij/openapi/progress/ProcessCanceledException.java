// Stand-in for the host IDE's API: thrown where a cancelled task checks for cancellation.
package com.intellij.openapi.progress;

import java.util.concurrent.CancellationException;

public class ProcessCanceledException extends CancellationException {
  public ProcessCanceledException() {
  }
}
