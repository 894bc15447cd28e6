/*
 * Returns a callback for bulk account creation that allows partial success: the failures become
 * one joined toast, while the made slips replace the shown slips and syncSoon runs.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.ui.components.LoginSlip
import kotlinx.coroutines.CoroutineScope

internal fun BulkResultHandler(
        scope: CoroutineScope,
        snackbar: SnackbarHostState,
        slips: MutableState<List<LoginSlip>>,
        app: SollelorApp,
    ) =
    { made: List<LoginSlip>, problems: List<String> ->
        if (problems.isNotEmpty()) {
            toast(scope, snackbar, "Not made: " + problems.joinToString("; "))
        }
        if (made.isNotEmpty()) {
            slips.value = made
            syncSoon(app)
        }
    }
