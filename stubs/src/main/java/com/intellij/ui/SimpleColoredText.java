// Stand-in for the host IDE's API: a text with its style and colour.
package com.intellij.ui;

public class SimpleColoredText {
  private final String text;
  private final SimpleTextAttributes attributes;

  public SimpleColoredText(String text, SimpleTextAttributes attributes) {
    this.text = text;
    this.attributes = attributes;
  }

  public String getText() {
    return text;
  }

  public SimpleTextAttributes getAttributes() {
    return attributes;
  }
}
