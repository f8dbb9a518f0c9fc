// Stand-in for the host IDE's API: an SDK the IDE knows: its kind, home folder and version.
package com.intellij.openapi.projectRoots;

public class Sdk {
  private final SdkTypeId sdkType;
  private final String homePath;
  private final String versionString;

  public Sdk(SdkTypeId sdkType, String homePath, String versionString) {
    this.sdkType = sdkType;
    this.homePath = homePath;
    this.versionString = versionString;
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
