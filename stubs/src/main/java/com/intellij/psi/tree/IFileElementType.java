// Stand-in for the host IDE's API: the type of a file's root node.
package com.intellij.psi.tree;

import com.intellij.lang.Language;

public class IFileElementType extends ILazyParseableElementType {
  public IFileElementType(String debugName, Language language) {
    super(debugName, language);
  }
}
