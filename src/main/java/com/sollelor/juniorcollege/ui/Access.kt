package com.sollelor.juniorcollege.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.sollelor.juniorcollege.data.local.entity.UserEntity
import com.sollelor.juniorcollege.util.Modules

/** True only for a signed-in administrator who is not previewing another user (SollelorAppRoot). */
val LocalIsAdmin = compositionLocalOf { false }

/** The module keys (Modules.ALL) granted to the signed-in user, or to the user being previewed. */
val LocalModules = compositionLocalOf { emptySet<String>() }

/** Username of the signed-in user, or of the user being previewed; "" when signed out. */
val LocalUsername = compositionLocalOf { "" }

/** An administrator's "View as this user" preview; null when not previewing. */
object ViewAs {
    var user by mutableStateOf<UserEntity?>(null)
}

/** May the current user use any one of [modules]? Administrators always may. */
@Composable
fun canUse(vararg modules: String): Boolean =
    Modules.allowed(modules.toSet(), LocalIsAdmin.current, LocalModules.current)

/** May the current user open [route]? The rule is Modules.ofRoute's, as in the drawer. */
@Composable
fun canOpen(route: String): Boolean =
    Modules.allowedRoute(route, LocalIsAdmin.current, LocalModules.current)
