// Stand-in for the host IDE's API: a gutter icon on a range of the file's text.
package com.intellij.lang.annotation;

import com.intellij.openapi.editor.markup.GutterIconRenderer;

public class Annotation {
  private final int myStartOffset;
  private final int myEndOffset;
  private GutterIconRenderer myGutterIconRenderer;

  public Annotation(int startOffset, int endOffset) {
    myStartOffset = startOffset;
    myEndOffset = endOffset;
  }

  public int getStartOffset() {
    return myStartOffset;
  }

  public int getEndOffset() {
    return myEndOffset;
  }

  public GutterIconRenderer getGutterIconRenderer() {
    return myGutterIconRenderer;
  }

  public void setGutterIconRenderer(GutterIconRenderer renderer) {
    myGutterIconRenderer = renderer;
  }
}
