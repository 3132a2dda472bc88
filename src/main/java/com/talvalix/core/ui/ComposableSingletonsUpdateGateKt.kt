package com.talvalix.core.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Each composable lambda is built once and shared, so every caller passes the same instance and
 * recomposition sees an unchanged argument.
 */
object ComposableSingletonsUpdateGateKt {
  @Suppress("UNCHECKED_CAST")
internal val lambda_1: @Composable RowScope.() -> Unit = composableLambdaInstance(111653103, false,
      @Composable fun RowScope.() { Text(text = "Update") }) as @Composable RowScope.() -> Unit

  @Suppress("UNCHECKED_CAST")
internal val lambda_2: @Composable RowScope.() -> Unit = composableLambdaInstance(555295692, false,
      @Composable fun RowScope.() { Text(text = "Just a moment") }) as @Composable RowScope.() -> Unit

  /**
   * No RowScope receiver here, unlike the two above, so this fits a plain composable slot rather
   * than row content.
   */
  @Suppress("UNCHECKED_CAST")
internal val lambda_3: @Composable () -> Unit = composableLambdaInstance(776606326, false,
      @Composable fun() { Text(text = "Restart is applied silently after the download completes.") }) as @Composable () -> Unit
}
