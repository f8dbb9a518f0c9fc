// Stand-in for the host IDE's API: the platform's data keys.
package com.intellij.openapi.actionSystem;

public class PlatformDataKeys extends CommonDataKeys {
}
