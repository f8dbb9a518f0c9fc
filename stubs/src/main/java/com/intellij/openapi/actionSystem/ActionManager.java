// Stand-in for the host IDE's API: the registry of actions by id.
package com.intellij.openapi.actionSystem;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public class ActionManager {
  private static final ActionManager INSTANCE = new ActionManager();

  private final Map<String, AnAction> actions = new HashMap<>();
  // By identity: actions may override equals and hashCode.
  private final Map<AnAction, String> ids = new IdentityHashMap<>();

  private ActionManager() {
    HostAction.registerAll(this);
  }

  public static ActionManager getInstance() {
    return INSTANCE;
  }

  public AnAction getAction(String actionId) {
    return actions.get(actionId);
  }

  public String getId(AnAction action) {
    return ids.get(action);
  }

  public void registerAction(String actionId, AnAction action) {
    actions.put(actionId, action);
    ids.put(action, actionId);
  }
}
