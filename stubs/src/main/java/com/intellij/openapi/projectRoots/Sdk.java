// Stand-in for the host IDE's API: an SDK the IDE knows: its kind, home folder and version.
package com.intellij.openapi.projectRoots;

public class Sdk {
  private final String name;
  private final SdkTypeId sdkType;
  private final String homePath;
  private final String versionString;

  public Sdk(String name, SdkTypeId sdkType, String homePath, String versionString) {
    this.name = name;
    this.sdkType = sdkType;
    this.homePath = homePath;
    this.versionString = versionString;
  }

  public String getName() {
    return name;
  }

  public SdkTypeId getSdkType() {
    return sdkType;
  }

  public String getHomePath() {
    return homePath;
  }

  public String getVersionString() {
    return versionString;
  }
}
