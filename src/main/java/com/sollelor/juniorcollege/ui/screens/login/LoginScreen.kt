/*
 * Signs a user in and then sends them to Change Password or the Dashboard. The screen only draws
 * LoginViewModel's state and forwards typing, the sign-in tap and the reset request to it. An
 * effect watches the state's signed-in user and navigates once that user appears, removing the
 * login screen from the back stack. A flag opens a dialog that sends a password-reset request for
 * a username, starting from whatever is typed in the main form.
 */
package com.sollelor.juniorcollege.ui.screens.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.ui.nav.Routes

/**
 * Sign-in: the cloud checks the password first, then this phone (see [LoginViewModel]). A login
 * still on its temporary password goes to Change Password before the Dashboard.
 */
@Composable
fun LoginScreen(navController: NavController) {
    // The application object supplies the repositories, session manager and sync repository the
    // view model is built from.
    val app = LocalContext.current.applicationContext as SollelorApp
    // The factory runs only when no LoginViewModel exists yet for this owner, so state survives
    // recomposition and configuration changes.
    val vm: LoginViewModel = viewModel(
        factory = viewModelFactory { initializer { LoginViewModel(app.authRepository, app.sessionManager, app.syncRepository, app) } }
    )
    // Each new state value from the view model recomposes the form.
    val state by vm.state.collectAsState()
    // Controls only whether the reset dialog is shown.
    var forgot by remember { mutableStateOf(false) }

    // Re-runs each time the signed-in user value changes; while it is null nothing happens.
    LaunchedEffect(state.loggedInUser) {
        val user = state.loggedInUser ?: return@LaunchedEffect
        // A login flagged mustChangePassword goes to Change Password first; any other goes
        // straight to "dashboard".
        val next = if (user.mustChangePassword) Routes.changePassword(true) else "dashboard"
        // Removing "login" from the back stack means Back from the next screen does not return to
        // the sign-in form.
        navController.navigate(next) { popUpTo("login") { inclusive = true } }
    }

    // Scrolls vertically so the fields stay reachable when the keyboard or a small screen cuts the
    // height.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Spacer(Modifier.height(48.dp))
        Text("Sign in", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(24.dp))
        // Both fields are locked while a sign-in is running, so the values being checked cannot
        // change mid-request.
        OutlinedTextField(
            state.username, vm::onUsernameChange, Modifier.fillMaxWidth(),
            label = { Text("Username") }, singleLine = true, enabled = !state.isLoading,
        )
        Spacer(Modifier.height(8.dp))
        // Masks the typed characters and asks the keyboard for password input.
        OutlinedTextField(
            state.password, vm::onPasswordChange, Modifier.fillMaxWidth(),
            label = { Text("Password") }, singleLine = true, enabled = !state.isLoading,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        )
        // Shown under the password field only while the state carries an error text.
        state.error?.let {
            Spacer(Modifier.height(8.dp))
            Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
        }
        Spacer(Modifier.height(16.dp))
        // While loading, the button is disabled and shows a small spinner in place of its label.
        Button(onClick = vm::login, enabled = !state.isLoading, modifier = Modifier.fillMaxWidth()) {
            if (state.isLoading) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
            else Text("Sign in")
        }
        // Disabled during a sign-in, so the dialog cannot open mid-request.
        TextButton(onClick = { forgot = true }, enabled = !state.isLoading) { Text("Forgot password") }
    }

    // The dialog is removed from composition when closed, so its remembered fields start fresh
    // from the typed username each time it opens.
    if (forgot) ForgotPasswordDialog(vm, state.username) { forgot = false }
}

/** Sends the administrator a reset request for a username, with an optional note. */
@Composable
private fun ForgotPasswordDialog(vm: LoginViewModel, typed: String, onClose: () -> Unit) {
    // Seeded once from the main form's username; edits here do not change the main form.
    var username by remember { mutableStateOf(typed) }
    var note by remember { mutableStateOf("") }
    // True from the Send tap until the view model's callback answers, and keeps Send disabled in
    // between.
    var sending by remember { mutableStateOf(false) }
    // Once the view model's callback sets an answer, the form is replaced by that text and only OK
    // remains.
    var answer by remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text("Forgot password") },
        text = {
            Column {
                // Text(answer!!) is reached only in the non-null branch of the same check.
                if (answer != null) Text(answer!!)
                else {
                    Text("The administrator will set a temporary password for you.", style = MaterialTheme.typography.bodySmall)
                    // Send stays disabled while this is blank.
                    OutlinedTextField(username, { username = it }, label = { Text("Your username") }, singleLine = true)
                    // Multi-line and optional; it is sent to the view model as typed.
                    OutlinedTextField(note, { note = it }, label = { Text("Note (optional)") })
                }
            }
        },
        confirmButton = {
            if (answer != null) TextButton(onClick = onClose) { Text("OK") }
            else TextButton(enabled = !sending && username.isNotBlank(), onClick = {
                sending = true
                vm.forgotPassword(username, note) { answer = it; sending = false }
            }) { Text(if (sending) "Sending…" else "Send") }
        },
        dismissButton = { if (answer == null) TextButton(onClick = onClose) { Text("Cancel") } },
    )
}
