// Stand-in for the host IDE's API: a folder whose files go to a path of the web application.
package com.intellij.javaee.web;

public class WebRoot {
  private final String directoryUrl;
  private final String relativePath;

  public WebRoot(String directoryUrl, String relativePath) {
    this.directoryUrl = directoryUrl;
    this.relativePath = relativePath;
  }

  public String getDirectoryUrl() {
    return directoryUrl;
  }

  public String getRelativePath() {
    return relativePath;
  }
}
