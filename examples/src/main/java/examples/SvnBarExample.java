package examples;

import com.intellij.ide.plugins.PluginLoader;
import com.intellij.openapi.actionSystem.*;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.AbstractVcs;
import com.intellij.openapi.vcs.ProjectLevelVcsManager;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jetbrains.idea.plugin.svnbar.SvnBar;

import java.io.File;

/**
 * Plays the host for the SVN bar: loads the plug-in, loads its options from the XML file named first, updates and
 * runs each toolbar button in an SVN project and in a Git project (with the file named second selected, if any),
 * opens the setup dialog through its action and prints the options as they are saved.
 */
public class SvnBarExample {
  public static void main(String[] args) throws Exception {
    if (args.length < 1) {
      System.err.println("usage: SvnBarExample <options.xml> [selected file]");
      System.exit(2);
    }
    PluginLoader.load("SVNBar");
    SvnBar bar = ApplicationManager.getApplication().getComponent(SvnBar.class);
    bar.readExternal(new SAXBuilder().build(new File(args[0])).getRootElement());
    String selectedFile = args.length > 1 ? args[1] : null;

    ActionManager actionManager = ActionManager.getInstance();
    DefaultActionGroup toolbar = (DefaultActionGroup)actionManager.getAction("SVNBar.Toolbar");
    for (String vcsName : new String[]{"svn", "Git"}) {
      Project project = new Project(vcsName + "-project");
      ProjectLevelVcsManager.getInstance(project).setActiveVcss(new AbstractVcs() {
        public String getName() {
          return vcsName;
        }
      });
      System.out.println("Project " + project + (selectedFile == null ? ", no file selected" : ", file " + selectedFile + " selected"));
      for (AnAction action : toolbar.getChildren(null)) {
        String id = actionManager.getId(action);
        if (id.equals("SVNBar.Setup")) {
          continue;
        }
        AnActionEvent event = new AnActionEvent(dataId -> dataId.equals("project") ? project
                                                          : dataId.equals("virtualFile") ? selectedFile : null,
                                                action.getTemplatePresentation().copy());
        action.update(event);
        Presentation presentation = event.getPresentation();
        System.out.println(" " + id + ": " + (presentation.isVisible() ? "visible" : "hidden") + ", "
                           + (presentation.isEnabled() ? "enabled" : "disabled"));
        if (presentation.isVisible() && presentation.isEnabled()) {
          action.actionPerformed(event);
        }
      }
    }

    System.out.println("Setup dialog:");
    actionManager.getAction("SVNBar.Setup").actionPerformed(new AnActionEvent(dataId -> null, new Presentation()));
    Element saved = new Element("component");
    bar.writeExternal(saved);
    System.out.println("Options as saved:");
    System.out.println(new XMLOutputter(Format.getPrettyFormat()).outputString(saved));
  }
}
