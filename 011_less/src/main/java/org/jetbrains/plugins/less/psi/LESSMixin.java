/*
 * Base PSI element for a LESS mixin that may come from a stub or from the syntax tree. Its name
 * comes from the stub when one exists and otherwise from the full-name identifier. Its namespace
 * is built by walking outward through enclosing rulesets and mixins and collecting the names of
 * mixins without arguments. Argument data is read through the abstract argument-list accessor and
 * feeds hasArguments, the namespace walks and the presentation text.
 */
package org.jetbrains.plugins.less.psi;

import com.google.common.collect.Lists;
import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.css.impl.CssNamedItemPresentation;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import icons.LessIcons;

import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.less.psi.impl.LESSArgumentList;
import org.jetbrains.plugins.less.psi.impl.LESSElementVisitor;
import org.jetbrains.plugins.less.psi.impl.LESSNamespace;
import org.jetbrains.plugins.less.psi.impl.LESSPrimitiveMixin;
import org.jetbrains.plugins.less.psi.stubs.impl.LessMixinStub;

public abstract class LESSMixin extends LessStubElement<LessMixinStub> implements LessRuleset, NavigatablePsiElement,
                                                                                 PsiNameIdentifierOwner {

  public LESSMixin(@NotNull LessMixinStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  public LESSMixin(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Collects outer mixin names innermost first and reverses them, so for .c inside .b inside .a
   * (none with arguments) the list becomes [a, b]. Mixins with arguments and plain rulesets add
   * nothing, but the walk continues past them.
   */
  @NotNull
  public String getNamespace() {
    List<String> namespaces = Lists.newArrayList();

    PsiElement parent = PsiTreeUtil.getParentOfType(this, PsiFile.class, CssRuleset.class, LESSMixin.class);
    while (parent != null) {
      PsiElement grandParent = parent.getParent();
      // A ruleset whose parent is a primitive mixin is replaced by that mixin, so the mixin itself
      // is tested and skipped.
      if (parent instanceof CssRuleset && grandParent instanceof LESSPrimitiveMixin) {
        parent = grandParent;
      }
      if (parent instanceof LESSMixin && !((LESSMixin)parent).hasArguments()) {
        namespaces.add(((LESSMixin)parent).getFullName());
      }
      parent = PsiTreeUtil.getParentOfType(parent, CssRuleset.class, LESSMixin.class, PsiFile.class);
    }

    // With no qualifying ancestor the list is empty and Guava's joiner yields "".
    return LESSNamespace.NAMESPACE_JOINER.join(Lists.reverse(namespaces));
  }

  /**
   * Returns null as soon as an enclosing element is not a mixin without arguments; the walk stops
   * at the file or at the first element not strictly inside context.
   */
  @Nullable // filter only non-parameterized mixins in context
  public String getNamespaceInContext(@Nullable PsiElement context) {
    List<String> namespaces = Lists.newArrayList();

    PsiElement parent = PsiTreeUtil.getParentOfType(this, PsiFile.class, CssRuleset.class, LESSMixin.class);
    // A null context places no bound, so the walk runs out to the file.
    while (parent != null && !(parent instanceof PsiFile) && (context == null || PsiTreeUtil.isAncestor(context, parent, true))) {

      PsiElement grandParent = parent.getParent();
      if (parent instanceof CssRuleset && grandParent instanceof LESSPrimitiveMixin) {
        parent = grandParent;
      }
      if (parent instanceof LESSMixin && !((LESSMixin)parent).hasArguments()) {
        namespaces.add(((LESSMixin)parent).getFullName());
      }
      else {
        // Unlike getNamespace, any other enclosing element aborts the whole lookup.
        return null;
      }

      parent = PsiTreeUtil.getParentOfType(parent, CssRuleset.class, LESSMixin.class, PsiFile.class);
    }

    return LESSNamespace.NAMESPACE_JOINER.join(Lists.reverse(namespaces));
  }

  @Override
  public int getTextOffset() {
    // Points navigation at the name rather than at the start of the element.
    PsiElement nameIdentifier = getNameIdentifier();
    return nameIdentifier != null ? nameIdentifier.getTextOffset() : super.getTextOffset();
  }

  @Override
  @NotNull
  public abstract String getName();

  public String getFullName() {
    // The stub name is preferred so the syntax tree is not loaded; without a stub, a missing
    // identifier gives "".
    LessMixinStub stub = getStub();
    if (stub != null) {
      return stub.getName();
    }
    else {
      PsiElement fullNameIdentifier = getFullNameIdentifier();
      return fullNameIdentifier != null ? fullNameIdentifier.getText() : "";
    }
  }

  @Override
  public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
    PsiElement identifier = getFullNameIdentifier();
    // Any other identifier is left unchanged, yet the element is still returned as if renamed.
    if (identifier instanceof PsiNamedElement) {
      ((PsiNamedElement)identifier).setName(name);
    }
    return this;
  }

  @NotNull
  public ItemPresentation getPresentation() {
    // Shows the name followed by the argument text, e.g. "()" when there is no argument list.
    return new CssNamedItemPresentation(this, getName() + getArgumentsString());
  }

  public boolean hasArguments() {
    // False both when the argument list element is missing and when it holds no arguments.
    return getArguments().length > 0;
  }

  @NotNull
  public LessArgument[] getArguments() {
    LESSArgumentList argumentList = getArgumentsListElement();
    return argumentList != null ? argumentList.getArguments() : LessArgument.EMPTY_ARRAY;
  }

  public String getArgumentsString() {
    LESSArgumentList argumentsListElement = getArgumentsListElement();
    // The presentable argument text is wrapped in parentheses, and a missing list still yields
    // "()".
    return argumentsListElement != null ? "(" + argumentsListElement.getPresentableString() + ")" : "()";
  }

  public Icon getIcon(int flags) {
    return LessIcons.Mixin;
  }

  @Nullable
  public abstract LESSArgumentList getArgumentsListElement();

  @Nullable
  public abstract PsiElement getFullNameIdentifier();

  @NotNull
  public PsiElement getTargetForReference() {
    return this;
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // LESS-aware visitors receive the mixin-specific callback, and every other visitor gets the
    // generic element visit.
    if (visitor instanceof LESSElementVisitor) {
      ((LESSElementVisitor)visitor).visitMixin(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
