// Stand-in for the host IDE's API: a colour scheme; this one is the default scheme, where each key has its own
// default attributes.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;

public class EditorColorsScheme {
  public TextAttributes getAttributes(TextAttributesKey key) {
    return key.getDefaultAttributes();
  }
}
