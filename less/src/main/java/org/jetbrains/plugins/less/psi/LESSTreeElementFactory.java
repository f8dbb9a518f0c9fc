package org.jetbrains.plugins.less.psi;

import com.intellij.psi.css.impl.CssTreeElementFactory;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.LazyParseableElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.less.LESSElementTypes;

/**
 * Maps each LESS element type to its PSI class and hands every other type to the CSS factory.
 */
public class LESSTreeElementFactory extends CssTreeElementFactory {

    /**
     * Types are compared by identity, so each LESS type must be the single shared instance from
     * LESSElementTypes. The method never returns null.
     */
    @NotNull
    public CompositeElement createComposite(IElementType type) {
        if (type == LESSElementTypes.LESS_VARIABLE_DECLARATION) {
            final LESSVariableDeclarationImpl result = new LESSVariableDeclarationImpl();
            if (result != null) {
                return result;
            }
        } else if (type == LESSElementTypes.LESS_VARIABLE) {
            final LESSVariableImpl result = new LESSVariableImpl();
            if (result != null) {
                return result;
            }
        } else if (type == LESSElementTypes.LESS_INDEX) {
            final LESSIndexImpl result = new LESSIndexImpl();
            if (result != null) {
                return result;
            }
        } else if (type == LESSElementTypes.LESS_OPERATION) {
            final LESSOperationImpl result = new LESSOperationImpl();
            if (result != null) {
                return result;
            }
        } else if (type == LESSElementTypes.LESS_MIXIN) {
            final LESSMixinImpl result = new LESSMixinImpl();
            if (result != null) {
                return result;
            }
        } else if (type == LESSElementTypes.LESS_MIXIN_INVOCATION) {
            final LESSMixinInvocationImpl result = new LESSMixinInvocationImpl();
            if (result != null) {
                return result;
            }
        } else if (type == LESSElementTypes.LESS_GUARD) {
            final LESSGuardImpl result = new LESSGuardImpl();
            if (result != null) {
                return result;
            }
        } else if (type == LESSElementTypes.LESS_GT_MIXIN) {
            final LESSGtMixinImpl result = new LESSGtMixinImpl();
            if (result != null) {
                return result;
            }
        } else if (type == LESSElementTypes.LESS_INTERPOLATION) {
            final LESSInterpolationImpl result = new LESSInterpolationImpl();
            if (result != null) {
                return result;
            }
        } else {
            // Any type not listed above, including every plain CSS type, is built by the CSS
            // factory.
            final CompositeElement result = super.createComposite(type);
            if (result != null) {
                return result;
            }
        }
        // Reached when the CSS factory returns null for a type, which keeps the NotNull contract.
        throw new IllegalStateException();
    }

    public LazyParseableElement createLazy(ILazyParseableElementType type, CharSequence text) {
        return null;
    }
}
