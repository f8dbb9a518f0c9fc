// Stand-in for the host IDE's API: a descriptor of a facet, by URL; its file may not exist yet.
package com.intellij.util.descriptors;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

public class ConfigFile {
  private final ConfigFileMetaData metaData;
  private final String url;

  public ConfigFile(ConfigFileMetaData metaData, String url) {
    this.metaData = metaData;
    this.url = url;
  }

  public ConfigFileMetaData getMetaData() {
    return metaData;
  }

  public String getUrl() {
    return url;
  }

  public VirtualFile getVirtualFile() {
    return LocalFileSystem.getInstance().findFileByPath(VfsUtilCore.urlToPath(url));
  }
}
