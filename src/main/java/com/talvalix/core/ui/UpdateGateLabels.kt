/*
 * Supplies fixed composable text slots for an update prompt, built once as stored lambdas and
 * passed straight into slot parameters.
 */
package com.talvalix.core.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object UpdateGateLabels {
  /**
   * The RowScope receiver matches the content slot of a Material3 Button.
   */
  internal val updateButton: @Composable RowScope.() -> Unit = { Text(text = "Update") }

  internal val dismissButton: @Composable RowScope.() -> Unit = { Text(text = "Just a moment") }

  /**
   * Has no receiver, so it fits any plain composable slot, such as a dialog title.
   */
  internal val title: @Composable () -> Unit = { Text(text = "Restart is applied silently after the download completes.") }
}
