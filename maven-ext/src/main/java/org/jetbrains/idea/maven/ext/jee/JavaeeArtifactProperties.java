package org.jetbrains.idea.maven.ext.jee;

import com.intellij.packaging.artifacts.ArtifactProperties;

/**
 * What the Maven import records on a Java EE artifact: the packaging and module it was made from, whether it is the
 * exploded one, and the user's choice to unpack nested archives.
 */
public class JavaeeArtifactProperties extends ArtifactProperties<JavaeeArtifactProperties> {
  private String myPackaging;
  private String myModuleName;
  private boolean myExploded;
  private boolean myUnpackNestedArchives;

  public void setPackaging(String packaging) {
    myPackaging = packaging;
  }

  public void setModuleName(String moduleName) {
    myModuleName = moduleName;
  }

  public void setExploded(boolean exploded) {
    myExploded = exploded;
  }

  public boolean getUnpackNestedArchives() {
    return myUnpackNestedArchives;
  }

  public void setUnpackNestedArchives(boolean unpackNestedArchives) {
    myUnpackNestedArchives = unpackNestedArchives;
  }
}
