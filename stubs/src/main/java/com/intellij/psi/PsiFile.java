// Stand-in for the host IDE's API: the program structure of a file.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;

public interface PsiFile extends PsiElement {
  String getName();

  FileType getFileType();

  Language getLanguage();

  /** The leaf at the offset, or null past the end. */
  PsiElement findElementAt(int offset);
}
