/*
 * Sends a staff message built from the trimmed title and body states, records an audit entry, and
 * tells the user whether it went out online or was only saved for the next sync. It then clears
 * the form and sets sendingState to false before the six-second wait, after which the staff
 * message list is refreshed.
 */
package com.sollelor.juniorcollege.ui.screens.office

import android.content.Context
import androidx.compose.runtime.MutableState
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.StaffMessageEntity
import kotlinx.coroutines.delay

private suspend fun sendStaffMessage(
    userName: String,
    app: SollelorApp,
    context: Context,
    titleState: MutableState<String>,
    bodyState: MutableState<String>,
    sendingState: MutableState<Boolean>
) {
    val now = System.currentTimeMillis()
    val message = StaffMessageEntity(
        title = titleState.value.trim(),
        body = bodyState.value.trim(),
        sentBy = userName,
        createdAt = now,
        updatedAt = now
    )
    val online = app.syncRepository.sendStaffMessage(message)
    // The audit detail is the title or, if that is blank, the body, cut to 80 characters.
    app.auditRepository.record(
        null,
        actorName = userName,
        action = "STAFF_MESSAGE",
        details = message.title.ifBlank { message.body }.take(80)
    )
    toast(
        context,
        if (online) "Sent — staff phones get it in a few seconds"
        else "Saved — no internet now, it goes with the next sync"
    )
    titleState.value = ""
    bodyState.value = ""
    sendingState.value = false
    // Wait a few seconds, then refresh the staff message list.
    delay(6_000)
    app.syncRepository.refreshStaffMessages()
}
