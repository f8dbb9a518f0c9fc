/*
 * Maps LESS element types to their PSI node classes while the tree is built, and hands every other
 * type to the CSS factory. A type that neither one handles ends in an exception.
 */
package org.jetbrains.plugins.less.psi;

import com.intellij.psi.css.impl.CssTreeElementFactory;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.LazyParseableElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.less.LESSElementTypes;

public class LESSTreeElementFactory extends CssTreeElementFactory {

    @NotNull
    public CompositeElement createComposite(IElementType type) {
        // Types are compared by identity against the shared element type constants, so a new LESS
        // type needs its own branch here.
        if (type == LESSElementTypes.LESS_VARIABLE_DECLARATION) {
            return new LESSVariableDeclarationImpl();
        } else if (type == LESSElementTypes.LESS_VARIABLE) {
            return new LESSVariableImpl();
        } else if (type == LESSElementTypes.LESS_INDEX) {
            return new LESSIndexImpl();
        } else if (type == LESSElementTypes.LESS_OPERATION) {
            return new LESSOperationImpl();
        } else if (type == LESSElementTypes.LESS_MIXIN) {
            return new LESSMixinImpl();
        } else if (type == LESSElementTypes.LESS_MIXIN_INVOCATION) {
            return new LESSMixinInvocationImpl();
        } else if (type == LESSElementTypes.LESS_GUARD) {
            return new LESSGuardImpl();
        } else if (type == LESSElementTypes.LESS_GT_MIXIN) {
            return new LESSGtMixinImpl();
        } else if (type == LESSElementTypes.LESS_INTERPOLATION) {
            return new LESSInterpolationImpl();
        } else {
            // Ordinary CSS nodes come from the CSS factory; a null from it means no class exists
            // for the type, which leads to the exception below.
            final CompositeElement result = super.createComposite(type);
            if (result != null) {
                return result;
            }
        }
        throw new IllegalStateException();
    }

    public LazyParseableElement createLazy(ILazyParseableElementType type, CharSequence text) {
        return null;
    }
}
