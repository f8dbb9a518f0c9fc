/*
 * Runs the overhead analysis on Dispatchers.Default so that it stays off the caller's thread. It
 * builds an analyzer from the collector's heap graph and the extracted map data, and returns the
 * analyzer's result.
 */
package org.jetbrains.idea.devkit.hprof

import com.intellij.platform.util.progress.reportProgressScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.idea.devkit.hprof.PersistentSyntaxTreeHprofProcessor.PersistentSyntaxTreeOverheadAnalyzer
import org.jetbrains.idea.devkit.hprof.PersistentSyntaxTreeHprofProcessor.TargetObjectCollector
import org.jetbrains.idea.devkit.hprof.PersistentSyntaxTreeHprofProcessor.VersionedPayloadMapGraphNode

internal suspend fun CoroutineScope.analysisInBackground(
  collector: TargetObjectCollector,
  graphNodes: Map<Long, VersionedPayloadMapGraphNode>,
  extraction: VersionedPayloadMapExtraction
): PersistentSyntaxTreeOverheadAnalysis = withContext(Dispatchers.Default) {
  // The progress scope supplies the reporter that the analyzer reports its progress through.
  reportProgressScope { progressReporter ->
    val heapGraph = collector.heapGraph ?: error("Heap graph is not collected")
    val analyzer = PersistentSyntaxTreeOverheadAnalyzer(
      heapGraph,
      graphNodes,
      extraction,
      null,
      progressReporter
    )

    analyzer.analyze()
  }
}
