/*
 * Runs LESS text through the highlighters that the plug-in registers and compares each token with
 * its attribute keys or token type. The first test uses the editor highlighter of the .less file
 * type. The second restarts the highlighting lexer from a saved state at every token and expects
 * the tail of a full run. The third checks the color settings page's name, icon, keys and demo
 * text.
 */
package org.jetbrains.plugins.less;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeEditorHighlighterProviders;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.options.colors.AttributesDescriptor;
import com.intellij.openapi.options.colors.ColorSettingsPage;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class LessHighlightingTest extends LessTestCase {
  /**
   * Renders each highlighter range as text=[keys], with an empty key array shown as []. Blank
   * ranges are dropped, so whitespace never appears in the expectations.
   */
  private static List<String> highlight(EditorHighlighter highlighter, String text) {
    highlighter.setText(text);
    List<String> result = new ArrayList<>();
    for (HighlighterIterator iterator = highlighter.createIterator(0); !iterator.atEnd(); iterator.advance()) {
      String token = text.substring(iterator.getStart(), iterator.getEnd());
      if (!token.isBlank()) {
        result.add(token + "=" + Arrays.toString(iterator.getTextAttributesKeys()));
      }
    }
    return result;
  }

  @Test
  void editorHighlighterOfTheFileTypeGivesEachTokenItsKey() {
    FileType fileType = FileTypeManager.getInstance().getFileTypeByFileName("a.less");
    EditorHighlighter highlighter = FileTypeEditorHighlighterProviders.INSTANCE.allForFileType(fileType).get(0)
      .getEditorHighlighter(myProject, fileType, null, new EditorColorsScheme());
    // Punctuation such as the colon, the parentheses and >= carries no key, and the
    // backtick-quoted code splits into delimiter, injected code and delimiter.
    assertEquals(List.of("// note=[CSS.COMMENT]", "@c=[LESS_VARIABLE]", ":=[]", "navy=[CSS.PROPERTY_VALUE]", ";=[]",
                         "/* x */=[CSS.COMMENT]", ".=[]", "m=[CSS.FUNCTION]", "(=[]", "@a=[LESS_VARIABLE]", ")=[]",
                         "when=[LESS_KEYWORD]", "(=[]", "@a=[LESS_VARIABLE]", ">==[]", "1=[CSS.NUMBER]", ")=[]",
                         "{=[CSS.BRACES]", "width=[CSS.PROPERTY_NAME]", ":=[]", "`=[LESS_JS_CODE_DELIM]",
                         "1+1=[LESS_INJECTED_CODE]", "`=[LESS_JS_CODE_DELIM]", "}=[CSS.BRACES]"),
                 highlight(highlighter, "// note\n@c: navy;\n/* x */\n.m(@a) when (@a >= 1) { width: `1+1` }"));
  }

  /**
   * Lexes from start to the end of the text, beginning in the given state, and lists each token as
   * text=type until the lexer has no token type left.
   */
  private static List<String> tokens(Lexer lexer, String text, int start, int state) {
    List<String> result = new ArrayList<>();
    for (lexer.start(text, start, text.length(), state); lexer.getTokenType() != null; lexer.advance()) {
      result.add(text.substring(lexer.getTokenStart(), lexer.getTokenEnd()) + "=" + lexer.getTokenType());
    }
    return result;
  }

  @Test
  void highlightingLexerRestartedFromASavedStateGoesOnAsAFullRunDoes() {
    SyntaxHighlighter highlighter = ColorSettingsPage.EP_NAME.getExtensionList().get(0).getHighlighter();
    String text = "@a: b;\n.x { .y { width: `1 + 2`; color: red; } top: c; }";
    // The reference run starts at offset 0 in state 0.
    List<String> full = tokens(highlighter.getHighlightingLexer(), text, 0, 0);
    Lexer lexer = highlighter.getHighlightingLexer();
    // At each token of a fresh run, a new lexer starts at that token's offset with the state the
    // fresh run had there. Its tokens must equal the same number of final tokens of the full run,
    // and the rest of the text serves as the failure message. This covers states inside nested
    // blocks and inside the backticks.
    for (lexer.start(text); lexer.getTokenType() != null; lexer.advance()) {
      List<String> rest = tokens(highlighter.getHighlightingLexer(), text, lexer.getTokenStart(), lexer.getState());
      assertEquals(full.subList(full.size() - rest.size(), full.size()), rest, text.substring(lexer.getTokenStart()));
    }
  }

  @Test
  void colorsPageListsTheLessKeysAndHighlightsItsDemoText() {
    ColorSettingsPage page = ColorSettingsPage.EP_NAME.getExtensionList().get(0);
    assertEquals("LESS", page.getDisplayName());
    // The page's icon is expected to be 16 pixels wide.
    assertEquals(16, page.getIcon().getIconWidth());
    assertEquals(List.of("Variable=LESS_VARIABLE", "Injected code delimiter=LESS_JS_CODE_DELIM", "Injected code=LESS_INJECTED_CODE"),
                 Arrays.stream(page.getAttributeDescriptors()).map(d -> d.getDisplayName() + "=" + d.getKey()).toList());
    // The demo text goes through a lexer-based editor highlighter built from the page's own syntax
    // highlighter. Only its first three tokens and its next-to-last token are checked.
    List<String> demo = highlight(new com.intellij.openapi.editor.ex.util.LexerEditorHighlighter(page.getHighlighter(), new EditorColorsScheme()),
                                  page.getDemoText());
    assertEquals(List.of("@the-border=[LESS_VARIABLE]", ":=[]", "1px=[CSS.NUMBER]"), demo.subList(0, 3));
    assertEquals("`=[LESS_JS_CODE_DELIM]", demo.get(demo.size() - 2));
  }
}
