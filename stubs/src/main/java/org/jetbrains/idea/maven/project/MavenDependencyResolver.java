// Stand-in for the host IDE's Maven plug-in: resolves the dependency tree of a Maven project as Maven does, from the
// pom.xml files of the workspace and the poms in the local repository (read afresh each time). Dependencies are
// inherited from parent poms; transitive ones take their scope from the path (test and provided ones, optional ones
// and excluded ones are left out). The nearest node of an artifact wins (the first declared among equally near ones);
// a farther one of the same version is a duplicate, of another version a conflict, and one that repeats an artifact
// above it a cycle. Only winners are expanded.
package org.jetbrains.idea.maven.project;

import org.jetbrains.idea.maven.model.MavenArtifact;
import org.jetbrains.idea.maven.model.MavenArtifactNode;
import org.jetbrains.idea.maven.model.MavenArtifactState;
import org.jetbrains.idea.maven.model.MavenId;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

class MavenDependencyResolver {
  private final MavenProjectsTree tree;
  private final File localRepository;

  MavenDependencyResolver(MavenProjectsTree tree, File localRepository) {
    this.tree = tree;
    this.localRepository = localRepository;
  }

  List<MavenArtifactNode> resolve(MavenProject project) {
    List<MavenArtifactNode> roots = new ArrayList<>();
    Map<String, MavenArtifactNode> winners = new HashMap<>();
    Map<MavenArtifactNode, Set<String>> exclusions = new HashMap<>();
    Set<String> projectKey = Set.of(project.getMavenId().getGroupId() + ":" + project.getMavenId().getArtifactId());
    Deque<MavenArtifactNode> queue = new ArrayDeque<>();
    addChildren(null, read(project.getFile().toNioPath().toFile()), Set.of(), roots, winners, exclusions, queue, projectKey);
    while (!queue.isEmpty()) {
      MavenArtifactNode node = queue.poll();
      MavenProject pom = pom(node.getArtifact());
      if (pom != null) {
        addChildren(node, pom, exclusions.get(node), node.getDependencies(), winners, exclusions, queue, projectKey);
      }
    }
    return roots;
  }

  private void addChildren(MavenArtifactNode parent, MavenProject pom, Set<String> excluded, List<MavenArtifactNode> children,
                           Map<String, MavenArtifactNode> winners, Map<MavenArtifactNode, Set<String>> exclusions,
                           Deque<MavenArtifactNode> queue, Set<String> projectKey) {
    for (MavenProject declaring = pom; declaring != null; declaring = declaring.getParentId() == null ? null : pom(declaring.getParentId())) {
      for (MavenArtifact dependency : declaring.getDependencies()) {
        String scope = parent == null ? dependency.getScope() : scope(parent.getArtifact().getScope(), dependency.getScope());
        String key = dependency.getGroupId() + ":" + dependency.getArtifactId();
        if (scope == null || excluded.contains(key) || parent != null && declaring.isOptional(dependency)) {
          continue;
        }
        MavenArtifact artifact = new MavenArtifact(dependency.getGroupId(), dependency.getArtifactId(), dependency.getVersion(),
                                                   dependency.getType(), dependency.getClassifier(), scope, localRepository);
        MavenArtifactNode winner = winners.get(key);
        MavenArtifactState state = projectKey.contains(key) || isAbove(parent, key) ? MavenArtifactState.CYCLE
                                   : winner == null ? MavenArtifactState.ADDED
                                   : Objects.equals(winner.getArtifact().getVersion(), artifact.getVersion()) ? MavenArtifactState.DUPLICATE
                                   : MavenArtifactState.CONFLICT;
        MavenArtifactNode node = new MavenArtifactNode(parent, artifact, state);
        children.add(node);
        if (state == MavenArtifactState.ADDED) {
          winners.put(key, node);
          Set<String> nodeExclusions = new HashSet<>(excluded);
          nodeExclusions.addAll(declaring.getExclusions(dependency));
          exclusions.put(node, nodeExclusions);
          queue.add(node);
        }
      }
    }
  }

  private static boolean isAbove(MavenArtifactNode node, String key) {
    for (; node != null; node = node.getParent()) {
      if (key.equals(node.getArtifact().getGroupId() + ":" + node.getArtifact().getArtifactId())) {
        return true;
      }
    }
    return false;
  }

  /** The scope a dependency of this scope has through a dependency of the parent's scope, or null when it is left out. */
  private static String scope(String parentScope, String scope) {
    if (!scope.equals("compile") && !scope.equals("runtime")) {
      return null;
    }
    return parentScope.equals("compile") ? scope : parentScope;
  }

  private MavenProject pom(MavenArtifact artifact) {
    return pom(artifact.getMavenId());
  }

  /** The pom of a workspace project, else the one in the local repository, else null. */
  private MavenProject pom(MavenId id) {
    MavenProject project = tree.findProject(id);
    File file = project != null ? project.getFile().toNioPath().toFile()
                : new MavenArtifact(id.getGroupId(), id.getArtifactId(), id.getVersion(), "pom", null, null, localRepository).getFile();
    return file != null && file.isFile() ? read(file) : null;
  }

  private MavenProject read(File pom) {
    try {
      return new MavenProject(pom, localRepository);
    }
    catch (Exception e) {
      throw new IllegalStateException("Cannot read " + pom, e);
    }
  }
}
