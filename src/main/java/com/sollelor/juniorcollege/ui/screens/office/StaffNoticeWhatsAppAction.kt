/*
 * Shares a notice as text: each invoke reads the current college name, builds the message with
 * whatsAppText and passes it to ContactActions.shareText.
 */
package com.sollelor.juniorcollege.ui.screens.office

import android.content.Context
import androidx.compose.runtime.State
import com.sollelor.juniorcollege.data.local.entity.StaffNoticeEntity
import com.sollelor.juniorcollege.util.ContactActions

internal class StaffNoticeWhatsAppAction(
    private val context: Context,
    private val n: StaffNoticeEntity,
    private val college: State<String>,
) : Function0<Unit> {
    /**
     * The college value is read here rather than in the constructor, so a name that changes after
     * construction is still used.
     */
    override fun invoke() {
        ContactActions.shareText(context, whatsAppText(n, college.value))
    }
}
