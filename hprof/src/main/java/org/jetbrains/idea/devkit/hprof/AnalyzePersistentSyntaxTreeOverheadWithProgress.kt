/*
 * Analyzes an hprof dump in four sequential progress steps: one pass collects target objects, a
 * second pass reads only the arrays that the first referenced, the two are combined into
 * extraction data and graph nodes, and a last step produces the returned analysis.
 */
package org.jetbrains.idea.devkit.hprof

import com.intellij.platform.util.progress.reportSequentialProgress

import java.nio.file.Path

import org.jetbrains.idea.devkit.DevKitBundle

internal suspend fun analyzePersistentSyntaxTreeOverheadWithProgress(
  hprofPath: Path,
  objectSizeLayout: HprofObjectSizeLayout
): PersistentSyntaxTreeOverheadAnalysis {
  // With size 100, each endFraction is cumulative: collection covers 0 to 50, array reading 50 to
  // 75, building 75 to 85 and analysis 85 to 100; the block's last value is the result.
  return reportSequentialProgress(size = 100) { reporter ->
    val collector = reporter.nextStep(
      endFraction = 50,
      text = DevKitBundle.message("persistent.syntax.tree.hprof.progress.collect.graph")
    ) {
      PersistentSyntaxTreeHprofProcessor.runHprofProcessingOnIo { indicator ->
        PersistentSyntaxTreeHprofProcessor.collectTargetObjects(hprofPath, indicator, objectSizeLayout)
      }
    }
    // Must run after collection, because it reads only the version and payload array ids gathered
    // there.
    val arrayReader = reporter.nextStep(
      endFraction = 75,
      text = DevKitBundle.message("persistent.syntax.tree.hprof.progress.read.arrays")
    ) {
      PersistentSyntaxTreeHprofProcessor.runHprofProcessingOnIo { indicator ->
        PersistentSyntaxTreeHprofProcessor.readReferencedArrays(
          hprofPath,
          collector.referencedVersionArrayIds,
          collector.referencedPayloadArrayIds,
          indicator
        )
      }
    }
    val (extraction, graphNodes) = reporter.nextStep(
      endFraction = 85,
      text = DevKitBundle.message("persistent.syntax.tree.hprof.progress.build.result")
    ) {
      extractionAndGraphNodes(collector, arrayReader)
    }
    reporter.nextStep(
      endFraction = 100,
      text = DevKitBundle.message("persistent.syntax.tree.hprof.progress.analyze.retained")
    ) {
      analysisInBackground(
        collector,
        graphNodes,
        extraction
      )
    }
  }
}
