/*
 * Adapts MavenElement to the diagram framework. It finds the Maven project the user is working
 * with from an action's data context, accepts only MavenElement objects as nodes, and draws each
 * node's label in the element's title colour. The label is bold, or struck out when the artifact
 * is excluded. No tooltip text is supplied.
 */
package org.jetbrains.idea.maven.ext.uml;

import com.intellij.diagram.AbstractDiagramElementManager;
import com.intellij.diagram.presentation.DiagramState;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKeys;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.ui.SimpleColoredText;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.ui.PlatformColors;

import org.jetbrains.idea.maven.model.MavenArtifactState;
import org.jetbrains.idea.maven.project.MavenProject;
import org.jetbrains.idea.maven.utils.MavenDataKeys;
import org.jetbrains.idea.maven.utils.actions.MavenActionUtil;

public class MavenUmlElementManager extends AbstractDiagramElementManager<MavenElement> {
    private static final SimpleTextAttributes PROJECT_ATTRS = new SimpleTextAttributes(SimpleTextAttributes.STYLE_BOLD, PlatformColors.BLUE);

    @Override
    public MavenElement findInDataContext(final DataContext context) {
        Project project = CommonDataKeys.PROJECT.getData(context);
        if (project == null) {
            return null;
        }

        // Outside the Maven projects tree, an element is offered only while a file editor shows a
        // file named pom.xml. The name check ignores case, so "POM.XML" also passes.
        if (MavenDataKeys.MAVEN_PROJECTS_TREE.getData(context) == null) {
            FileEditor editor = DataKeys.FILE_EDITOR.getData(context);
            if (editor == null) {
                return null;
            }

            PsiFile psiFile = DataKeys.PSI_FILE.getData(context);
            if (psiFile == null || !"pom.xml".equalsIgnoreCase(psiFile.getName())) {
                return null;
            }
        }

        // Even after the checks above pass, this returns null when no Maven project can be
        // resolved from the context, so the caller gets no element.
        MavenProject mavenProject = MavenActionUtil.getMavenProject(context);
        return mavenProject == null ? null : new MavenElement(project, mavenProject, null);
    }

    @Override
    public boolean isAcceptableAsNode(final Object element) {
        return element instanceof MavenElement;
    }

    @Override
    public String getElementTitle(final MavenElement element) {
        return element.getName();
    }

    @Override
    public SimpleColoredText getItemName(final Object element, final DiagramState presentation) {
        if (element instanceof MavenElement) {
            final MavenElement mavenElement = (MavenElement)element;
            // Bold is the default. For EXCLUDED artifacts, strikeout replaces bold instead of
            // being combined with it.
            int style = SimpleTextAttributes.STYLE_BOLD;
            if (mavenElement.getState() == MavenArtifactState.EXCLUDED) {
                style = SimpleTextAttributes.STYLE_STRIKEOUT;
            }

            SimpleTextAttributes attr = new SimpleTextAttributes(style, mavenElement.getTitleColor());

            return new SimpleColoredText(mavenElement.getName(), attr);
        }

        // Objects that are not MavenElements get no label.
        return null;
    }

    @Override
    public String getNodeTooltip(final MavenElement element) {
        return null;
    }
}
