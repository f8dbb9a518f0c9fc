/*
 * Adds a Maven exclusion for the artifact behind a selected diagram node to a POM that declares
 * the dependency which brought that artifact in. perform walks the node's parent chain and then
 * the Maven parent POMs, mapping each project it reaches to the dependency through which the
 * artifact arrives. removeProjectsWithoutDependencies then drops projects whose POM text has no
 * matching dependency artifactId, and exclude writes the exclusion into the chosen POM. With
 * several candidates a popup lets the user pick one, while a single candidate is edited at once.
 * Either way the diagram data model is refreshed and redrawn afterwards.
 */
package org.jetbrains.idea.maven.ext.uml.actions;

import com.intellij.diagram.DiagramAction;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.Utils;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.xml.XmlFile;
import com.intellij.ui.components.JBList;
import com.intellij.util.xml.DomFileElement;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.GenericDomValue;
import com.intellij.util.xml.NanoXmlUtil;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JList;

import org.jetbrains.idea.maven.dom.model.MavenDomDependency;
import org.jetbrains.idea.maven.dom.model.MavenDomExclusion;
import org.jetbrains.idea.maven.dom.model.MavenDomProjectModel;
import org.jetbrains.idea.maven.ext.uml.MavenElement;
import org.jetbrains.idea.maven.model.MavenArtifactNode;
import org.jetbrains.idea.maven.model.MavenId;
import org.jetbrains.idea.maven.project.MavenProject;
import org.jetbrains.idea.maven.project.MavenProjectsManager;

/**
 * A diagram action with no instance state; each invocation works only from the event's selection
 * and builder.
 */
public class MavenExcludeDependency extends DiagramAction {
  public void perform(AnActionEvent e) {
    // Taking element 0 relies on isEnabled allowing the action only when exactly one non-note node
    // is selected.
    DiagramNode<MavenElement> selectedNode = (DiagramNode<MavenElement>)getSelectedNodesExceptNotes(e).get(0);
    MavenElement element = selectedNode.getIdentifyingElement();
    final MavenId id = element.getMavenId();

    final DiagramBuilder builder = getBuilder(e);
    if (builder == null) return;
    // The data model is refreshed before the view update so that the redrawn diagram reflects the
    // edited POM; this is scheduled with invokeLater after each edit.
    final Runnable update = new Runnable() {
      public void run() {
        builder.getDataModel().refreshDataModel();
        builder.update(true, true);
      }
    };

    final Project project = PlatformDataKeys.PROJECT.getData(e.getDataContext());
    MavenElement parent = element.getParent();
    // A project node is skipped in favour of its own parent, so the walk starts at the node that
    // brought the selected one in, and the project node is the child below it.
    MavenElement me = parent == null ? null : parent.isProject() ? parent.getParent() : parent;
    // current holds the id of the child through which the walk arrived, which is the dependency
    // the next ancestor declares. Example: for the chain A to B to selected X, B maps to X and A
    // maps to B.
    MavenId current = parent != null && parent.isProject() ? parent.getMavenId() : element.getMavenId();
    final Map<MavenProject, MavenId> projects = new HashMap<MavenProject, MavenId>();
    MavenProjectsManager manager = MavenProjectsManager.getInstance(project);
    MavenProject p = null;
    while (me != null) {
      MavenArtifactNode artifact = me.getArtifact();
      // An ancestor is recorded when its artifact resolves to a workspace project or when it is
      // itself a project node; other ancestors are not recorded but still become the next current.
      if (artifact != null && (p = manager.findProject(artifact.getArtifact())) != null) {
        projects.put(p, current);
      } else if (me.isProject()) {
        p = me.getMavenProject();
        projects.put(p, current);
      }
      current = me.getMavenId();
      me = me.getParent();
    }
    // Continues through Maven parent POMs, since the dependency may be declared in a parent; each
    // parent is mapped to the dependency through which the artifact arrives in the last project found.
    MavenId via = projects.get(p);
    // The walk stops at the first parent id that findProject cannot resolve, because p then
    // becomes null.
    while (p != null && p.getParentId() != null) {
      p = manager.findProject(p.getParentId());
      if (p != null) {
        projects.put(p, via);
      }
    }

    // Only projects whose POM names the mapped dependency remain, so an empty map leads to no edit
    // and no popup.
    removeProjectsWithoutDependencies(projects);

    if (projects.size() > 1) {
      // Entries are labelled by artifactId, and name2project maps a chosen label back to its
      // project.
      final Map<String, MavenProject> name2project = new HashMap<String, MavenProject>(projects.size());
      final List<String> names = new ArrayList<String>(projects.size());
      for (MavenProject mp : projects.keySet()) {
        String key = mp.getMavenId().getArtifactId();
        names.add(key);
        name2project.put(key, mp);
      }
      final JList data = new JBList(names.toArray());
      JBPopup popup = JBPopupFactory.getInstance().createListPopupBuilder(data)
        .setTitle("Add exclude definition to")
        .
          setItemChoosenCallback(new Runnable() {
            public void run() {
              // An index of -1 means no item is selected, so nothing is edited.
              int index = data.getSelectedIndex();
              if (index > -1) {
                MavenProject mavenProject = name2project.get(names.get(index));
                exclude(project, id, mavenProject, projects.get(mavenProject));
                ApplicationManager.getApplication().invokeLater(update);
              }
            }
          })
        .
          createPopup();
      Utils.showPopupBeneathNode(popup, builder.getNode(selectedNode), builder.getView());
    } else if (projects.size() == 1) {
      // With one candidate there is nothing to choose, so the exclusion is written directly.
      MavenProject mp = projects.keySet().iterator().next();
      exclude(project, id, mp, projects.get(mp));
      ApplicationManager.getApplication().invokeLater(update);
    }
  }

  private static void removeProjectsWithoutDependencies(final Map<MavenProject, MavenId> projects) {
    List<MavenProject> toRemove = new ArrayList<MavenProject>();
    for (final MavenProject mp : projects.keySet()) {
      // A one-element array lets the anonymous parser callback clear the flag, since the callback
      // can only read final locals.
      final boolean[] remove = new boolean[]{true};
      try {
        // Streams the raw POM text rather than the DOM model. Three flags record, by element name
        // alone, whether the parser is inside dependencies, dependency and artifactId; each flag
        // is set independently.
        NanoXmlUtil.parse(mp.getFile().getInputStream(), new NanoXmlUtil.IXMLBuilderAdapter() {
          boolean inDependencies = false;
          boolean inDependency = false;
          boolean inArtifactId = false;
          String artifactId = projects.get(mp).getArtifactId();

          public void startElement(String name, String nsPrefix, String nsURI, String systemID, int lineNr) throws Exception {
            setFlags(name, true);
          }

          public void addPCData(Reader reader, String systemID, int lineNr) throws Exception {
            if (inDependencies && inDependency && inArtifactId) {
              // Matching text keeps the project. Example: a mapped id with artifactId lib keeps a
              // POM whose dependency has an artifactId element with the text lib.
              if (new String(FileUtil.adaptiveLoadText(reader)).equals(artifactId)) {
                remove[0] = false;
              }
            }
          }

          public void endElement(String name, String nsPrefix, String nsURI) throws Exception {
            setFlags(name, false);
          }

          void setFlags(String name, boolean flag) {
            if (name.equals("dependencies")) inDependencies = flag;
            else if (name.equals("dependency")) inDependency = flag;
            else if (name.equals("artifactId")) inArtifactId = flag;
          }
        });
        if (remove[0]) toRemove.add(mp);
      } catch (IOException e) {
        // A POM that cannot be read is treated as having no matching dependency.
        toRemove.add(mp);
      }
    }
    // Removal is deferred until after iteration so that the map's key set is not modified while it
    // is traversed.
    for (MavenProject mavenProject : toRemove) {
      projects.remove(mavenProject);
    }
  }

  /**
   * Adds an exclusion of id to every dependency in the POM of where whose artifactId equals that
   * of dependency; groupId is not compared. Running inside a command makes the edit a single
   * undoable step, and the write action is required to change PSI.
   */
  public static void exclude(final Project project, final MavenId id, final MavenProject where, final MavenId dependency) {
    // The command is named after the excluded artifactId and is given no group id.
    CommandProcessor.getInstance().executeCommand(project, new Runnable() {
      public void run() {
        ApplicationManager.getApplication().runWriteAction(new Runnable() {
          public void run() {
            VirtualFile file = where.getFile();
            PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
            if (psiFile instanceof XmlFile) {
              DomFileElement<MavenDomProjectModel> p =
                DomManager.getDomManager(project).getFileElement((XmlFile)psiFile, MavenDomProjectModel.class);
              if (p != null) {
                for (MavenDomDependency d : p.getRootElement().getDependencies().getDependencies()) {
                  GenericDomValue<String> artifactID = d.getArtifactId();
                  // Calling equals on the expected artifactId means a dependency whose artifactId
                  // value is null simply does not match.
                  if (artifactID != null && dependency.getArtifactId().equals(artifactID.getValue())) {
                    MavenDomExclusion exclusion = d.getExclusions().addExclusion();
                    exclusion.getArtifactId().setValue(id.getArtifactId());
                    exclusion.getGroupId().setValue(id.getGroupId());
                  }
                }
              }
            }
          }
        });
      }
    }, id.getArtifactId(), null);
  }

  public boolean isEnabled(AnActionEvent e, DiagramBuilder builder) {
    // Requiring exactly one non-note selection is what lets perform take the first selected node.
    return getSelectedNodesExceptNotes(e).size() == 1;
  }

  public String getActionName() {
    return "Exclude Maven Dependency";
  }
}
