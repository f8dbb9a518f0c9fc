// Stand-in for the host IDE's API: the CSS plug-in's tree nodes, with its PSI classes nested here.
package com.intellij.psi.css.impl;

import com.intellij.lang.ASTFactory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.*;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlToken;

public class CssTreeElementFactory extends ASTFactory {
  public CompositeElement createComposite(IElementType type) {
    if (type == CssElementTypes.CSS_STYLESHEET) {
      return new CssStylesheetImpl();
    }
    if (type == CssElementTypes.CSS_RULESET) {
      return new CssRulesetImpl();
    }
    if (type == CssElementTypes.CSS_DECLARATION_BLOCK) {
      return new CssBlockImpl();
    }
    if (type == CssElementTypes.CSS_DECLARATION) {
      return new CssDeclarationImpl();
    }
    if (type == CssElementTypes.CSS_TERM) {
      return new CssTermImpl();
    }
    if (type == CssElementTypes.CSS_SIMPLE_SELECTOR) {
      return new CssSimpleSelectorImpl();
    }
    // Selector lists, term lists and functions get a plain composite in this stub, unlike the CSS
    // plug-in, whose PSI has its own classes for them.
    return super.createComposite(type);
  }

  public LeafPsiElement createLeaf(IElementType type, CharSequence text) {
    return new CssTokenImpl(type, text);
  }

  public static class CssTokenImpl extends LeafPsiElement implements XmlToken {
    CssTokenImpl(IElementType type, CharSequence text) {
      super(type, text);
    }

    public IElementType getTokenType() {
      return getElementType();
    }
  }

  public static class CssStylesheetImpl extends CompositePsiElement implements CssStylesheet {
    CssStylesheetImpl() {
      super(CssElementTypes.CSS_STYLESHEET);
    }

    public PsiElement getRulesetList() {
      return findPsiChildByType(CssElementTypes.CSS_RULESET_LIST);
    }
  }

  public static class CssRulesetImpl extends CompositePsiElement implements CssRuleset {
    CssRulesetImpl() {
      super(CssElementTypes.CSS_RULESET);
    }

    public CssBlock getBlock() {
      return (CssBlock)findPsiChildByType(CssElementTypes.CSS_DECLARATION_BLOCK);
    }
  }

  public static class CssBlockImpl extends CompositePsiElement implements CssBlock {
    CssBlockImpl() {
      super(CssElementTypes.CSS_DECLARATION_BLOCK);
    }
  }

  public static class CssDeclarationImpl extends CompositePsiElement implements CssDeclaration {
    CssDeclarationImpl() {
      super(CssElementTypes.CSS_DECLARATION);
    }
  }

  public static class CssTermImpl extends CompositePsiElement implements CssTerm {
    CssTermImpl() {
      super(CssElementTypes.CSS_TERM);
    }
  }

  public static class CssSimpleSelectorImpl extends CompositePsiElement implements CssSimpleSelector {
    CssSimpleSelectorImpl() {
      super(CssElementTypes.CSS_SIMPLE_SELECTOR);
    }
  }
}
