/*
 * Supplies the Maven diagram's extra behaviour: data lookups for the selected nodes, node editing
 * by navigation, a custom layouter, a highlighter, and the default toolbar actions with an exclude
 * action appended. The highlighter, the edit handler and the action list are static, so every
 * instance shares them.
 */
package org.jetbrains.idea.maven.ext.uml;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramPresentationModel;
import com.intellij.diagram.extras.DiagramExtras;
import com.intellij.diagram.extras.EditNodeHandler;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.project.Project;
import com.intellij.pom.Navigatable;

import java.util.ArrayList;
import java.util.List;

public class MavenUmlExtras extends DiagramExtras<MavenElement> {
    private static final MavenUmlNodeHighlighter NODE_HIGHLIGHTER = new MavenUmlNodeHighlighter();
    /**
     * Built on the first getExtraActions call and reused after that.
     */
    private static List<AnAction> actions = null;

    private static final EditNodeHandler<MavenElement> EDIT_HANDLER = new EditNodeHandler<MavenElement>() {
        public void doEdit(final DiagramNode<MavenElement> node, final DiagramPresentationModel presentationModel) {
            // Editing a node navigates to its element and requests focus, instead of opening an
            // in-place editor.
            node.getIdentifyingElement().navigate(true);
        }
    };

    @Override
    public Object getData(final String dataId, final List<DiagramNode<MavenElement>> umlNodes, final DiagramBuilder builder) {
        // An empty selection yields no data. Otherwise only the first selected node answers, and
        // any further nodes are ignored.
        if (umlNodes.isEmpty()) return null;
        final MavenElement mavenElement = umlNodes.get(0).getIdentifyingElement();
        if (CommonDataKeys.NAVIGATABLE_ARRAY.is(dataId)) {
            final Navigatable navigatable = mavenElement.getNavigatable();
            // The navigatable key expects an array, so a single navigatable is wrapped in one. An
            // element with no navigatable gives null.
            return navigatable == null ? null : new Navigatable[]{navigatable};
        }
        if (CommonDataKeys.VIRTUAL_FILE.is(dataId)) return mavenElement.getVirtualFile();

        return null;
    }

    @Override
    public EditNodeHandler<MavenElement> getEditNodeHandler() {
        return EDIT_HANDLER;
    }

    @Override
    public Layouter getCustomLayouter(final Graph2D graph, final Project project) {
        // A fresh MavenLayouter is created on each call. The graph and project arguments are not
        // used.
        return new MavenLayouter();
    }

    @Override
    public MavenUmlNodeHighlighter getNodeHighlighter() {
        return NODE_HIGHLIGHTER;
    }

    @Override
    public List<AnAction> getExtraActions() {
        if (actions == null) {
            // Copies the superclass's default actions first, so the exclude action, looked up by
            // its ID, ends up last.
            actions = new ArrayList<>(super.getExtraActions());
            actions.add(ActionManager.getInstance().getAction("Maven.Uml.Exclude"));
        }

        return actions;
    }
}
