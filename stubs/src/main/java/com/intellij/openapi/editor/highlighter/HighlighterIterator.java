// Stand-in for the host IDE's API: walks the highlighted tokens of an editor's text.
package com.intellij.openapi.editor.highlighter;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.psi.tree.IElementType;

public interface HighlighterIterator {
  int getStart();

  int getEnd();

  IElementType getTokenType();

  TextAttributesKey[] getTextAttributesKeys();

  /** The attributes of the token's last key in the editor's scheme. */
  TextAttributes getTextAttributes();

  void advance();

  boolean atEnd();
}
