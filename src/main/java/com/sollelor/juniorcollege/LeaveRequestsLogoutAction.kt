/*
 * Presents logout as a no-argument callback object; invoking it forwards the held app, scope and
 * controller to the shared logout function.
 */
package com.sollelor.juniorcollege

import androidx.navigation.NavHostController

import kotlinx.coroutines.CoroutineScope

internal class LeaveRequestsLogoutAction(
    private val app: SollelorApp,
    private val scope: CoroutineScope,
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() = logout(app, scope, navController)
}
