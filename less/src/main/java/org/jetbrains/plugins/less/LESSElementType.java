/*
 * Element types for LESS tree nodes, each bound to the LESS language under a debug name.
 */
package org.jetbrains.plugins.less;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NonNls;

public class LESSElementType extends IElementType {
  public LESSElementType(@NonNls String debugName) {
    super(debugName, LESSLanguage.INSTANCE);
  }
}
