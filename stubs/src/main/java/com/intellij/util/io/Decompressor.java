// Stand-in for the host IDE's API: unpacks an archive into a folder, entries passing a filter only.
package com.intellij.util.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class Decompressor {
  protected Predicate<String> filter = name -> true;

  public Decompressor filter(Predicate<String> filter) {
    this.filter = filter;
    return this;
  }

  public abstract void extract(Path outputDir) throws IOException;

  public static class Zip extends Decompressor {
    private final File file;

    public Zip(File file) {
      this.file = file;
    }

    public void extract(Path outputDir) throws IOException {
      try (ZipFile zip = new ZipFile(file)) {
        for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
          ZipEntry entry = entries.nextElement();
          Path target = outputDir.resolve(entry.getName()).normalize();
          if (!target.startsWith(outputDir) || !filter.test(entry.getName())) {
            continue;
          }
          if (entry.isDirectory()) {
            Files.createDirectories(target);
          }
          else {
            Files.createDirectories(target.getParent());
            try (InputStream in = zip.getInputStream(entry)) {
              Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }
          }
        }
      }
    }
  }
}
