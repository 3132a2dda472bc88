/*
 * Shows a modal dialog that collects an email address and asks the session object from the
 * composition-provided graph to send a password reset link. The email text, a nullable status line
 * and a sending flag are held in remembered state, so they survive recomposition but reset when
 * the dialog leaves composition. The confirm button sets the flag, launches the request, shows a
 * success or failure line and then clears the flag. Closing is left to the caller through
 * onDismiss.
 */
package com.talvalix.core.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.talvalix.core.di.LocalGraph
import kotlinx.coroutines.launch

@Composable
fun ForgotPasswordDialog(
    initialEmail: String = "",
    onDismiss: () -> Unit,
) {
    val graph = LocalGraph.current
    val scope = rememberCoroutineScope()
    // initialEmail only seeds the field on first composition, because remember has no key, so
    // later changes to the argument are ignored.
    val email = remember { mutableStateOf(initialEmail) }
    val statusMessage = remember { mutableStateOf<String?>(null) }
    val isSending = remember { mutableStateOf(false) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text("Forgot password")
        },
        text = {
            Column(verticalArrangement = Arrangement.Top) {
                Text("Enter your account email and we'll send a link to reset your password.")
                Spacer(Modifier.height(12.dp))
                OutlinedTextField(
                    value = email.value,
                    onValueChange = { email.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    label = { Text("Email") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                )
                // Stays hidden, with its spacer, until the first request finishes; each later
                // outcome replaces the previous message.
                statusMessage.value?.let { message ->
                    Spacer(Modifier.height(10.dp))
                    Text(
                        text = message,
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    isSending.value = true
                    scope.launch {
                        graph.session
                            .requestPasswordReset(email.value.trim())
                            .onSuccess {
                                statusMessage.value = "Check your inbox for a reset link."
                            }
                            .onFailure {
                                statusMessage.value = "Couldn't send the reset link. Please try again."
                            }
                        // Cleared after either outcome, which re-enables the button so the user
                        // can retry or resend.
                        isSending.value = false
                    }
                },
                enabled = !isSending.value && email.value.isNotBlank(),
            ) {
                // Uses the same flag that disables the button, so a second request cannot start
                // while one is running. A blank or whitespace-only email also keeps the button
                // disabled.
                Text(if (isSending.value) "Sending…" else "Send link")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("Cancel")
            }
        },
    )
}
