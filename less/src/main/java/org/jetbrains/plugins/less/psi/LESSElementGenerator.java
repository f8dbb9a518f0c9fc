/*
 * Builds PSI elements by parsing small throwaway LESS snippets in an in-memory file and digging
 * the wanted node out of the tree, for use as replacements when renaming.
 */
package org.jetbrains.plugins.less.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.css.CssBlock;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.css.CssStylesheet;

public class LESSElementGenerator {

    public static LESSFile createFileFromText(Project project, String text) {
        return (LESSFile) PsiFileFactory.getInstance(project).createFileFromText("foo.less", text);
    }

    public static LESSVariableImpl createLESSVariable(final Project project, final String text) {
        // The variable text becomes the value of a dummy declaration inside a ruleset, and the
        // navigation below depends on that exact tree shape.
        final LESSFile file = createFileFromText(project, "#header {\n fake: " + text + ";\n}");
        final CssStylesheet stylesheet = file.getStylesheet();
        final CssRuleset ruleset = ((CssRuleset) stylesheet.getRulesetList().getChildren()[0]);
        final CssBlock cssBlock = ruleset.getBlock();
        // Child index 2 and the three getLastChild steps are tied to how the snippet above parses,
        // so changing the snippet means re-checking them.
        final CssDeclaration declaration = (CssDeclaration) cssBlock.getChildren()[2];
        return (LESSVariableImpl) declaration.getLastChild().getLastChild().getLastChild();
    }

    public static PsiElement createLESSVariableDeclarationName(final Project project, final String text) {
        // Appending ": fake" makes the text parse as a top-level variable declaration whose first
        // child is the name.
        final LESSFile file = createFileFromText(project, text + ": fake");
        final LESSVariableDeclarationImpl declaration = (LESSVariableDeclarationImpl) file.getStylesheet().getRulesetList().getChildren()[0];
        return declaration.getNamedElement();
    }
}
