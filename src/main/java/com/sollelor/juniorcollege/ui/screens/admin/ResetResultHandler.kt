/*
 * Returns a callback for the password-reset dialog: a non-null problem goes to toast and leaves
 * resetFor set, while null clears resetFor, shows a single login slip for the target with the new
 * password, and calls syncSoon.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.UserEntity
import com.sollelor.juniorcollege.data.local.entity.StaffEntity
import com.sollelor.juniorcollege.ui.components.LoginSlip
import kotlinx.coroutines.CoroutineScope

internal fun ResetResultHandler(
        target: UserEntity,
        pwd: String,
        scope: CoroutineScope,
        snackbar: SnackbarHostState,
        resetFor: MutableState<UserEntity?>,
        allStaff: State<List<StaffEntity>>,
        slips: MutableState<List<LoginSlip>>,
        app: SollelorApp,
    ) =
    { problem: String? ->
        if (problem != null) {
            toast(scope, snackbar, problem)
        } else {
            resetFor.value = null
            // Unlike the add flow, the phone is looked up by username in the current staff list
            // through phoneOf, not taken from a staff record passed in.
            slips.value =
                listOf(
                    LoginSlip(
                        target.fullName,
                        target.username,
                        pwd,
                        phoneOf(allStaff, target.username)
                    )
                )
            syncSoon(app)
        }
    }
