// Stand-in for the host IDE's API: a file in the IDE's virtual file system.
package com.intellij.openapi.vfs;

public abstract class VirtualFile {
}
