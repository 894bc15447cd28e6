package com.sollelor.juniorcollege.util

import android.content.Context
import android.net.Uri
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.push.PushProvider
import org.json.JSONArray
import org.json.JSONObject

/**
 * Instant notifications for staff messages: the push provider's config file (google-services.json)
 * kept on this phone (prefs `sollelor_push`, key `config`, which SyncRepository.uploadPushConfig
 * hands to the cloud for every phone), and this phone's registration with the backend
 * (`push_devices`), made with the token the provider gives this install.
 */
object PushMessaging {

    /** What the app takes from the config file: the provider project and this app's entry in it. */
    data class Config(val projectId: String, val senderId: String, val appId: String, val apiKey: String)

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences("sollelor_push", Context.MODE_PRIVATE)

    /** The config saved on this phone, or null when instant delivery is not set up here. */
    fun savedConfig(context: Context): Config? =
        prefs(context).getString("config", null)?.let { runCatching { parse(it, context.packageName) }.getOrNull() }

    /**
     * Reads the google-services.json at [uri] and keeps it. Throws with a message for the user when
     * the file is not one, or has no Android app of this package.
     */
    fun saveConfig(context: Context, uri: Uri) {
        val text = context.contentResolver.openInputStream(uri)?.use { it.readBytes().toString(Charsets.UTF_8) }
            ?: throw IllegalArgumentException("The file could not be read.")
        parse(text, context.packageName)
        prefs(context).edit().putString("config", text).apply()
    }

    /** True when this phone is registered for instant delivery under the saved config. */
    fun isRegistered(context: Context): Boolean {
        val config = savedConfig(context) ?: return false
        return prefs(context).getString("registered", null) == PushProvider.token(context, config.projectId)
    }

    /**
     * After a sync, when signed in to the cloud: takes the config the administrator set up (when
     * this phone has none) and registers this phone with the backend, once per token.
     */
    suspend fun afterSync(app: SollelorApp) {
        val context = app.applicationContext
        if (!SupabaseConfig.isConfigured() || AuthToken.get(context) == null) return
        if (savedConfig(context) == null) {
            val cloudConfig = app.syncRepository.restSelect("app_config", "id" to "eq.push_config", "select" to "value")
                .optJSONObject(0)?.optString("value").orEmpty()
            if (runCatching { parse(cloudConfig, context.packageName) }.isFailure) return
            prefs(context).edit().putString("config", cloudConfig).apply()
        }
        val config = savedConfig(context) ?: return
        val token = PushProvider.token(context, config.projectId)
        if (prefs(context).getString("registered", null) == token) return
        app.syncRepository.restUpsert("push_devices", JSONArray().put(JSONObject()
            .put("id", token).put("app_id", config.appId).put("updated_at", System.currentTimeMillis())))
        prefs(context).edit().putString("registered", token).apply()
    }

    /** The config of [json] for [packageName]; throws with a message for the user when there is none. */
    private fun parse(json: String, packageName: String): Config {
        val o = runCatching { JSONObject(json) }.getOrNull()
        val project = o?.optJSONObject("project_info")
        val clients = o?.optJSONArray("client")
        if (project == null || clients == null || project.optString("project_id").isBlank()) {
            throw IllegalArgumentException("That doesn't look like a Firebase google-services.json.")
        }
        val names = (0 until clients.length()).mapNotNull { clients.optJSONObject(it) }
        val mine = names.firstOrNull {
            it.optJSONObject("client_info")?.optJSONObject("android_client_info")?.optString("package_name") == packageName
        } ?: throw IllegalArgumentException("That file has no Android app with the package name $packageName.")
        return Config(
            project.optString("project_id"), project.optString("project_number"),
            mine.optJSONObject("client_info")?.optString("mobilesdk_app_id").orEmpty(),
            mine.optJSONArray("api_key")?.optJSONObject(0)?.optString("current_key").orEmpty(),
        )
    }
}
