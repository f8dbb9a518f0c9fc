/*
 * PSI node for the LESS_MIXIN_INVOCATION element type, created by the tree factory and adding no
 * behavior.
 */
package org.jetbrains.plugins.less.psi;

import com.intellij.psi.impl.source.tree.CompositePsiElement;

import org.jetbrains.plugins.less.LESSElementTypes;

public class LESSMixinInvocationImpl extends CompositePsiElement {
    protected LESSMixinInvocationImpl() {
        super(LESSElementTypes.LESS_MIXIN_INVOCATION);
    }
}
