/*
 * Static helpers for actions: one reads the current project from an action event's data context
 * under the "project" key, and the other fetches the application-wide SvnBar component.
 */
package org.jetbrains.idea.plugin.svnbar;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

public class SvnUtils {

    public static Project getProject(final AnActionEvent anActionEvent) {
        return (Project)anActionEvent.getDataContext().getData("project");
    }

    public static SvnBar getSvnBar() {
        //noinspection ConstantConditions,ConstantConditions
        return ApplicationManager.getApplication().getComponent(SvnBar.class);
    }

}
