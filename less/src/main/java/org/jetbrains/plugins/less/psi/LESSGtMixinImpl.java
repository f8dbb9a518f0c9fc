/*
 * PSI node for the LESS_GT_MIXIN element type, created by the tree factory and adding no behavior.
 */
package org.jetbrains.plugins.less.psi;

import com.intellij.psi.impl.source.tree.CompositePsiElement;

import org.jetbrains.plugins.less.LESSElementTypes;

public class LESSGtMixinImpl extends CompositePsiElement {
    protected LESSGtMixinImpl() {
        super(LESSElementTypes.LESS_GT_MIXIN);
    }
}
