// Stand-in for the host IDE's API: the profiler's messages.
package com.intellij.profiler.ultimate

import com.intellij.CommonBundle
import java.util.ResourceBundle

fun profilerMessage(key: String, vararg params: Any): String =
  CommonBundle.message(ResourceBundle.getBundle("messages.ProfilerBundle"), key, *params)
