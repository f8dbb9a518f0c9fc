// Stand-in for the host IDE's Maven plug-in: a filter of relative paths by comma-separated Ant-style includes and
// excludes (no includes: everything; no excludes: nothing).
package org.jetbrains.jps.maven.compiler;

import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import org.jetbrains.idea.maven.utils.MavenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class MavenPatternFileFilter {
  private final List<Pattern> includes = new ArrayList<>();
  private final List<Pattern> excludes = new ArrayList<>();

  public MavenPatternFileFilter(String includes, String excludes) {
    for (String pattern : StringUtil.split(includes == null ? "**" : includes, ",")) {
      MavenUtil.collectPattern(pattern, this.includes);
    }
    for (String pattern : StringUtil.split(StringUtil.notNullize(excludes), ",")) {
      MavenUtil.collectPattern(pattern, this.excludes);
    }
  }

  public boolean accept(String relativePath) {
    return MavenUtil.isIncluded(FileUtil.toSystemIndependentName(relativePath), includes, excludes);
  }
}
