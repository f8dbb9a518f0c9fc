// Stand-in for the host IDE's API: told when the data of an external project (a Gradle build) has been imported.
package com.intellij.openapi.externalSystem.service.project.manage;

import com.intellij.util.messages.Topic;

public interface ProjectDataImportListener {
  Topic<ProjectDataImportListener> TOPIC = new Topic<>("project data import", ProjectDataImportListener.class);

  void onImportFinished(String projectPath);
}
