package com.sollelor.juniorcollege

import android.app.Activity
import android.os.Bundle
import android.os.SystemClock
import androidx.biometric.BiometricPrompt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.activity.compose.setContent
import android.content.Context
import android.widget.Toast
import androidx.biometric.BiometricManager
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.sollelor.juniorcollege.ui.LocalIsAdmin
import com.sollelor.juniorcollege.ui.LocalModules
import com.sollelor.juniorcollege.ui.LocalUsername
import com.sollelor.juniorcollege.ui.ViewAs
import com.sollelor.juniorcollege.ui.nav.Routes
import com.sollelor.juniorcollege.ui.theme.SollelorTheme
import com.sollelor.juniorcollege.util.ActivityLog
import com.sollelor.juniorcollege.util.Modules
import com.sollelor.juniorcollege.util.SupabaseConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

/**
 * The launcher activity: the app's theme around [SollelorAppRoot], under the app lock that the
 * App Lock screen sets (util/AppLock): with a PIN set, the app opens locked and locks again when it
 * comes back after the chosen time in the background.
 */
class MainActivity : FragmentActivity() {
    private val locked = mutableStateOf(false)
    private var stoppedAt = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        locked.value = (application as SollelorApp).appLock.isSet
        setContent {
            SollelorTheme {
                SollelorAppRoot()
                if (locked.value) LockGate { locked.value = false }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        stoppedAt = SystemClock.elapsedRealtime()
    }

    override fun onStart() {
        super.onStart()
        val lock = (application as SollelorApp).appLock
        if (stoppedAt > 0 && lock.isSet && SystemClock.elapsedRealtime() - stoppedAt >= lock.timeoutSeconds * 1000L) locked.value = true
    }
}

/** Covers the app until the PIN, or a fingerprint where the lock allows one, is given. */
@Composable
private fun LockGate(onUnlock: () -> Unit) {
    val activity = LocalContext.current as FragmentActivity
    val appLock = (activity.application as SollelorApp).appLock
    var pin by remember { mutableStateOf("") }
    var wrong by remember { mutableStateOf(false) }
    val fingerprint = remember { appLock.fingerprint && fingerprintAvailable(activity) }
    val askFingerprint = {
        BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) = onUnlock()
        }).authenticate(
            BiometricPrompt.PromptInfo.Builder().setTitle("Unlock").setNegativeButtonText("Use PIN")
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK).build()
        )
    }
    LaunchedEffect(Unit) { if (fingerprint) askFingerprint() }
    Surface(Modifier.fillMaxSize()) {
        Column(Modifier.padding(32.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            Text("App locked", style = MaterialTheme.typography.headlineSmall)
            OutlinedTextField(pin, { pin = it; wrong = false }, label = { Text("PIN") }, singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                isError = wrong, supportingText = { if (wrong) Text("Wrong PIN") })
            Button(onClick = { if (appLock.verify(pin)) onUnlock() else wrong = true }) { Text("Unlock") }
            if (fingerprint) TextButton(onClick = askFingerprint) { Text("Use fingerprint") }
        }
    }
}

@Composable
fun SollelorAppRoot() {
    val context = LocalContext.current
    // This cast throws if the application class is not SollelorApp.
    val app = context.applicationContext as SollelorApp
    val navController = rememberNavController()
    val scope = rememberCoroutineScope()
        val userId by app.sessionManager.userId.collectAsStateWithLifecycle(initialValue = null)
        val userNameFlow by app.sessionManager.userName.collectAsStateWithLifecycle(initialValue = null)
        val userRole by app.sessionManager.userRole.collectAsStateWithLifecycle(initialValue = null)
        // The route graph reads the signed-in user's id as text.
        val userIdText = rememberUpdatedState(userId?.toString())
        // Only the exact string "ADMINISTRATOR" grants admin. Null or any other role does not.
        val isAdmin = userRole == "ADMINISTRATOR"
        // Live record of the signed-in user — feeds per-user module permissions and the
        // admin sign-out kill-switch.
        val me by remember(userId) {
            // A new flow is built for each userId. With no user it emits null, so me becomes null
            // and module permissions fall back to whatever Modules.parse gives for null.
            userId?.let { app.database.userDao().observeById(it) } ?: flowOf(null)
        }.collectAsStateWithLifecycle(initialValue = null)
        // Keep the activity-log entry attribution in sync with the signed-in user.
        LaunchedEffect(me, userNameFlow) {
            // The name prefers the stored full name, then the session name, then an empty string.
            ActivityLog.user = me?.fullName ?: userNameFlow.orEmpty()
            ActivityLog.userId = me?.id
        }
        // Marks the session as read once the stored userId (and its user record, if any) has
        // reached this composition.
        var sessionChecked by remember { mutableStateOf(false) }
        // sessionChecked is never set back to false, so later userId changes do not bring the
        // spinner back.
        LaunchedEffect(Unit) {
            val stored = app.sessionManager.userId.first()
            val record = stored?.let { app.database.userDao().observeById(it).first() }
            snapshotFlow { stored == null || (userId != null && (record == null || me != null)) }.first { it }
            sessionChecked = true
        }
    // Cloud sync: pull fresh data whenever a user session starts.
        LaunchedEffect(userId) {
            // No pull happens without a signed-in user or when Supabase is not configured.
            if (userId != null && SupabaseConfig.isConfigured()) {
                // This runs on the application scope, so it is not cancelled when userId changes
                // or this composable leaves. runCatching discards any sync failure.
                app.applicationScope.launch { runCatching { app.syncRepository.pullAll() } }
            }
        }
    // The return skips everything below, including the kill-switch and deep-link effects, until
    // the session check has passed. The effects above it run regardless.
    if (!sessionChecked) {
        // Spinner until the stored session has been read, so no start screen is chosen too early.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        return
    }
    // A login still on its temporary password starts on the forced password change, so a new
    // session (or a restart) cannot pass it.
    val startDestination = if (userId == null) "login" else if (me?.mustChangePassword == true) Routes.changePassword(true) else "dashboard"
    // "User" is shown when no name is stored.
    val userName = userNameFlow ?: "User"
        // Long.MAX_VALUE as the starting value means no signedOutAt can exceed it, so the
        // kill-switch cannot fire before the stored sign-in time has been read.
        val loginAt by app.sessionManager.loginAt.collectAsStateWithLifecycle(initialValue = Long.MAX_VALUE)
        // A signedOutAt of 0 means no sign-out was ever set. With loginAt 1000, a signedOutAt of
        // 900 is ignored and 1200 signs the user out. It re-runs when either value changes.
        LaunchedEffect(me?.signedOutAt, loginAt) {
            val m = me ?: return@LaunchedEffect
            // Only honour a kill-switch that postdates this sign-in.
            if (m.signedOutAt > 0 && m.signedOutAt > loginAt) {
                Toast.makeText(context, "You were signed out by the administrator. Sign in again.", Toast.LENGTH_LONG).show()
                logout(app, scope, navController)
            }
        }
        // Role-based locals; an admin previewing via View As sees that user's modules and username.
        val viewAs = if (isAdmin) ViewAs.user else null
        // Admin status only turns off while an administrator is previewing a user. Non-admins
        // never pick up ViewAs.user, even if it is set.
        CompositionLocalProvider(
            LocalIsAdmin provides (isAdmin && viewAs == null),
            LocalModules provides Modules.parse((viewAs ?: me)?.modules),
            LocalUsername provides (viewAs ?: me)?.username.orEmpty()
        ) {
        NavHost(navController = navController, startDestination = startDestination,
            builder = SollelorNavGraph(navController, userName, app, scope, userIdText))
        }

    // Deep link: an intent carrying open_route (or a staff_message kind) opens that screen
    // once a user is signed in. The extras are consumed so it only happens once.
    LaunchedEffect(userId) {
        // Without an Activity context there is no intent to read, so no deep link is handled.
        val activity = context as? Activity ?: return@LaunchedEffect
        val direct = activity.intent?.getStringExtra("open_route")
        val fallback = if (activity.intent?.getStringExtra("kind") == "staff_message") "staff_messages" else null
        // The route is read before the userId check and the extras are removed only after it. A
        // link that arrives before sign-in therefore stays on the intent until this effect re-runs
        // with a signed-in user.
        val route = direct ?: fallback ?: return@LaunchedEffect
        if (userId == null) return@LaunchedEffect
        activity.intent.removeExtra("open_route")
        activity.intent.removeExtra("kind")
        // Only these routes may be opened from an intent. Any other value is dropped, and its
        // extras have already been removed.
        val allowed = setOf("daily_summary", "lesson_log", "backup", "staff_messages", "staff_meetings")
        // runCatching ignores a navigation failure so it cannot crash the root.
        if (route in allowed) runCatching { navController.navigate(route) }
    }
    }

/**
 * This reports weak biometrics as available. Any exception from the biometric manager is treated
 * as unavailable.
 */
fun fingerprintAvailable(context: Context): Boolean =
    try {
        BiometricManager.from(context).canAuthenticate(
            BiometricManager.Authenticators.BIOMETRIC_WEAK
        ) == BiometricManager.BIOMETRIC_SUCCESS
    } catch (_: Exception) { false }

/** The signed-in user's id as the route contents read it from the graph's State. */
internal fun currentUserId(userId: State<String?>): String? = userId.value

/**
 * Signs out of the cloud in the background, clears the local session and returns to the
 * login screen with the back stack cleared.
 */
internal fun logout(app: SollelorApp, scope: CoroutineScope, navController: NavHostController) {
    // Cloud sign-out runs on the app scope so it outlives this screen's scope.
    ViewAs.user = null
    app.applicationScope.launch { runCatching { app.syncRepository.signOut() } }
    scope.launch {
        // The session is cleared before navigating, so the login screen sees no stored user.
        app.sessionManager.logout()
        navController.navigate("login") {
            // popUpTo(0) with inclusive clears the whole back stack, leaving login as the only
            // entry.
            popUpTo(0) { inclusive = true }
        }
    }
}
