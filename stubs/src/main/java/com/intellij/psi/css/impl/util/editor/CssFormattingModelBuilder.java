// Stand-in for the host IDE's API: the CSS plug-in's formatter. The root block holds the style sheet's items; a
// ruleset block holds its selectors and its declaration block's braces and items (declarations and nested rulesets
// one indent in); a property block holds a declaration's name, colon and value. An extension lets a dialect add
// blocks of its own and replace the root and ruleset blocks.
package com.intellij.psi.css.impl.util.editor;

import com.intellij.formatting.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.css.codeStyle.CssCodeStyleSettings;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlToken;

import java.util.ArrayList;
import java.util.List;

public class CssFormattingModelBuilder implements FormattingModelBuilder {
  protected CssFormattingExtension createExtension() {
    return new CssFormattingExtension();
  }

  /** The root block of the element's file; property values are not aligned here, so no maximum length is needed. */
  public Block createModel(PsiElement element, CodeStyleSettings settings) {
    // Returns the root block itself, unlike the IDE's FormattingModelBuilder, whose createModel
    // returns a FormattingModel that wraps the root block.
    CssFormattingExtension extension = createExtension();
    return extension.createRootBlock(element.getContainingFile().getNode(),
                                     settings.getCustomSettings(CssCodeStyleSettings.class), 0, extension);
  }

  private static IElementType typeOf(Block block) {
    return ((ASTBlock)block).getNode().getElementType();
  }

  public static class CssFormattingExtension {
    public Indent getTokenIndent(XmlToken token, CssCodeStyleSettings settings, IElementType nestingLevel) {
      return Indent.getNoneIndent();
    }

    /** Adds the blocks of a dialect's own element and returns true, or returns false to leave the element to CSS. */
    public boolean addSubBlocksOfExtendedLanguage(PsiElement childElement, CssCodeStyleSettings settings,
                                                  int maxPropertyValueLength, List<Block> subBlocks) {
      return false;
    }

    public CssRootBlock createRootBlock(ASTNode node, CssCodeStyleSettings settings, int maxPropertyValueLength,
                                       CssFormattingExtension extension) {
      return new CssRootBlock(node, settings, maxPropertyValueLength, extension);
    }

    public CssRulesetBlock createRulesetBlock(ASTNode node, CssCodeStyleSettings settings, Indent indent,
                                             int maxPropertyValueLength, CssFormattingExtension extension,
                                             Alignment simpleSelectorAlignment) {
      return new CssRulesetBlock(node, settings, indent, maxPropertyValueLength, extension, simpleSelectorAlignment);
    }
  }

  public abstract static class CssFormatterBlock implements ASTBlock {
    protected final ASTNode myNode;
    protected final CssCodeStyleSettings mySettings;
    protected final CssFormattingExtension myExtension;
    protected final int myMaxPropertyValueLength;
    private final Indent myIndent;
    private List<Block> mySubBlocks;

    protected CssFormatterBlock(ASTNode node, CssCodeStyleSettings settings, Indent indent, int maxPropertyValueLength,
                                CssFormattingExtension extension) {
      myNode = node;
      mySettings = settings;
      myIndent = indent;
      myMaxPropertyValueLength = maxPropertyValueLength;
      myExtension = extension;
    }

    public ASTNode getNode() {
      return myNode;
    }

    public Indent getIndent() {
      return myIndent;
    }

    public boolean isLeaf() {
      return false;
    }

    public List<Block> getSubBlocks() {
      if (mySubBlocks == null) {
        mySubBlocks = new ArrayList<>();
        buildSubBlocks(mySubBlocks);
      }
      return mySubBlocks;
    }

    protected abstract void buildSubBlocks(List<Block> blocks);

    /** The block of a child node: the extension's, or a ruleset, property or leaf block. */
    protected void addBlock(ASTNode child, Indent indent, List<Block> blocks) {
      if (child.getPsi() instanceof PsiWhiteSpace || child.getTextLength() == 0 ||
          myExtension.addSubBlocksOfExtendedLanguage(child.getPsi(), mySettings, myMaxPropertyValueLength, blocks)) {
        return;
      }
      if (child.getElementType() == CssElementTypes.CSS_RULESET) {
        blocks.add(myExtension.createRulesetBlock(child, mySettings, indent, myMaxPropertyValueLength, myExtension, null));
      }
      else if (child.getElementType() == CssElementTypes.CSS_DECLARATION) {
        blocks.add(new CssPropertyBlock(child, mySettings, indent, 0, myExtension, myMaxPropertyValueLength, null, null));
      }
      else {
        blocks.add(new LeafBlock(child, indent));
      }
    }

    public String toString() {
      return getClass().getSimpleName() + "(" + myNode.getElementType() + ")";
    }
  }

  public static class CssRootBlock extends CssFormatterBlock {
    public CssRootBlock(ASTNode node, CssCodeStyleSettings settings, int maxPropertyValueLength,
                        CssFormattingExtension extension) {
      super(node, settings, Indent.getNoneIndent(), maxPropertyValueLength, extension);
    }

    protected void buildSubBlocks(List<Block> blocks) {
      addItems(myNode, blocks);
    }

    private void addItems(ASTNode node, List<Block> blocks) {
      for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
        if (child.getElementType() == CssElementTypes.CSS_STYLESHEET || child.getElementType() == CssElementTypes.CSS_RULESET_LIST) {
          addItems(child, blocks);
        }
        else {
          addBlock(child, Indent.getNoneIndent(), blocks);
        }
      }
    }

    /** Each item on a line of its own, with up to two blank lines kept; ";" right after its item. */
    public Spacing getSpacing(Block child1, Block child2) {
      if (typeOf(child2) == CssElementTypes.CSS_SEMICOLON) {
        return Spacing.createSpacing(0, 0, 0, false, 0);
      }
      return Spacing.createSpacing(0, 0, 1, true, 2);
    }
  }

  public static class CssRulesetBlock extends CssFormatterBlock {
    public CssRulesetBlock(ASTNode node, CssCodeStyleSettings settings, Indent indent, int maxPropertyValueLength,
                           CssFormattingExtension extension, Alignment simpleSelectorAlignment) {
      super(node, settings, indent, maxPropertyValueLength, extension);
    }

    protected void buildSubBlocks(List<Block> blocks) {
      for (ASTNode child = myNode.getFirstChildNode(); child != null; child = child.getTreeNext()) {
        if (child.getElementType() != CssElementTypes.CSS_DECLARATION_BLOCK) {
          addBlock(child, Indent.getNoneIndent(), blocks);
          continue;
        }
        for (ASTNode item = child.getFirstChildNode(); item != null; item = item.getTreeNext()) {
          IElementType type = item.getElementType();
          if (type == CssElementTypes.CSS_LBRACE || type == CssElementTypes.CSS_RBRACE) {
            blocks.add(new LeafBlock(item, myExtension.getTokenIndent((XmlToken)item.getPsi(), mySettings, child.getElementType())));
          }
          else {
            addBlock(item, Indent.getNormalIndent(), blocks);
          }
        }
      }
    }

    /** One space before "{"; a line break after "{" and ";" and before "}"; nothing before ";" and ","; else one space. */
    public Spacing getSpacing(Block child1, Block child2) {
      IElementType type1 = typeOf(child1);
      IElementType type2 = typeOf(child2);
      if (type2 == CssElementTypes.CSS_LBRACE) {
        return Spacing.createSpacing(1, 1, 0, false, 0);
      }
      if (type1 == CssElementTypes.CSS_LBRACE || type1 == CssElementTypes.CSS_SEMICOLON || type2 == CssElementTypes.CSS_RBRACE) {
        return Spacing.createSpacing(0, 0, 1, true, 1);
      }
      if (type2 == CssElementTypes.CSS_SEMICOLON || type2 == CssElementTypes.CSS_COMMA) {
        return Spacing.createSpacing(0, 0, 0, false, 0);
      }
      return Spacing.createSpacing(1, 1, 0, true, 1);
    }
  }

  public static class CssPropertyBlock extends CssFormatterBlock {
    public CssPropertyBlock(ASTNode node, CssCodeStyleSettings settings, Indent indent, int maxPropNameLength,
                            CssFormattingExtension extension, int maxValLength, Alignment alignment,
                            Alignment valueAlignment) {
      super(node, settings, indent, maxValLength, extension);
    }

    protected void buildSubBlocks(List<Block> blocks) {
      for (ASTNode child = myNode.getFirstChildNode(); child != null; child = child.getTreeNext()) {
        if (!(child.getPsi() instanceof PsiWhiteSpace) && child.getTextLength() > 0) {
          blocks.add(new LeafBlock(child, Indent.getNoneIndent()));
        }
      }
    }

    /** Nothing before ":" and one space after it. */
    public Spacing getSpacing(Block child1, Block child2) {
      if (typeOf(child2) == CssElementTypes.CSS_COLON) {
        return Spacing.createSpacing(0, 0, 0, false, 0);
      }
      return Spacing.createSpacing(1, 1, 0, typeOf(child1) != CssElementTypes.CSS_COLON, 1);
    }
  }

  /** A node formatted as it is, whitespace inside included. */
  public static class LeafBlock extends CssFormatterBlock {
    public LeafBlock(ASTNode node, Indent indent) {
      super(node, null, indent, 0, null);
    }

    public boolean isLeaf() {
      return true;
    }

    protected void buildSubBlocks(List<Block> blocks) {
    }

    public Spacing getSpacing(Block child1, Block child2) {
      return null;
    }
  }
}
