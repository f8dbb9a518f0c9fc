/*
 * Plugs LESS into the IDE's parsing by reusing the CSS parser definition and swapping in LESS
 * pieces: the lexer, the file node type, the comment tokens, the file PSI class and the parser.
 * The platform gets the lexer and parser from here, and createFile wraps the parsed root in a
 * LESSFileImpl.
 */
package org.jetbrains.plugins.less.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lang.css.CSSParserDefinition;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.less.LESSElementTypes;
import org.jetbrains.plugins.less.lexer.LESSLexer;
import org.jetbrains.plugins.less.psi.LESSFileImpl;

public class LESSParserDefinition extends CSSParserDefinition {

    @NotNull
    public Lexer createLexer(Project project) {
        return new LESSLexer();
    }

    public IFileElementType getFileNodeType() {
        return LESSElementTypes.LESS_FILE;
    }

    @NotNull
    public TokenSet getCommentTokens() {
        return LESSElementTypes.LESS_COMMENTS;
    }

    public PsiFile createFile(FileViewProvider fileViewProvider) {
        return new LESSFileImpl(fileViewProvider);
    }

    /**
     * Always answers MAY, so between any pair of tokens a space is neither forced nor forbidden.
     */
    public ParserDefinition.SpaceRequirements spaceExistanceTypeBetweenTokens(ASTNode left, ASTNode right) {
        return ParserDefinition.SpaceRequirements.MAY;
    }

    @NotNull
    public PsiParser createParser(Project project) {
        // Each parse gets a fresh LESSParser bound to the builder it is given, so no parser state
        // carries over between files.
        return new PsiParser() {
            @NotNull
            public ASTNode parse(final IElementType root, final PsiBuilder builder) {
                final LESSParser parser = new LESSParser(builder);
                return parser.parse(root);
            }
        };
    }
}
