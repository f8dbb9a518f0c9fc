/*
 * Runs as a command-line host for the LESS plug-in. main checks the argument count, loads the
 * plug-in and builds a Project, then hands the file to one job. Most jobs work on a PsiFile that
 * parse builds from the file's text. highlight and showColorsPage both print tokens through
 * printHighlighting. showColorGutter, rename and showCssSupport walk the elements that allElements
 * collects. position turns an offset into line:column, and quote escapes newlines so each printed
 * item stays on one line.
 */
package examples;

import com.intellij.codeInsight.daemon.impl.AnnotationHolderImpl;
import com.intellij.codeInspection.InspectionEngine;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.ide.plugins.PluginLoader;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.Annotator;
import com.intellij.lexer.Lexer;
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
import com.intellij.psi.*;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssElementDescriptorProvider;
import com.intellij.psi.css.CssPropertyDescriptor;
import com.intellij.psi.css.CssSimpleSelector;
import com.intellij.psi.css.browse.AbstractColorGutterRenderer;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.util.table.CssElementDescriptorProviderImpl;
import com.intellij.psi.css.index.CssSupportedFileTypesProvider;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.stream.Collectors;

/**
 * Plays the host for the LESS plug-in: loads it through its plugin.xml and runs one of its jobs on the .less file
 * named on the command line, the way the IDE would, printing what the plug-in computes.
 */
public class LessExample {
  private static final String USAGE = "usage: LessExample highlight|parse|inspect|format|css <file.less>\n" +
                                      "       LessExample colors\n" +
                                      "       LessExample gutter <file.less> [new colour, default #ff8800]\n" +
                                      "       LessExample rename <file.less> <@old name> <@new name>";
  /**
   * Annotators and local inspections are looked up by language, so only those registered for the
   * parsed file's language run.
   */
  private static final LanguageExtension<Annotator> ANNOTATORS = new LanguageExtension<>("com.intellij.annotator");
  private static final LanguageExtension<LocalInspectionTool> INSPECTIONS = new LanguageExtension<>("com.intellij.localInspection");

  public static void main(String[] args) throws Exception {
    // && binds tighter than ||. The three clauses therefore reject: no subcommand; fewer than two
    // arguments for anything but colors; and fewer than four arguments for rename.
    if (args.length < 1 || !args[0].equals("colors") && args.length < 2 || args[0].equals("rename") && args.length < 4) {
      System.err.println(USAGE);
      System.exit(2);
    }
    // The plug-in is loaded only after the argument check, so a usage error exits without loading
    // it.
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
      case "gutter":
        showColorGutter(project, parse(project, Path.of(args[1])), args.length > 2 ? args[2] : "#ff8800");
        break;
      case "inspect":
        inspect(parse(project, Path.of(args[1])));
        break;
      case "rename":
        rename(parse(project, Path.of(args[1])), args[2], args[3]);
        break;
      case "format":
        // Prints the reformatted file, using a new CodeStyleSettings object.
        System.out.print(CodeStyleManager.getInstance(project).reformat(parse(project, Path.of(args[1])), new CodeStyleSettings()));
        break;
      case "css":
        showCssSupport(parse(project, Path.of(args[1])));
        break;
      // Reached when the argument count was enough but the subcommand is unknown.
      default:
        System.err.println(USAGE);
        System.exit(2);
    }
  }

  private static PsiFile parse(Project project, Path path) throws Exception {
    // Only the file name, not the whole path, is given to the factory, so the extension decides
    // the file type and language. The text is read in full.
    return PsiFileFactory.getInstance(project).createFileFromText(path.getFileName().toString(), Files.readString(path));
  }

  /** The editor's highlighting: the editor highlighter that the file type's provider makes. */
  private static void highlight(Project project, Path path) throws Exception {
    FileType fileType = FileTypeManager.getInstance().getFileTypeByFileName(path.getFileName().toString());
    System.out.println("File type: " + fileType.getName() + " (" + fileType.getDescription() + ")");
    // Takes the first highlighter provider registered for the file type; an empty list throws
    // IndexOutOfBoundsException.
    EditorHighlighter highlighter = FileTypeEditorHighlighterProviders.INSTANCE.allForFileType(fileType).get(0)
      .getEditorHighlighter(project, fileType, null, new EditorColorsScheme());
    printHighlighting(highlighter, Files.readString(path));
  }

  private static void printHighlighting(EditorHighlighter highlighter, String text) {
    // The text has to be set before createIterator, because the iterator walks the tokens of the
    // last text set.
    highlighter.setText(text);
    for (HighlighterIterator iterator = highlighter.createIterator(0); !iterator.atEnd(); iterator.advance()) {
      String token = text.substring(iterator.getStart(), iterator.getEnd());
      // Whitespace-only tokens are skipped. Every other token prints its type, its quoted text,
      // the external names of its attribute keys ("-" if none) and its resolved attributes when
      // present.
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
      // The page's own lexer-based highlighter is wrapped in a LexerEditorHighlighter, so the demo
      // text goes through the same token printer as the highlight job.
      printHighlighting(new LexerEditorHighlighter(page.getHighlighter(), new EditorColorsScheme()), page.getDemoText());
    }
  }

  private static PsiElement[] allElements(PsiFile file) {
    // The predicate accepts every element, so the result is the whole tree.
    return PsiTreeUtil.collectElements(file, element -> true);
  }

  /** The highlighting pass: each registered annotator on each element; then the user picks a colour in one icon. */
  private static void showColorGutter(Project project, PsiFile file, String newColor) {
    // One holder collects the annotations of every annotator on every element.
    AnnotationHolderImpl holder = new AnnotationHolderImpl();
    for (Annotator annotator : ANNOTATORS.allForLanguage(file.getLanguage())) {
      for (PsiElement element : allElements(file)) {
        annotator.annotate(element, holder);
      }
    }
    System.out.println("Colour gutter icons:");
    for (Annotation annotation : holder) {
      System.out.println("  " + position(file, annotation.getStartOffset()) + " " +
                         quote(file.getText().substring(annotation.getStartOffset(), annotation.getEndOffset())) + ": " +
                         annotation.getGutterIconRenderer().getTooltipText());
    }
    // Only the first annotation's icon is changed; its renderer edits the file, and the whole text
    // is printed to show the edit. newColor must be a form Color.decode accepts, such as "#ff8800"
    // or "0xff8800"; any other form throws NumberFormatException.
    if (!holder.isEmpty()) {
      Annotation first = holder.get(0);
      System.out.println("Colour of the icon at " + position(file, first.getStartOffset()) + " changed to " + newColor + ":");
      ((AbstractColorGutterRenderer)first.getGutterIconRenderer()).changeColor(Color.decode(newColor), project, newColor);
      System.out.print(file.getText());
    }
  }

  /** The inspection pass: each registered inspection over the file. */
  private static void inspect(PsiFile file) {
    for (LocalInspectionTool inspection : INSPECTIONS.allForLanguage(file.getLanguage())) {
      // Runs one inspection over the whole file. Each problem is located by the text offset of its
      // element.
      List<ProblemDescriptor> problems = InspectionEngine.runInspectionOnFile(file, inspection);
      System.out.println(inspection.getGroupDisplayName() + " / " + inspection.getDisplayName() + " (" +
                         inspection.getShortName() + "): " + problems.size() + " problem(s)");
      for (ProblemDescriptor problem : problems) {
        System.out.println("  " + position(file, problem.getPsiElement().getTextOffset()) + " " + problem.getDescriptionTemplate());
      }
    }
  }

  /** Rename refactoring: the named elements called oldName, the references that resolve to them, then the new name. */
  private static void rename(PsiFile file, String oldName, String newName) {
    // The LinkedHashSet keeps declarations in the order they are found and drops duplicates.
    Set<PsiElement> declarations = new LinkedHashSet<>();
    for (PsiElement element : allElements(file)) {
      if (element instanceof PsiNamedElement && oldName.equals(((PsiNamedElement)element).getName())) {
        declarations.add(element);
      }
    }
    // This second pass starts only after every declaration is known. A poly-variant reference
    // counts when any of its results is a declaration. A plain reference is wrapped as a single
    // result, so one that resolves to null never matches.
    List<PsiReference> references = new ArrayList<>();
    for (PsiElement element : allElements(file)) {
      for (PsiReference reference : element.getReferences()) {
        ResolveResult[] results = reference instanceof PsiPolyVariantReference
                                  ? ((PsiPolyVariantReference)reference).multiResolve(false)
                                  : new ResolveResult[]{new PsiElementResolveResult(reference.resolve())};
        if (Arrays.stream(results).anyMatch(result -> declarations.contains(result.getElement()))) {
          references.add(reference);
        }
      }
    }
    System.out.println("Renaming " + oldName + " to " + newName + ": " + declarations.size() + " declaration(s), " +
                       references.size() + " use(s)");
    // Uses are renamed first, then the declarations, in the order they were collected.
    for (PsiReference reference : references) {
      reference.handleElementRename(newName);
    }
    for (PsiElement declaration : declarations) {
      ((PsiNamedElement)declaration).setName(newName);
    }
    System.out.print(file.getText());
  }

  /** The CSS plug-in on a LESS file: the descriptor provider that claims it, and the index's provider and lexer. */
  private static void showCssSupport(PsiFile file) {
    // The file's first child is the context. The first registered provider whose isMyContext
    // accepts it is used; otherwise the plain CSS provider implementation is.
    PsiElement context = file.getFirstChild();
    CssElementDescriptorProvider provider = CssElementDescriptorProvider.EP_NAME.getExtensionList().stream()
      .filter(candidate -> candidate.isMyContext(context)).findFirst().orElse(new CssElementDescriptorProviderImpl());
    System.out.println("Descriptor provider: " + provider.getClass().getSimpleName() + " (classic CSS: " +
                       provider.providesClassicCss() + ", claims no element: " + provider.isMyContext(null) + ")");
    for (PsiElement element : allElements(file)) {
      if (element instanceof CssDeclaration) {
        // A declaration's first child's text is taken as the property name.
        String name = element.getFirstChild().getText();
        CssPropertyDescriptor descriptor = provider.getPropertyDescriptor(name, element);
        System.out.println("  property " + name + ": " +
                           (descriptor == null ? "unknown" : "values " + String.join(" ", descriptor.getValues())));
      }
      else if (element instanceof CssSimpleSelector) {
        System.out.println("  selector " + element.getText() + ": possible " + provider.isPossibleSelector(element.getText(), element));
      }
    }
    // These queries use the file's first child as their context.
    System.out.println("  pseudo-class :nonsense possible: " + provider.isPossiblePseudoClass("nonsense", context) +
                       "; known pseudo-classes: " + String.join(" ", provider.getPossiblePseudoClasses(context)));
    System.out.println("  property names: " + provider.getPropertyNames(context).length + "; colour of \"red\": " +
                       provider.getColorByValue("red") + "; style reference resolves to: " +
                       provider.getStyleReference(context, 0, 1, false).resolve());
    // Only index providers whose file type is the parsed file's own type are used. Their lexer
    // runs over the raw text, without the PSI.
    for (CssSupportedFileTypesProvider index : CssSupportedFileTypesProvider.EP_NAME.getExtensionList()) {
      if (index.getSupportedFileType() != file.getFileType()) {
        continue;
      }
      Lexer lexer = index.getLexer();
      lexer.start(file.getText());
      int tokens = 0;
      List<String> ids = new ArrayList<>();
      List<String> classes = new ArrayList<>();
      IElementType previous = null;
      // Every token is counted. A hash token's text is added to ids, and the token right after a
      // period is added to classes; for example, the tokens ".", "nav" add "nav".
      for (; lexer.getTokenType() != null; lexer.advance(), tokens++) {
        if (lexer.getTokenType() == CssElementTypes.CSS_HASH) {
          ids.add(lexer.getTokenText());
        }
        else if (previous == CssElementTypes.CSS_PERIOD) {
          classes.add(lexer.getTokenText());
        }
        // previous is updated only after the checks, so the period test compares against the token
        // before the current one.
        previous = lexer.getTokenType();
      }
      System.out.println("CSS index: file type " + index.getSupportedFileType().getName() + ", language " +
                         index.getLanguage().getID() + ", " + tokens + " tokens; ids " + ids + ", classes " + classes);
    }
  }

  private static String position(PsiFile file, int offset) {
    String before = file.getText().substring(0, offset);
    return (before.split("\n", -1).length) + ":" + (offset - before.lastIndexOf('\n'));
  }

  /** The PSI viewer: each element with its class and type, leaves with their text; whitespace is left out. */
  private static void printTree(PsiElement element, String indent) {
    // A whitespace element is skipped together with its subtree.
    if (element instanceof PsiWhiteSpace) {
      return;
    }
    // Only leaves, meaning elements with no first child, print their quoted text.
    String text = element.getFirstChild() == null ? " " + quote(element.getText()) : "";
    System.out.println(indent + (element instanceof PsiFile ? element.toString()
                                 : element instanceof PsiErrorElement ? "PsiErrorElement: " + ((PsiErrorElement)element).getErrorDescription()
                                 : element.getClass().getSimpleName() + "(" + element.getNode().getElementType() + ")" + text));
    for (PsiElement child : element.getChildren()) {
      printTree(child, indent + "  ");
    }
  }

  private static String quote(String text) {
    // Newlines become "\n", so a token or snippet always prints on one line.
    return "'" + text.replace("\n", "\\n") + "'";
  }
}
