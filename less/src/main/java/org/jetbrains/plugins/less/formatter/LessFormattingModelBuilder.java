/*
 * Gives the CSS formatter a LESS extension. The extension builds blocks for LESS variable
 * declarations and mixins, and it substitutes LESS root and ruleset blocks so that their spacing
 * overrides take effect. For each child element, the extension reports whether it added a block,
 * and it adds nothing for children it does not handle.
 */
package org.jetbrains.plugins.less.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssStylesheet;
import com.intellij.psi.css.codeStyle.CssCodeStyleSettings;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.util.editor.CssFormattingModelBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlToken;

import java.util.List;

import org.jetbrains.plugins.less.psi.LESSGtMixinImpl;
import org.jetbrains.plugins.less.psi.LESSMixinImpl;
import org.jetbrains.plugins.less.psi.LESSVariableDeclarationImpl;

public class LessFormattingModelBuilder extends CssFormattingModelBuilder {
  /**
   * Always returns the same shared extension, which has no fields and so keeps no per-file state.
   */
  protected CssFormattingExtension createExtension() {
    return LessFormattingExtension.INSTANCE;
  }

  protected static class LessFormattingExtension extends CssFormattingModelBuilder.CssFormattingExtension {
    static final LessFormattingExtension INSTANCE = new LessFormattingExtension();


    /**
     * Only a closing brace gets normal indent, and only when ALIGN_CLOSING_BRACE_WITH_PROPERTIES
     * is set. Every other token gets no indent.
     */
    public Indent getTokenIndent(XmlToken token,
                                 CssCodeStyleSettings codeStyleSettings,
                                 IElementType nestingLevel) {
      if (token.getTokenType() == CssElementTypes.CSS_RBRACE &&
          codeStyleSettings.ALIGN_CLOSING_BRACE_WITH_PROPERTIES) {
        return Indent.getNormalIndent();
      }
      else {
        return Indent.getNoneIndent();
      }
    }

    /**
     * Returns true after adding exactly one block for a handled LESS child. Otherwise it returns
     * false and adds nothing.
     */
    public boolean addSubBlocksOfExtendedLanguage(PsiElement childElement,
                                                  CssCodeStyleSettings codeStyleSettings,
                                                  int maxPropertyValueLength,
                                                  List<Block> subBlocks) {
      if (childElement instanceof LESSVariableDeclarationImpl) {
        Alignment valueAlignment = null;
        // When VALUE_ALIGNMENT is 1 or 2, a fresh alignment is created for this declaration alone.
        // Otherwise no value alignment is passed.
        if (codeStyleSettings.VALUE_ALIGNMENT == 2 ||
            codeStyleSettings.VALUE_ALIGNMENT == 1) {
          valueAlignment = Alignment.createAlignment(true);
        }
        // Declarations directly inside a declaration block are indented one level. Elsewhere, for
        // example at the top of the stylesheet, they get no indent.
        final Indent indent = (childElement.getParent().getNode().getElementType() == CssElementTypes.CSS_DECLARATION_BLOCK) ? Indent.getNormalIndent() : Indent.getNoneIndent();
        // The caller's maxPropertyValueLength fills the property-name-length parameter, and the
        // element's own text length fills the value-length parameter.
        subBlocks.add(new CssPropertyBlock(childElement.getNode(), codeStyleSettings, indent,
                                              maxPropertyValueLength, INSTANCE,
                                              childElement.getTextLength(), null,
                                              valueAlignment));
        return true;
      }
      else if (childElement instanceof LESSMixinImpl) {
        Alignment valueAlignment = null;
        if (codeStyleSettings.VALUE_ALIGNMENT == 2 ||
            codeStyleSettings.VALUE_ALIGNMENT == 1) {
          valueAlignment = Alignment.createAlignment(true);
        }
        // Mixin declarations are always indented normally, wherever they appear.
        subBlocks.add(new LESSMixinBlock(childElement.getNode(),
                                codeStyleSettings,
                                Indent.getNormalIndent(),
                                maxPropertyValueLength, INSTANCE,
                                childElement.getTextLength(),
                                null,
                                valueAlignment));
        return true;
      }
      else if (childElement instanceof LESSGtMixinImpl &&
               childElement.getParent() != null && 
               (childElement.getParent().getParent() instanceof CssStylesheet)) {
        subBlocks.add(new LeafBlock(childElement.getNode(), Indent.getNoneIndent()));
        return true;
      }
      return false;
    }

   /**
    * Substitutes LESSRootBlock so its spacing rules apply at the top level.
    */
   public CssRootBlock createRootBlock(final ASTNode treeElement,
                                       final CssCodeStyleSettings styleSettings,
                                       final int maxPropertyValueLength,
                                       final CssFormattingExtension extension) {
    return new LESSRootBlock(treeElement, styleSettings, maxPropertyValueLength, extension);
  }

    /**
     * Substitutes LESSRulesetBlock so every ruleset uses the LESS spacing rules.
     */
    public CssRulesetBlock createRulesetBlock(final ASTNode treeElement,
                                       final CssCodeStyleSettings styleSettings,
                                       final Indent indent,
                                       final int maxPropertyValueLength,
                                       final CssFormattingExtension extension,
                                       final Alignment simpleSelectorAlignment) {
    return new LESSRulesetBlock(treeElement, styleSettings, indent, maxPropertyValueLength, extension, simpleSelectorAlignment);
  }    
  }
}
