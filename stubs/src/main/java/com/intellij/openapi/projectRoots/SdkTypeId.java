// Stand-in for the host IDE's API: a kind of SDK.
package com.intellij.openapi.projectRoots;

public interface SdkTypeId {
}
