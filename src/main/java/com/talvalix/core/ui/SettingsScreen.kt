package com.talvalix.core.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Settings of a TalvaLix app ([app] is its update-feed key): a manual update check. */
@Composable
fun SettingsScreen(app: String, onBack: () -> Unit) {
    var trigger by remember { mutableStateOf(0) }
    var upToDate by remember { mutableStateOf(false) }
    Scaffold(topBar = { TsTopBar("Settings", onBack) }) { padding ->
        Column(Modifier.padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            OutlinedButton(onClick = { upToDate = false; trigger++ }) { Text("Check for updates") }
            if (upToDate) Text("You're on the latest version.")
        }
    }
    if (trigger > 0) UpdateGate(appKey = app, trigger = trigger, onUpToDate = { upToDate = true })
}
