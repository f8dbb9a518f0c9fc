package examples;

import com.intellij.ide.plugins.PluginLoader;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.ex.util.LexerEditorHighlighter;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeEditorHighlighterProviders;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.options.colors.AttributesDescriptor;
import com.intellij.openapi.options.colors.ColorSettingsPage;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiWhiteSpace;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Plays the host for the LESS plug-in: loads it through its plugin.xml and runs one of its jobs on the .less file
 * named on the command line, the way the IDE would, printing what the plug-in computes.
 */
public class LessExample {
  private static final String USAGE = "usage: LessExample highlight|parse <file.less>\n" +
                                      "       LessExample colors";

  public static void main(String[] args) throws Exception {
    if (args.length < 1 || !args[0].equals("colors") && args.length < 2) {
      System.err.println(USAGE);
      System.exit(2);
    }
    PluginLoader.load("org.jetbrains.plugins.less");
    Project project = new Project("less-example");
    switch (args[0]) {
      case "highlight":
        highlight(project, Path.of(args[1]));
        break;
      case "parse":
        printTree(parse(project, Path.of(args[1])), "");
        break;
      case "colors":
        showColorsPage();
        break;
      default:
        System.err.println(USAGE);
        System.exit(2);
    }
  }

  private static PsiFile parse(Project project, Path path) throws Exception {
    return PsiFileFactory.getInstance(project).createFileFromText(path.getFileName().toString(), Files.readString(path));
  }

  /** The editor's highlighting: the editor highlighter that the file type's provider makes. */
  private static void highlight(Project project, Path path) throws Exception {
    FileType fileType = FileTypeManager.getInstance().getFileTypeByFileName(path.getFileName().toString());
    System.out.println("File type: " + fileType.getName() + " (" + fileType.getDescription() + ")");
    EditorHighlighter highlighter = FileTypeEditorHighlighterProviders.INSTANCE.allForFileType(fileType).get(0)
      .getEditorHighlighter(project, fileType, null, new EditorColorsScheme());
    printHighlighting(highlighter, Files.readString(path));
  }

  private static void printHighlighting(EditorHighlighter highlighter, String text) {
    highlighter.setText(text);
    for (HighlighterIterator iterator = highlighter.createIterator(0); !iterator.atEnd(); iterator.advance()) {
      String token = text.substring(iterator.getStart(), iterator.getEnd());
      if (!token.isBlank()) {
        String keys = Arrays.stream(iterator.getTextAttributesKeys()).map(TextAttributesKey::getExternalName)
          .collect(Collectors.joining(", "));
        System.out.printf("  %-22s %-24s %s%s%n", iterator.getTokenType(), quote(token), keys.isEmpty() ? "-" : keys,
                          iterator.getTextAttributes() == null ? "" : " (" + iterator.getTextAttributes() + ")");
      }
    }
  }

  /** The settings screen: the colour pages that plugin.xml registers, with their demo text highlighted. */
  private static void showColorsPage() {
    for (ColorSettingsPage page : ColorSettingsPage.EP_NAME.getExtensionList()) {
      System.out.println("Colour settings page \"" + page.getDisplayName() + "\", icon " +
                         page.getIcon().getIconWidth() + "x" + page.getIcon().getIconHeight());
      for (AttributesDescriptor descriptor : page.getAttributeDescriptors()) {
        System.out.println("  " + descriptor.getDisplayName() + ": " + descriptor.getKey() +
                           " (" + descriptor.getKey().getDefaultAttributes() + ")");
      }
      System.out.println("  colour descriptors: " + page.getColorDescriptors().length +
                         ", highlighting tags: " + page.getAdditionalHighlightingTagToDescriptorMap().size());
      System.out.println("Demo text:\n" + page.getDemoText());
      System.out.println("Demo text highlighted:");
      printHighlighting(new LexerEditorHighlighter(page.getHighlighter(), new EditorColorsScheme()), page.getDemoText());
    }
  }

  /** The PSI viewer: each element with its class and type, leaves with their text; whitespace is left out. */
  private static void printTree(PsiElement element, String indent) {
    if (element instanceof PsiWhiteSpace) {
      return;
    }
    String text = element.getFirstChild() == null ? " " + quote(element.getText()) : "";
    System.out.println(indent + (element instanceof PsiFile ? element.toString()
                                 : element instanceof PsiErrorElement ? "PsiErrorElement: " + ((PsiErrorElement)element).getErrorDescription()
                                 : element.getClass().getSimpleName() + "(" + element.getNode().getElementType() + ")" + text));
    for (PsiElement child : element.getChildren()) {
      printTree(child, indent + "  ");
    }
  }

  private static String quote(String text) {
    return "'" + text.replace("\n", "\\n") + "'";
  }
}
