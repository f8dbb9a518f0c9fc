// Stand-in for the host IDE's API: a kind of SDK that runs Java.
package com.intellij.openapi.projectRoots;

public interface JavaSdkType {
  String getVMExecutablePath(Sdk sdk);
}
