// Stand-in for the host IDE's API: a syntax tree node with children.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

public class CompositeElement extends TreeElement {
  private TreeElement myFirstChild;
  private TreeElement myLastChild;

  public CompositeElement(IElementType type) {
    super(type);
  }

  public TreeElement getFirstChildNode() {
    return myFirstChild;
  }

  public TreeElement getLastChildNode() {
    return myLastChild;
  }

  public void rawAddChild(TreeElement child) {
    child.myParent = this;
    child.myPrev = myLastChild;
    if (myLastChild == null) {
      myFirstChild = child;
    }
    else {
      myLastChild.myNext = child;
    }
    myLastChild = child;
  }

  void removeChild(TreeElement child) {
    replaceChild(child, null);
  }

  /** Puts newChild (null: nothing) in oldChild's place; oldChild is left detached. */
  void replaceChild(TreeElement oldChild, TreeElement newChild) {
    TreeElement prev = oldChild.myPrev;
    TreeElement next = oldChild.myNext;
    if (newChild != null) {
      newChild.myParent = this;
      newChild.myPrev = prev;
      newChild.myNext = next;
    }
    TreeElement before = newChild != null ? newChild : next;
    TreeElement after = newChild != null ? newChild : prev;
    if (prev == null) {
      myFirstChild = before;
    }
    else {
      prev.myNext = before;
    }
    if (next == null) {
      myLastChild = after;
    }
    else {
      next.myPrev = after;
    }
    oldChild.myParent = null;
    oldChild.myPrev = oldChild.myNext = null;
  }

  public String getText() {
    StringBuilder text = new StringBuilder();
    for (TreeElement child = myFirstChild; child != null; child = child.myNext) {
      text.append(child.getText());
    }
    return text.toString();
  }

  /**
   * The length is summed over every child on each call; the platform's CompositeElement caches it.
   */
  public int getTextLength() {
    int length = 0;
    for (TreeElement child = myFirstChild; child != null; child = child.myNext) {
      length += child.getTextLength();
    }
    return length;
  }

  public TreeElement findLeafElementAt(int offset) {
    for (TreeElement child = myFirstChild; child != null; child = child.myNext) {
      int length = child.getTextLength();
      if (offset < length) {
        return child.findLeafElementAt(offset);
      }
      offset -= length;
    }
    return null;
  }

  public PsiElement findPsiChildByType(IElementType type) {
    for (TreeElement child = myFirstChild; child != null; child = child.myNext) {
      if (child.getElementType() == type) {
        return child.getPsi();
      }
    }
    return null;
  }

  public PsiElement[] getChildren() {
    List<PsiElement> children = new ArrayList<>();
    for (TreeElement child = myFirstChild; child != null; child = child.myNext) {
      children.add(child.getPsi());
    }
    return children.toArray(PsiElement.EMPTY_ARRAY);
  }
}
