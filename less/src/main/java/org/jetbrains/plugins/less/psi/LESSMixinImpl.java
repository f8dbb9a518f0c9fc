/*
 * PSI node for the LESS_MIXIN element type, created by the tree factory, with no behavior.
 */
package org.jetbrains.plugins.less.psi;

import com.intellij.psi.impl.source.tree.CompositePsiElement;

import org.jetbrains.plugins.less.LESSElementTypes;

public class LESSMixinImpl extends CompositePsiElement {
    protected LESSMixinImpl() {
        super(LESSElementTypes.LESS_MIXIN);
    }
}
