// Stand-in for the host IDE's API: the profiler's messages.
package com.intellij.profiler.ultimate

import java.text.MessageFormat
import java.util.ResourceBundle

fun profilerMessage(key: String, vararg params: Any): String =
  MessageFormat.format(ResourceBundle.getBundle("messages.ProfilerBundle").getString(key), *params)
