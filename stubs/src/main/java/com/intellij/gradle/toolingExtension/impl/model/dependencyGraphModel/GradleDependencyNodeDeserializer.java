// Stand-in for the host IDE's API: reads one node of the dependency report. Its "type" field names its kind:
// "project", "artifact", "fileCollection", "reference" or "unknown".
package com.intellij.gradle.toolingExtension.impl.model.dependencyGraphModel;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.intellij.openapi.externalSystem.model.project.dependencies.*;

import java.lang.reflect.Type;
import java.util.Map;

public class GradleDependencyNodeDeserializer implements JsonDeserializer<DependencyNode> {
  private static final Map<String, Class<? extends DependencyNode>> TYPES = Map.of(
    "project", ProjectDependencyNode.class,
    "artifact", ArtifactDependencyNode.class,
    "fileCollection", FileCollectionDependencyNode.class,
    "reference", ReferenceNode.class,
    "unknown", UnknownDependencyNode.class);

  public DependencyNode deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
    JsonElement type = json.getAsJsonObject().get("type");
    Class<? extends DependencyNode> nodeClass = type == null ? null : TYPES.get(type.getAsString());
    if (nodeClass == null) {
      throw new JsonParseException("Unknown dependency node type " + type + " in " + json);
    }
    return context.deserialize(json, nodeClass);
  }
}
