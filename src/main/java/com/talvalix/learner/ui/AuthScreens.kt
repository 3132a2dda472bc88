package com.talvalix.learner.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

import com.talvalix.core.di.LocalGraph
import com.talvalix.core.model.StudentRegisterRequest
import com.talvalix.core.net.ApiResult
import com.talvalix.core.ui.ForgotPasswordDialog
import com.talvalix.core.ui.TsTopBar

import kotlinx.coroutines.launch

/** Sign in with email and password; a signed-in session makes LearnerRoot show the home tabs. */
@Composable
fun LoginScreen(onOpenRegister: () -> Unit, notice: String?) {
    val graph = LocalGraph.current
    val scope = rememberCoroutineScope()
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    var showForgot by remember { mutableStateOf(false) }

    Scaffold(topBar = { TsTopBar("TalvaLix") }) { padding ->
        Column(
            Modifier.padding(padding).padding(24.dp).fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            notice?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
            EmailField(email) { email = it }
            PasswordField(password) { password = it }
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Button(
                enabled = !busy,
                modifier = Modifier.fillMaxWidth(),
                onClick = {
                    if (email.isBlank() || password.isEmpty()) {
                        error = "Enter your email and password."
                        return@Button
                    }
                    busy = true
                    scope.launch {
                        val r = graph.session.login(email, password)
                        error = (r as? ApiResult.Err)?.message
                        busy = false
                    }
                },
            ) { Text("Sign in") }
            TextButton(onClick = { showForgot = true }) { Text("Forgot password?") }
            TextButton(onClick = onOpenRegister) { Text("Create an account") }
        }
    }
    if (showForgot) ForgotPasswordDialog(initialEmail = email.trim(), onDismiss = { showForgot = false })
}

/** Create a learner account; on success [onRegistered] gets the notice for the sign-in screen. */
@Composable
fun RegisterScreen(onBack: () -> Unit, onRegistered: (String) -> Unit) {
    val graph = LocalGraph.current
    val scope = rememberCoroutineScope()
    var name by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }

    Scaffold(topBar = { TsTopBar("Register", onBack) }) { padding ->
        Column(
            Modifier.padding(padding).padding(24.dp).fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            OutlinedTextField(
                value = name, onValueChange = { name = it }, label = { Text("Full name") },
                singleLine = true, modifier = Modifier.fillMaxWidth(),
            )
            EmailField(email) { email = it }
            PasswordField(password) { password = it }
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Button(
                enabled = !busy,
                modifier = Modifier.fillMaxWidth(),
                onClick = {
                    if (name.isBlank() || email.isBlank() || password.isEmpty()) {
                        error = "Fill in every field."
                        return@Button
                    }
                    busy = true
                    scope.launch {
                        when (val r = graph.student.register(StudentRegisterRequest(name.trim(), email.trim(), password))) {
                            is ApiResult.Ok -> onRegistered("Account created. Sign in to start learning.")
                            is ApiResult.Err -> error = r.message
                        }
                        busy = false
                    }
                },
            ) { Text("Create account") }
        }
    }
}

@Composable
private fun EmailField(value: String, onChange: (String) -> Unit) {
    OutlinedTextField(
        value = value, onValueChange = onChange, label = { Text("Email") }, singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email), modifier = Modifier.fillMaxWidth(),
    )
}

@Composable
private fun PasswordField(value: String, onChange: (String) -> Unit) {
    OutlinedTextField(
        value = value, onValueChange = onChange, label = { Text("Password") }, singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password), modifier = Modifier.fillMaxWidth(),
    )
}
