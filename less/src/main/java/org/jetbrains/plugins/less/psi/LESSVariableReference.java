/*
 * Resolves a LESS variable use by name through the variable declaration map of its containing
 * LESSFile. multiResolve returns every declaration of the name, while resolve returns one only
 * when the name has exactly one. getVariants offers every declared name, and a rename is delegated
 * to the variable element itself.
 */
package org.jetbrains.plugins.less.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.ResolveResult;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * A variable use's reference to the declarations of its name anywhere in the file, nested ones included.
 */
public class LESSVariableReference extends PsiReferenceBase<LESSVariableImpl> implements PsiPolyVariantReference {
  public LESSVariableReference(LESSVariableImpl variable) {
    super(variable);
  }

  private Collection<LESSVariableDeclarationImpl> getDeclarations() {
    // This assumes the containing file is a LESSFile; the lookup key is the use's name.
    return ((LESSFile) myElement.getContainingFile()).getVariableDeclarations().get(myElement.getName());
  }

  @NotNull
  public ResolveResult[] multiResolve(boolean incompleteCode) {
    return PsiElementResolveResult.createResults(getDeclarations());
  }

  /**
   * The declaration, if the name has exactly one.
   */
  public PsiElement resolve() {
    final Collection<LESSVariableDeclarationImpl> declarations = getDeclarations();
    // A name declared several times, such as @d declared twice in the gutter test, resolves to
    // null here, while multiResolve still lists every declaration.
    return declarations.size() == 1 ? declarations.iterator().next() : null;
  }

  @NotNull
  public Object[] getVariants() {
    return ((LESSFile) myElement.getContainingFile()).getVariableDeclarations().keySet().toArray();
  }

  public PsiElement handleElementRename(String newElementName) {
    return myElement.setName(newElementName);
  }
}
