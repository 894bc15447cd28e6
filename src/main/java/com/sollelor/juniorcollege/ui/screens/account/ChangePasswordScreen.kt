/*
 * Shows the change-password form on top of ChangePasswordViewModel. Each field writes into the
 * view model's state through its change handler, Save calls vm.save, and the screen only watches
 * state.success to decide when to leave. In forced mode the back arrow is hidden and the hint text
 * is shown. On success, forced mode clears the whole back stack and opens the dashboard, while
 * normal mode pops back to the previous screen.
 */
package com.sollelor.juniorcollege.ui.screens.account

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.ui.theme.sollelorTopBarColors

/**
 * Change your own password. [forced] is the first sign-in with a temporary password: no way
 * back, and the Dashboard opens once the new password is saved.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChangePasswordScreen(navController: NavController, userId: State<String?>, forced: Boolean = false) {
    // The cast expects the application to be SollelorApp, whose repositories and database are
    // handed to the view model factory.
    val app = LocalContext.current.applicationContext as SollelorApp
    val vm: ChangePasswordViewModel = viewModel(
        factory = viewModelFactory {
            initializer {
                // The initializer runs only when the view model is first created, so userId is
                // read once. A null or non-numeric id becomes null, which save reports as "Sign in
                // again first".
                ChangePasswordViewModel(app.authRepository, app.database.userDao(), app.syncRepository, userId.value?.toLongOrNull())
            }
        }
    )
    val state by vm.state.collectAsState()
    // The effect is keyed on success. It runs on the first composition with success false, which
    // the early return skips, and runs again when success flips to true.
    LaunchedEffect(state.success) {
        if (!state.success) return@LaunchedEffect
        // popUpTo(0) with inclusive clears every entry on the back stack, so Back from the
        // Dashboard cannot return to this forced screen or to anything before it.
        if (forced) navController.navigate("dashboard") { popUpTo(0) { inclusive = true } }
        else navController.popBackStack()
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (forced) "Choose your own password" else "Change Password") },
                navigationIcon = {
                    if (!forced) IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
                    }
                },
                colors = sollelorTopBarColors(),
            )
        }
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            if (forced) {
                Text("You signed in with a temporary password. Choose your own before you go on.",
                    style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.height(12.dp))
            }
            // Each change handler also clears any earlier error, so an error message goes away as
            // soon as the user edits a field.
            OutlinedTextField(state.currentPassword, vm::onCurrentChange, Modifier.fillMaxWidth(),
                label = { Text(if (forced) "Temporary password" else "Current password") }, singleLine = true,
                visualTransformation = PasswordVisualTransformation())
            OutlinedTextField(state.newPassword, vm::onNewChange, Modifier.fillMaxWidth(),
                label = { Text("New password (at least 6 characters)") }, singleLine = true,
                visualTransformation = PasswordVisualTransformation())
            OutlinedTextField(state.confirmPassword, vm::onConfirmChange, Modifier.fillMaxWidth(),
                label = { Text("New password again") }, singleLine = true,
                visualTransformation = PasswordVisualTransformation())
            state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Spacer(Modifier.height(12.dp))
            // The button stays disabled while a save is running, which blocks a second save, and
            // while the new password is empty. Every other check is left to the view model.
            Button(onClick = vm::save, enabled = !state.isSaving && state.newPassword.isNotEmpty(),
                modifier = Modifier.fillMaxWidth()) { Text(if (state.isSaving) "Saving…" else "Save password") }
        }
    }
}
