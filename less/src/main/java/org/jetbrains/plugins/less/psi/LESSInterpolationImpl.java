/*
 * PSI node for the LESS_INTERPOLATION element type, created by the tree factory and adding no
 * behavior.
 */
package org.jetbrains.plugins.less.psi;

import com.intellij.psi.impl.source.tree.CompositePsiElement;

import org.jetbrains.plugins.less.LESSElementTypes;

public class LESSInterpolationImpl extends CompositePsiElement {
    protected LESSInterpolationImpl() {
        super(LESSElementTypes.LESS_INTERPOLATION);
    }
}
