// Stand-in for the host IDE's API: highlights the text of an editor.
package com.intellij.openapi.editor.highlighter;

public interface EditorHighlighter {
  void setText(CharSequence text);

  /** An iterator over the highlighted tokens, from the token that holds the offset. */
  HighlighterIterator createIterator(int startOffset);
}
