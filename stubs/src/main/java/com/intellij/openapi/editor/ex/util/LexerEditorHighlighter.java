// Stand-in for the host IDE's API: an editor highlighter that runs a syntax highlighter's lexer over the text.
package com.intellij.openapi.editor.ex.util;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.psi.tree.IElementType;

public class LexerEditorHighlighter implements EditorHighlighter {
  private final SyntaxHighlighter myHighlighter;
  private final EditorColorsScheme myScheme;
  private CharSequence myText = "";

  public LexerEditorHighlighter(SyntaxHighlighter highlighter, EditorColorsScheme scheme) {
    myHighlighter = highlighter;
    myScheme = scheme;
  }

  public void setText(CharSequence text) {
    myText = text;
  }

  /**
   * Lexes again from offset zero on each call, with no cached token segments as the platform
   * keeps.
   */
  public HighlighterIterator createIterator(int startOffset) {
    Lexer lexer = myHighlighter.getHighlightingLexer();
    lexer.start(myText);
    while (lexer.getTokenType() != null && lexer.getTokenEnd() <= startOffset) {
      lexer.advance();
    }
    return new HighlighterIterator() {
      public int getStart() {
        return lexer.getTokenStart();
      }

      public int getEnd() {
        return lexer.getTokenEnd();
      }

      public IElementType getTokenType() {
        return lexer.getTokenType();
      }

      public TextAttributesKey[] getTextAttributesKeys() {
        return myHighlighter.getTokenHighlights(lexer.getTokenType());
      }

      public TextAttributes getTextAttributes() {
        TextAttributesKey[] keys = getTextAttributesKeys();
        // Uses only the last key; the platform merges all keys' attributes.
        return keys.length == 0 ? null : myScheme.getAttributes(keys[keys.length - 1]);
      }

      public void advance() {
        lexer.advance();
      }

      public boolean atEnd() {
        return lexer.getTokenType() == null;
      }
    };
  }
}
