/*
 * Bundles the app, coroutine scope and navigation controller so that calling the object runs
 * logout with them.
 */
package com.sollelor.juniorcollege

import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope

internal class AlumniLogoutAction (
    private val app: SollelorApp,
    private val scope: CoroutineScope,
    private val navController: NavHostController,
) {
    operator fun invoke() = logout(app, scope, navController)
}
