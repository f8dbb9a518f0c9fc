// Stand-in for the host IDE's API: makes the tree nodes of a language (lang.ast.factory).
package com.intellij.lang;

import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.LazyParseableElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;

/**
 * The IDE's base ASTFactory gives null where this stub makes composites and leaves.
 */
public class ASTFactory {
  public CompositeElement createComposite(IElementType type) {
    return new CompositePsiElement(type);
  }

  public LazyParseableElement createLazy(ILazyParseableElementType type, CharSequence text) {
    return null;
  }

  public LeafPsiElement createLeaf(IElementType type, CharSequence text) {
    return new LeafPsiElement(type, text);
  }
}
