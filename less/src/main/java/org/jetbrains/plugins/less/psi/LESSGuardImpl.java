/*
 * PSI node for the LESS_GUARD element type, created by the tree factory, with no behavior.
 */
package org.jetbrains.plugins.less.psi;

import com.intellij.psi.impl.source.tree.CompositePsiElement;

import org.jetbrains.plugins.less.LESSElementTypes;

public class LESSGuardImpl extends CompositePsiElement {
    protected LESSGuardImpl() {
        super(LESSElementTypes.LESS_GUARD);
    }
}
