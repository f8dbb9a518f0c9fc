/*
 * Declares the user data key for the shared, append-only list of Java EE post tasks collected
 * during import.
 */
@file:JvmName("JavaeeFacetWorkspaceConfiguratorKt")

package org.jetbrains.idea.maven.ext.javaee

import com.intellij.openapi.util.Key
import java.util.concurrent.CopyOnWriteArrayList

val JAVAEE_POST_TASKS_KEY : Key<CopyOnWriteArrayList<JavaeePostTask>>
    = Key.create("JAVAEE_POST_TASKS_KEY")
