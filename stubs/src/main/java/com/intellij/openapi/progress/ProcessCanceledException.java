// Stand-in for the host IDE's API: thrown when the user cancels a running task.
package com.intellij.openapi.progress;

public class ProcessCanceledException extends RuntimeException {
}
