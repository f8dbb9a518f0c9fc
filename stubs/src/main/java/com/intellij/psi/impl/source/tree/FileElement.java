// Stand-in for the host IDE's API: the root node of a file's syntax tree; its PSI element is the file.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;

public class FileElement extends CompositeElement {
  private PsiFile myFile;

  public FileElement(IElementType type) {
    super(type);
  }

  public void setPsi(PsiFile file) {
    myFile = file;
  }

  public PsiElement getPsi() {
    return myFile;
  }
}
