/*
 * Shows an update prompt as a Compose dialog: a keyed effect asks graph.updates for a release
 * newer than the installed version code and keeps it in remembered state, and the dialog exists
 * only while that state is non-null. The update button downloads in a coroutine tied to this
 * composition, passes the file to installApk, and reports progress or failure through a status
 * string shown inside the dialog.
 */
package com.talvalix.core.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.talvalix.core.data.currentVersionCode
import com.talvalix.core.data.installApk
import com.talvalix.core.di.LocalGraph
import com.talvalix.core.model.AppRelease
import kotlinx.coroutines.launch

/**
 * Checks the update feed for this app (by its [appKey]) whenever [trigger] changes; if a newer
 * build exists it offers to download and install it. A release with [AppRelease.mandatory] set
 * can't be dismissed. [onUpToDate] runs when a manual check ([trigger] > 0) finds nothing.
 */
@Composable
fun UpdateGate(appKey: String, trigger: Int = 0, onUpToDate: () -> Unit = {}) {
    val context = LocalContext.current
    val graph = LocalGraph.current
    val scope = rememberCoroutineScope()
    var release by remember { mutableStateOf<AppRelease?>(null) }
    var status by remember { mutableStateOf("") }

    // Keyed on trigger, so the check runs on first composition and again whenever a caller passes
    // a new value; with trigger 0 a missing update stays silent.
    LaunchedEffect(trigger) {
        val u = graph.updates.check(appKey, currentVersionCode(context))
        if (u != null) {
            // Clears any earlier download message so a newly found release starts without a status
            // line.
            status = ""
            release = u
        } else if (trigger > 0) {
            onUpToDate()
        }
    }

    // Renders nothing while no release is held; setting release to null closes the dialog.
    val r = release ?: return
    // For a mandatory release, outside dismissal is ignored and no dismiss button is drawn, so
    // only the update button remains.
    AlertDialog(
        onDismissRequest = { if (!r.mandatory) release = null },
        confirmButton = {
            TextButton(onClick = {
                status = "Downloading…"
                scope.launch {
                    // The coroutine is cancelled if this composable leaves the composition; a null
                    // file counts as a failed download.
                    val file = graph.updates.downloadApk(context, r.url)
                    if (file != null) installApk(context, file)
                    else status = "Download failed. Try again."
                }
            }, content = UpdateGateLabels.updateButton)
        },
        dismissButton = {
            if (!r.mandatory) TextButton(onClick = { release = null }, content = UpdateGateLabels.dismissButton)
        },
        title = UpdateGateLabels.title,
        text = {
            Column(horizontalAlignment = Alignment.Start) {
                Text("Version ${r.versionName} is available.")
                if (r.notes.isNotBlank()) { Spacer(Modifier.height(8.dp)); Text(r.notes) }
                // Shows the downloading text while the coroutine runs, and the failure text after
                // a null file; the button stays enabled, so tapping it again retries.
                if (status.isNotBlank()) { Spacer(Modifier.height(8.dp)); Text(status) }
            }
        },
    )
}
