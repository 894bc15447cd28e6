/*
 * Returns a callback for the add-user result: a non-null problem goes to toast, while null closes
 * the add dialog, shows one login slip and calls syncSoon.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.StaffEntity
import com.sollelor.juniorcollege.ui.components.LoginSlip
import kotlinx.coroutines.CoroutineScope

internal fun AddUserResultHandler(
        fname: String,
        uname: String,
        pwd: String,
        st: StaffEntity?,
        scope: CoroutineScope,
        snackbar: SnackbarHostState,
        showAdd: MutableState<Boolean>,
        slips: MutableState<List<LoginSlip>>,
        app: SollelorApp,
    ) =
    { problem: String? ->
        if (problem != null) {
            toast(scope, snackbar, problem)
        } else {
            showAdd.value = false
            // A blank full name falls back to the trimmed username, so "  " and " ann " give
            // "ann"; the password stays untrimmed.
            slips.value =
                listOf(LoginSlip(fname.trim().ifBlank { uname.trim() }, uname.trim(), pwd, st?.phone.orEmpty()))
            syncSoon(app)
        }
    }
