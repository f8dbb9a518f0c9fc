// Stand-in for the host IDE's API: an editor of a file.
package com.intellij.openapi.fileEditor;

public interface FileEditor {
}
