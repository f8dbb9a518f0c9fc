package org.jetbrains.idea.maven.ext.jee;

import com.intellij.packaging.artifacts.ArtifactProperties;

/**
 * What the Maven import records on a Java EE artifact: the packaging and module it was made from, whether it is the
 * exploded one, and the user's choice to unpack nested archives. The state is the bean itself.
 */
public class JavaeeArtifactProperties extends ArtifactProperties<JavaeeArtifactProperties> {
  private String myPackaging;
  private String myModuleName;
  private boolean myExploded;
  private boolean myUnpackNestedArchives;

  public String getPackaging() {
    return myPackaging;
  }

  public void setPackaging(String packaging) {
    myPackaging = packaging;
  }

  public String getModuleName() {
    return myModuleName;
  }

  public void setModuleName(String moduleName) {
    myModuleName = moduleName;
  }

  public boolean isExploded() {
    return myExploded;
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

  @Override
  public JavaeeArtifactProperties getState() {
    return this;
  }

  @Override
  public void loadState(JavaeeArtifactProperties state) {
    myPackaging = state.myPackaging;
    myModuleName = state.myModuleName;
    myExploded = state.myExploded;
    myUnpackNestedArchives = state.myUnpackNestedArchives;
  }
}
