// Stand-in for the host IDE's API: an archive (jar, war, ear) in an artifact's layout.
package com.intellij.packaging.impl.elements;

import com.intellij.packaging.elements.CompositePackagingElement;

public class ArchivePackagingElement extends CompositePackagingElement<Object> {
  public ArchivePackagingElement(String archiveFileName) {
    super(archiveFileName);
  }

  public void setArchiveFileName(String archiveFileName) {
    name = archiveFileName;
  }

  public String toString() {
    return name;
  }
}
