// Stand-in for the host IDE's API: the kind of SDK that a JDK is.
package com.intellij.openapi.projectRoots;

import java.io.File;

public final class JavaSdk implements SdkTypeId, JavaSdkType {
  private static final JavaSdk INSTANCE = new JavaSdk();

  public static JavaSdk getInstance() {
    return INSTANCE;
  }

  public String getVMExecutablePath(Sdk sdk) {
    return sdk.getHomePath() + File.separator + "bin" + File.separator + "java";
  }
}
