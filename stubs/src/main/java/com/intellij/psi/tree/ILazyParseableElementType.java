// Stand-in for the host IDE's API: the type of a node whose content is parsed when it is first needed.
package com.intellij.psi.tree;

import com.intellij.lang.Language;

public class ILazyParseableElementType extends IElementType {
  public ILazyParseableElementType(String debugName, Language language) {
    super(debugName, language);
  }
}
