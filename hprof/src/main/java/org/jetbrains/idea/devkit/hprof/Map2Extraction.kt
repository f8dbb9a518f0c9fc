/*
 * Asks the collector to build the map2 extraction together with its graph nodes, and returns both
 * as one ExtractedGraphNodes.
 */
package org.jetbrains.idea.devkit.hprof

import kotlinx.coroutines.CoroutineScope
import org.jetbrains.idea.devkit.hprof.PersistentSyntaxTreeHprofProcessor.ExtractedGraphNodes
import org.jetbrains.idea.devkit.hprof.PersistentSyntaxTreeHprofProcessor.TargetObjectCollector

internal suspend fun CoroutineScope.map2Extraction(
  collector: TargetObjectCollector
): ExtractedGraphNodes = collector.buildMap2ExtractionAndGraphNodes()
