// Stand-in for the host IDE's API: the result a write command action may set.
package com.intellij.openapi.application;

public class Result<T> {
  private T myResult;

  public T getResult() {
    return myResult;
  }

  public void setResult(T result) {
    myResult = result;
  }
}
