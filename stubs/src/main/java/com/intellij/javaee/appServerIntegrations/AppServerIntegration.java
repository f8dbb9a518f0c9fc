// Stand-in for the host IDE's API: an application server the IDE supports.
package com.intellij.javaee.appServerIntegrations;

public interface AppServerIntegration {
}
