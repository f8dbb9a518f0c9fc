// Stand-in for the host IDE's API: a kind of file.
package com.intellij.openapi.fileTypes;

public interface FileType {
  String getName();
}
