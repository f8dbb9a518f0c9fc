// Stand-in for the host IDE's API: an element of a file's program structure.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.util.IncorrectOperationException;

import javax.swing.Icon;

public interface PsiElement {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];

  Project getProject();

  /** All children, leaves (whitespace and comments too) included. */
  PsiElement[] getChildren();

  PsiElement getParent();

  PsiElement getFirstChild();

  PsiElement getLastChild();

  PsiElement getNextSibling();

  PsiFile getContainingFile();

  int getTextOffset();

  int getTextLength();

  String getText();

  ASTNode getNode();

  void accept(PsiElementVisitor visitor);

  void acceptChildren(PsiElementVisitor visitor);

  /** Puts the given element in this one's place and returns it. */
  PsiElement replace(PsiElement newElement) throws IncorrectOperationException;

  /** True while the element is part of a file's tree. */
  boolean isValid();

  PsiReference[] getReferences();

  Icon getIcon(int flags);
}
