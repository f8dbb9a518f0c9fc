/*
 * Formatter block for a LESS mixin that reuses the CSS property-block layout but keeps the dot of
 * a mixin name joined to the name.
 */
package org.jetbrains.plugins.less.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.lang.ASTNode;
import com.intellij.psi.css.codeStyle.CssCodeStyleSettings;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.util.editor.CssFormattingModelBuilder;

public class LESSMixinBlock extends CssFormattingModelBuilder.CssPropertyBlock {

  public LESSMixinBlock(final ASTNode node,
                  final CssCodeStyleSettings cssCodeStyleSettings,
                  final Indent defaultIndent,
                  final int maxPropNameLength,
                  final CssFormattingModelBuilder.CssFormattingExtension extension,
                  final int maxValLength,
                  Alignment indentOptionsAlignment,
                  Alignment valueAlignment) {
    super(node, cssCodeStyleSettings, defaultIndent, maxPropNameLength, extension, maxValLength, indentOptionsAlignment, valueAlignment);
  }

  /**
   * Assumes both children are CssFormatterBlock instances, because they are cast without a check.
   */
  @Override
  public Spacing getSpacing(final Block child1, final Block child2) {
    // A period followed by an identifier or function token, as in .rounded or .rounded(, gets no
    // space and no line break. Every other pair falls through to the CSS rules.
    if (((CssFormattingModelBuilder.CssFormatterBlock)child1).getNode().getElementType() == CssElementTypes.CSS_PERIOD &&
        (((CssFormattingModelBuilder.CssFormatterBlock)child2).getNode().getElementType() == CssElementTypes.CSS_IDENT || ((CssFormattingModelBuilder.CssFormatterBlock)child2).getNode().getElementType() ==  CssElementTypes.CSS_FUNCTION_TOKEN)) {
      return Spacing.createSpacing(0,0,0,false, 0);
    }
    return super.getSpacing(child1, child2);  
  }
}
