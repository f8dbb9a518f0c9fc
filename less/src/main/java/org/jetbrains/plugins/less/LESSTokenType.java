/*
 * Token types for LESS, each bound to the LESS language under a debug name.
 */
package org.jetbrains.plugins.less;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NonNls;

public class LESSTokenType extends IElementType {
  public LESSTokenType(@NonNls String debugName) {
    super(debugName, LESSLanguage.INSTANCE);
  }
}
