/*
 * PSI node for the LESS_OPERATION element type, created by the tree factory, adding no behavior.
 */
package org.jetbrains.plugins.less.psi;

import com.intellij.psi.impl.source.tree.CompositePsiElement;

import org.jetbrains.plugins.less.LESSElementTypes;

public class LESSOperationImpl extends CompositePsiElement {
    protected LESSOperationImpl() {
        super(LESSElementTypes.LESS_OPERATION);
    }
}
