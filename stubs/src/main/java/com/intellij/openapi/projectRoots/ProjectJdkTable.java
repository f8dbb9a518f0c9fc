// Stand-in for the host IDE's API: the SDKs the IDE knows.
package com.intellij.openapi.projectRoots;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ProjectJdkTable {
  private static final ProjectJdkTable INSTANCE = new ProjectJdkTable();
  private final List<Sdk> sdks = new CopyOnWriteArrayList<>();

  public static ProjectJdkTable getInstance() {
    return INSTANCE;
  }

  /**
   * Unlike the IDE, which asserts a write action here, this stub adds the SDK without any check.
   */
  public void addJdk(Sdk sdk) {
    sdks.add(sdk);
  }

  public List<Sdk> getSdksOfType(SdkTypeId type) {
    return sdks.stream().filter(sdk -> sdk.getSdkType() == type).toList();
  }
}
