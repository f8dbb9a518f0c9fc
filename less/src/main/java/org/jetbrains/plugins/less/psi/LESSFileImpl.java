/*
 * PSI root of a LESS file that lazily gathers every variable declaration in its tree into a
 * name-keyed multimap and caches it. Any subtree change drops the cache, so the next
 * getVariableDeclarations call walks the tree again.
 */
package org.jetbrains.plugins.less.psi;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssStylesheet;
import com.intellij.util.containers.MultiMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.less.LESSFileType;
import org.jetbrains.plugins.less.LESSLanguage;

public class LESSFileImpl extends PsiFileBase implements LESSFile {

    /**
     * Null means not built yet or cleared by an edit; it is filled on demand.
     */
    private MultiMap<String, LESSVariableDeclarationImpl> myVariableDeclarations;

    public LESSFileImpl(FileViewProvider fileViewProvider) {
        super(fileViewProvider, LESSLanguage.INSTANCE);
    }

    @NotNull
    public FileType getFileType() {
        return LESSFileType.LESS;
    }

    public String toString() {
        return "LESS File:" + getName();
    }

    public void subtreeChanged() {
        super.subtreeChanged();
        // Clearing after the super call makes the next lookup rebuild from the edited tree instead
        // of returning stale declarations.
        myVariableDeclarations = null;
    }

    public MultiMap<String, LESSVariableDeclarationImpl> getVariableDeclarations() {
        if (myVariableDeclarations == null) {
            myVariableDeclarations = collectVariableDeclarations(this);
        }
        return myVariableDeclarations;
    }

    public CssStylesheet getStylesheet() {
        // Assumes the first child is the stylesheet node; any other first child fails the cast.
        return (CssStylesheet) getFirstChild();
    }

    private MultiMap<String, LESSVariableDeclarationImpl> collectVariableDeclarations(final LESSFileImpl lessFile) {
        final MultiMap<String, LESSVariableDeclarationImpl> result = new MultiMap<String, LESSVariableDeclarationImpl>();
        lessFile.accept(new LESSElementVisitor() {
            @Override
            public void visitElement(PsiElement element) {
                // Recursing into the children of every element lets the walk reach declarations at
                // any depth.
                element.acceptChildren(this);
            }

            @Override
            public void visitLESSVariableDeclaration(LESSVariableDeclarationImpl lessVariableDeclaration) {
                // The super call falls through to visitElement and so recurses into the
                // declaration's own children, collecting nested declarations too. Declarations
                // sharing a name all stay under one key.
                super.visitLESSVariableDeclaration(lessVariableDeclaration);
                result.putValue(lessVariableDeclaration.getName(), lessVariableDeclaration);
            }
        });
        return result;
    }
}
