// Stand-in for the host IDE's API: whether a task starts in the background.
package com.intellij.openapi.progress;

public interface PerformInBackgroundOption {
  PerformInBackgroundOption DEAF = new PerformInBackgroundOption() {
  };
}
