// Stand-in for the host IDE's API: a file copied into an artifact, under its own name or another.
package com.intellij.packaging.impl.elements;

import com.intellij.packaging.elements.PackagingElement;
import com.intellij.util.PathUtil;

public class FileCopyPackagingElement extends PackagingElement<Object> {
  private String filePath;
  private String renamedOutputFileName;

  public FileCopyPackagingElement(String filePath, String renamedOutputFileName) {
    this.filePath = filePath;
    this.renamedOutputFileName = renamedOutputFileName;
  }

  public String getName() {
    return renamedOutputFileName != null ? renamedOutputFileName : PathUtil.getFileName(filePath);
  }

  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }

  public void setRenamedOutputFileName(String renamedOutputFileName) {
    this.renamedOutputFileName = renamedOutputFileName;
  }

  public String toString() {
    return getName() + " (copy of " + filePath + ")";
  }
}
