// Stand-in for the host IDE's API: the result of a write command action (the code in the build sets none).
package com.intellij.openapi.application;

public class Result<T> {
}
