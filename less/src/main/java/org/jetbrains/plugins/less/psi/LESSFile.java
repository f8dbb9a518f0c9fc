/*
 * Contract for a LESS file: its stylesheet root and its variable declarations grouped by name, one
 * name possibly having several.
 */
package org.jetbrains.plugins.less.psi;

import com.intellij.psi.css.CssFile;
import com.intellij.psi.css.CssStylesheet;
import com.intellij.util.containers.MultiMap;

public interface LESSFile extends CssFile {
    MultiMap<String, LESSVariableDeclarationImpl> getVariableDeclarations();
    CssStylesheet getStylesheet();
}
