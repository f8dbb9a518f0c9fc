// Stand-in for the host IDE's API: the syntax highlighter that plugin.xml registers for a file type
// (syntaxHighlighter, key = the file type's name).
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class SyntaxHighlighterFactory {
  public static SyntaxHighlighter getSyntaxHighlighter(FileType fileType, Project project, VirtualFile file) {
    for (Extensions.Bean bean : Extensions.getBeans("com.intellij.syntaxHighlighter")) {
      if (fileType.getName().equals(bean.getAttribute("key"))) {
        return (SyntaxHighlighter)bean.getInstance();
      }
    }
    return null;
  }
}
