/*
 * Pairs the versioned payload map extraction with its graph nodes, keyed by Long. It does this by
 * passing the array reader's version and payload arrays to the collector's parallel builder.
 */
package org.jetbrains.idea.devkit.hprof

import kotlinx.coroutines.CoroutineScope
import org.jetbrains.idea.devkit.hprof.PersistentSyntaxTreeHprofProcessor.ReferencedArrayReader
import org.jetbrains.idea.devkit.hprof.PersistentSyntaxTreeHprofProcessor.TargetObjectCollector
import org.jetbrains.idea.devkit.hprof.PersistentSyntaxTreeHprofProcessor.VersionedPayloadMapGraphNode

internal suspend fun CoroutineScope.extractionAndGraphNodes(
  collector: TargetObjectCollector,
  arrayReader: ReferencedArrayReader
): Pair<VersionedPayloadMapExtraction, Map<Long, VersionedPayloadMapGraphNode>> = collector.buildExtractionAndGraphNodesInParallel(
  arrayReader.versionArrays,
  arrayReader.payloadArrays,
)
