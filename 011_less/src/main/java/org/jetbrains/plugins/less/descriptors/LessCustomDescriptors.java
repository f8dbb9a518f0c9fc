/*
 * Declares a shared pseudo-class descriptor named "extend" that applies in any CSS context, lists
 * no browser versions, is tagged CSS level 1 and has empty description strings.
 */
package org.jetbrains.plugins.less.descriptors;

import com.intellij.psi.css.descriptor.BrowserVersion;
import com.intellij.psi.css.descriptor.CssContextType;
import com.intellij.psi.css.descriptor.CssElementDescriptor;
import com.intellij.psi.css.descriptor.CssPseudoSelectorDescriptor;
import com.intellij.psi.css.impl.descriptor.CssCommonDescriptorData;
import com.intellij.psi.css.impl.descriptor.CssPseudoClassDescriptorImpl;

public interface LessCustomDescriptors {
  /**
   * As an interface constant, this single instance is implicitly public, static and final.
   */
  CssPseudoSelectorDescriptor EXTEND_PSEUDO_CLASS_DESCRIPTOR =
    new CssPseudoClassDescriptorImpl(new CssCommonDescriptorData("extend", "extend", new CssContextType[]{CssContextType.ANY},
                                                                 BrowserVersion.EMPTY_ARRAY, CssElementDescriptor.CssVersion.CSS_1, "", ""),
                                     true, true);
}
