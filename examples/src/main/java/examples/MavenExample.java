package examples;

import com.intellij.facet.Facet;
import com.intellij.ide.plugins.PluginLoader;
import com.intellij.javaee.ejb.facet.EjbFacet;
import com.intellij.javaee.facet.JavaeeFacet;
import com.intellij.javaee.web.WebRoot;
import com.intellij.javaee.web.facet.WebFacet;
import com.intellij.openapi.externalSystem.project.PackagingModifiableModel;
import com.intellij.openapi.externalSystem.service.project.IdeModifiableModelsProvider;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.packaging.artifacts.Artifact;
import com.intellij.packaging.elements.CompositePackagingElement;
import com.intellij.packaging.elements.PackagingElement;
import com.intellij.packaging.ui.ManifestFileConfiguration;
import com.intellij.util.descriptors.ConfigFile;
import org.jetbrains.idea.maven.importing.MavenProjectImporter;
import org.jetbrains.idea.maven.project.MavenProject;
import org.jetbrains.idea.maven.project.MavenProjectsManager;
import org.jetbrains.idea.maven.utils.ManifestBuilder;
import org.jetbrains.idea.maven.utils.MavenProgressIndicator;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Plays the host for the Maven extensions plug-in. One subcommand a job:
 * <ul>
 * <li>{@code import <folder> [local repository]}: imports every pom.xml under the folder as the host's Maven import
 * does (the plug-in's Java EE importers set up facets and artifacts, then their post tasks run) and prints the
 * facets, the artifacts with their layout and manifest Class-Path, each project's MANIFEST.MF Class-Path and the
 * files the import wrote. The local repository (default ~/.m2/repository) holds the dependencies' files; a folder
 * {@code <file>.content} there is first packed into the archive {@code <file>} if that is missing.</li>
 * </ul>
 */
public class MavenExample {
  public static void main(String[] args) throws Exception {
    if (args.length >= 2 && args[0].equals("import")) {
      importProjects(new File(args[1]), new File(args.length > 2 ? args[2] : System.getProperty("user.home") + "/.m2/repository"));
      return;
    }
    System.err.println("usage: MavenExample import <folder of pom.xml files> [local repository folder]");
    System.exit(2);
  }

  static void importProjects(File folder, File repository) throws Exception {
    PluginLoader.load("org.jetbrains.idea.maven.ext");
    packArchives(repository.toPath());
    Project project = new Project(folder.getName());
    MavenProjectsManager manager = MavenProjectsManager.getInstance(project);
    List<Path> poms;
    try (Stream<Path> files = Files.walk(folder.toPath())) {
      poms = files.filter(p -> p.endsWith("pom.xml") && !p.startsWith(repository.toPath())).sorted().collect(Collectors.toList());
    }
    for (Path pom : poms) {
      manager.getProjectsTree().addProject(new MavenProject(pom.toFile(), repository));
    }
    Map<Path, FileTime> before = fileTimes(folder.toPath());
    IdeModifiableModelsProvider models = new IdeModifiableModelsProvider(project);
    new MavenProjectImporter(project, models).importProjects(new MavenProgressIndicator() {
      @Override
      public void setText(String text) {
        System.out.println("[progress] " + text);
      }
    });

    String root = folder.getAbsoluteFile().toPath().normalize().toString().replace('\\', '/');
    String repositoryRoot = repository.getAbsoluteFile().toPath().normalize().toString().replace('\\', '/');
    UnaryOperator<String> shown = text -> text.replace(repositoryRoot, "<repository>").replace(root, "<folder>");
    for (Module module : models.getModifiableModuleModel().getModules()) {
      System.out.println("Module " + module.getName());
      for (Facet facet : models.getModifiableFacetModel(module).getAllFacets()) {
        System.out.println("  facet " + facet.getName() + " [" + facet.getTypeId() + "]");
        for (ConfigFile descriptor : ((JavaeeFacet)facet).getDescriptorsContainer().getConfiguration().getConfigFiles()) {
          System.out.println("    descriptor " + descriptor.getMetaData().getId() + ": " + descriptor.getUrl().transform(shown));
        }
        if (facet instanceof WebFacet) {
          for (WebRoot webRoot : ((WebFacet)facet).getWebRoots()) {
            System.out.println("    web root " + webRoot.getDirectoryUrl().transform(shown) + " -> " + webRoot.getRelativePath());
          }
        }
        String[] sourceRoots = facet instanceof WebFacet ? ((WebFacet)facet).getWebSourceRoots()
                               : facet instanceof EjbFacet ? ((EjbFacet)facet).getEjbSourceRoots() : new String[0];
        for (String sourceRoot : sourceRoots) {
          System.out.println("    source root " + sourceRoot.transform(shown));
        }
      }
    }
    PackagingModifiableModel packaging = models.getModifiableModel(PackagingModifiableModel.class);
    for (Artifact artifact : packaging.getModifiableArtifactModel().getArtifacts()) {
      System.out.println("Artifact " + artifact.getName() + " [" + artifact.getArtifactType() + "] -> " + artifact.getOutputPath().transform(shown));
      printLayout(artifact.getRootElement(), "    ", shown);
      ManifestFileConfiguration manifest = packaging.getArtifactExternalDependenciesImporter().findManifestFile(artifact.getName());
      if (manifest != null) {
        System.out.println("  manifest Class-Path: " + String.join(" ", manifest.getClasspath()));
      }
    }
    for (MavenProject mavenProject : manager.getProjectsTree().getProjects()) {
      String classpath = ManifestBuilder.getClasspath(mavenProject);
      if (!classpath.isEmpty()) {
        System.out.println("MANIFEST.MF Class-Path of " + mavenProject.getMavenId().getArtifactId() + ": " + classpath);
      }
    }
    for (Map.Entry<Path, FileTime> file : fileTimes(folder.toPath()).entrySet()) {
      if (!file.getValue().equals(before.get(file.getKey()))) {
        String name = shown.apply(file.getKey().toAbsolutePath().normalize().toString().replace('\\', '/'));
        boolean text = name.endsWith(".xml") || name.endsWith(".info");
        System.out.println("Written " + name + (text ? ":\n" + shown.apply(Files.readString(file.getKey())).stripTrailing() : ""));
      }
    }
  }

  private static Map<Path, FileTime> fileTimes(Path folder) throws IOException {
    Map<Path, FileTime> result = new TreeMap<>();
    try (Stream<Path> files = Files.walk(folder)) {
      for (Path file : (Iterable<Path>)files.filter(Files::isRegularFile)::iterator) {
        result.put(file, Files.getLastModifiedTime(file));
      }
    }
    return result;
  }

  private static void printLayout(PackagingElement<?> element, String indent, UnaryOperator<String> shown) {
    System.out.println(indent + shown.apply(element.toString()));
    if (element instanceof CompositePackagingElement) {
      for (PackagingElement<?> child : ((CompositePackagingElement<?>)element).getChildren()) {
        printLayout(child, indent + "  ", shown);
      }
    }
  }

  /** Packs each folder "x.content" in the repository into the archive "x", unless it is there. */
  private static void packArchives(Path repository) throws IOException {
    if (!Files.isDirectory(repository)) {
      return;
    }
    try (Stream<Path> files = Files.walk(repository)) {
      for (Path folder : (Iterable<Path>)files.filter(p -> Files.isDirectory(p) && p.toString().endsWith(".content"))::iterator) {
        Path archive = Path.of(folder.toString().substring(0, folder.toString().length() - ".content".length()));
        if (Files.exists(archive)) {
          continue;
        }
        try (OutputStream out = Files.newOutputStream(archive); ZipOutputStream zip = new ZipOutputStream(out);
             Stream<Path> entries = Files.walk(folder)) {
          for (Path entry : (Iterable<Path>)entries.filter(Files::isRegularFile).sorted()::iterator) {
            zip.putNextEntry(new ZipEntry(folder.relativize(entry).toString().replace('\\', '/')));
            zip.write(Files.readAllBytes(entry));
            zip.closeEntry();
          }
        }
      }
    }
  }
}
