package com.sollelor.juniorcollege.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Call, WhatsApp, SMS and plain-text share for a contact number. Each action opens the phone's own
 * app with the number (and message) filled in; nothing is sent from here. The Boolean actions
 * return false when the number is not usable or no app takes the intent, so callers can fall back
 * (WhatsApp, then SMS) or say so.
 */
object ContactActions {

    /**
     * The number in the international form WhatsApp and the dialler take (country code and number,
     * digits only, "91" added to a 10-digit local number), or null when [raw] holds no usable number.
     */
    fun whatsAppNumber(raw: String?): String? {
        val d = Phone.tidy(raw)
        return when {
            d.length == 10 -> "91$d"
            d.length in 11..13 -> d
            else -> null
        }
    }

    /** Opens the dialler with the number filled in. */
    fun dial(context: Context, phone: String?): Boolean {
        val n = whatsAppNumber(phone) ?: return false
        return start(context, Intent(Intent.ACTION_DIAL, Uri.parse("tel:+$n")))
    }

    /** Opens a WhatsApp chat with the number and [message] typed in (WhatsApp or WhatsApp Business). */
    fun openWhatsApp(context: Context, phone: String?, message: String): Boolean {
        val n = whatsAppNumber(phone) ?: return false
        val uri = Uri.parse("https://api.whatsapp.com/send?phone=$n&text=${Uri.encode(message)}")
        return listOf("com.whatsapp", "com.whatsapp.w4b").any { pkg ->
            start(context, Intent(Intent.ACTION_VIEW, uri).setPackage(pkg))
        }
    }

    /** Opens the messaging app with an SMS to the number and [message] as its text. */
    fun sendSms(context: Context, phone: String?, message: String): Boolean {
        val n = whatsAppNumber(phone) ?: return false
        return start(context, Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:+$n")).putExtra("sms_body", message))
    }

    /** Offers [text] to any app that takes plain text (WhatsApp, SMS, mail, ...). */
    fun shareText(context: Context, text: String) {
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }
        start(context, Intent.createChooser(send, "Share"))
    }

    private fun start(context: Context, intent: Intent): Boolean = try {
        // NEW_TASK lets a non-activity context start it.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        true
    } catch (e: ActivityNotFoundException) {
        false
    }
}
