// Stand-in for the push provider's SDK, which can't be had here. Where the SDK would register this
// install with the provider's project and hand out its device token, this makes a token of its
// own, once per install and project, and keeps it in SharedPreferences. Nothing is delivered
// through it: staff see new messages at their next sync. Compiled into the app as an extra source
// folder (stubs/push in the pom's build-helper add-source).
package com.sollelor.juniorcollege.push

import android.content.Context
import java.util.UUID

object PushProvider {

    /** This install's token for the provider project [projectId]. */
    fun token(context: Context, projectId: String): String {
        val prefs = context.applicationContext.getSharedPreferences("sollelor_push_provider", Context.MODE_PRIVATE)
        prefs.getString(projectId, null)?.let { return it }
        val token = "$projectId:${UUID.randomUUID()}"
        prefs.edit().putString(projectId, token).apply()
        return token
    }
}
