package com.sollelor.juniorcollege

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sollelor.juniorcollege.data.local.SollelorDatabase
import com.sollelor.juniorcollege.data.local.entity.UserEntity
import com.sollelor.juniorcollege.data.local.entity.UserRole
import com.sollelor.juniorcollege.util.PasswordHasher
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.robolectric.shadows.ShadowLooper

/**
 * The app as a user meets it: a fresh install, MainActivity started, screens reached from the
 * dashboard's search or the drawer, and the result read from what is shown or stored.
 */
abstract class AppTest {
    @get:Rule val ui = createEmptyComposeRule()
    val app: SollelorApp get() = ApplicationProvider.getApplicationContext()
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before fun freshInstall() = forgetDatabase()

    @After fun closeApp() {
        scenario?.close()
        forgetDatabase()
    }

    /** Room's instance outlives a test in the shared class loader; each test gets its own file. */
    private fun forgetDatabase() {
        val field = SollelorDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as SollelorDatabase?)?.close()
        field.set(null, null)
    }

    /** A stored user and this phone's session for him, as a sign-in leaves them. */
    fun signedIn(role: UserRole = UserRole.ADMINISTRATOR, modules: String = "", signedOutAt: Long = 0,
                 username: String = "asha", fullName: String = "Asha Rao"): UserEntity = runBlocking {
        val user = UserEntity(username = username, passwordHash = PasswordHasher.hash("Secret#1"), role = role,
            fullName = fullName, modules = modules, signedOutAt = signedOutAt)
        app.database.userDao().upsert(user)
        val id = app.database.userDao().findByUsername(user.username)!!.id
        app.sessionManager.login(id, user.fullName, role.name, 0)
        user.copy(id = id)
    }

    fun start(intent: android.content.Intent? = null) {
        scenario = if (intent == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch(intent)
        ui.waitForIdle()
    }

    /** Closes MainActivity and starts it again, as after the app is swiped away. */
    fun restart() {
        scenario?.close()
        start()
    }

    fun see(text: String, substring: Boolean = false, ms: Long = 10_000) = ui.waitUntil(ms) {
        ShadowLooper.idleMainLooper()
        ui.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()
    }

    fun node(matcher: SemanticsMatcher): SemanticsNodeInteraction {
        ui.waitUntil(10_000) { ui.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
        return ui.onAllNodes(matcher)[0]
    }

    /** Clicks the clickable node that shows [text], scrolling a list to it first where needed. */
    fun tap(text: String, substring: Boolean = false) {
        val target = hasText(text, substring = substring) and hasClickAction() and !hasSetTextAction()
        runCatching { ui.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(target) }
        node(target).performSemanticsAction(SemanticsActions.OnClick)
        ui.waitForIdle()
    }

    fun tapIcon(description: String) {
        node(hasContentDescription(description) and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        ui.waitForIdle()
    }

    /** Types into the text field labelled [label]. */
    fun type(label: String, text: String) {
        node(hasSetTextAction() and hasText(label)).performTextInput(text)
        ui.waitForIdle()
    }

    /** Opens a page from the dashboard's search, as the "Find a student" shortcut offers. */
    fun open(page: String) {
        tap("Find a student")
        type("Search students or pages", page)
        tap(page)
    }

    /** The drawer's item [label] under [group] (null: a top item). */
    fun drawer(group: String?, label: String) {
        tapIcon("Menu")
        if (group != null) tapIcon("Open $group")
        tap(label)
    }
}
