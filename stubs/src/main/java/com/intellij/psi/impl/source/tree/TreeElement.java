// Stand-in for the host IDE's API: a node of the syntax tree. Here every node but the file's root is its own PSI
// element, so the PSI members that leaves and composites share are written once, here.
package com.intellij.psi.impl.source.tree;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.tree.IElementType;

import javax.swing.Icon;

public abstract class TreeElement implements ASTNode {
  private final IElementType myType;
  CompositeElement myParent;
  TreeElement myNext;
  TreeElement myPrev;

  protected TreeElement(IElementType type) {
    myType = type;
  }

  public IElementType getElementType() {
    return myType;
  }

  public int getTextLength() {
    return getText().length();
  }

  public int getStartOffset() {
    if (myParent == null) {
      return 0;
    }
    int offset = myParent.getStartOffset();
    for (TreeElement sibling = myPrev; sibling != null; sibling = sibling.myPrev) {
      offset += sibling.getTextLength();
    }
    return offset;
  }

  public TreeElement getFirstChildNode() {
    return null;
  }

  public TreeElement getLastChildNode() {
    return null;
  }

  public TreeElement getTreeNext() {
    return myNext;
  }

  public PsiElement getPsi() {
    return (PsiElement)this;
  }

  /** The leaf that holds the offset, counted from this node's start. */
  public TreeElement findLeafElementAt(int offset) {
    return offset >= 0 && offset < getTextLength() ? this : null;
  }

  private static PsiElement psiOf(TreeElement node) {
    return node == null ? null : node.getPsi();
  }

  // PSI members of the nodes that are PSI elements

  public PsiElement getParent() {
    return psiOf(myParent);
  }

  public PsiElement getFirstChild() {
    return psiOf(getFirstChildNode());
  }

  public PsiElement getLastChild() {
    return psiOf(getLastChildNode());
  }

  public PsiElement getNextSibling() {
    return psiOf(myNext);
  }

  public PsiElement[] getChildren() {
    return PsiElement.EMPTY_ARRAY;
  }

  public PsiFile getContainingFile() {
    TreeElement root = this;
    while (root.myParent != null) {
      root = root.myParent;
    }
    return root instanceof FileElement ? (PsiFile)root.getPsi() : null;
  }

  public Project getProject() {
    PsiFile file = getContainingFile();
    return file == null ? null : file.getProject();
  }

  public boolean isValid() {
    return getContainingFile() != null;
  }

  public ASTNode getNode() {
    return this;
  }

  public int getTextOffset() {
    return getStartOffset();
  }

  public PsiReference[] getReferences() {
    return PsiReference.EMPTY_ARRAY;
  }

  public Icon getIcon(int flags) {
    return null;
  }

  public void accept(PsiElementVisitor visitor) {
    visitor.visitElement(getPsi());
  }

  public void acceptChildren(PsiElementVisitor visitor) {
    for (TreeElement child = getFirstChildNode(); child != null; child = child.myNext) {
      child.getPsi().accept(visitor);
    }
  }

  /** Moves the new element's node out of its old tree into this one's place; the file is told of the change. */
  public PsiElement replace(PsiElement newElement) {
    TreeElement newNode = (TreeElement)newElement.getNode();
    PsiFile file = getContainingFile();
    if (newNode.myParent != null) {
      newNode.myParent.removeChild(newNode);
    }
    myParent.replaceChild(this, newNode);
    if (file instanceof PsiFileBase) {
      ((PsiFileBase)file).subtreeChanged();
    }
    return newNode.getPsi();
  }

  public String toString() {
    return getClass().getSimpleName() + "(" + myType + ")";
  }
}
