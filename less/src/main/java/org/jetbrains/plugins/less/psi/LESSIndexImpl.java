/*
 * PSI node for the LESS_INDEX element type, created by the tree factory, with no behavior.
 */
package org.jetbrains.plugins.less.psi;

import com.intellij.psi.impl.source.tree.CompositePsiElement;

import org.jetbrains.plugins.less.LESSElementTypes;

public class LESSIndexImpl extends CompositePsiElement {
    protected LESSIndexImpl() {
        super(LESSElementTypes.LESS_INDEX);
    }
}
