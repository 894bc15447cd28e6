package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.util.SupabaseConfig

import java.io.IOException

import org.json.JSONObject

/**
 * Asks the server to reset the password of [username]; falls back to a delete_requests row
 * when the RPC is not available.
 */
internal suspend fun SyncRepository.requestPasswordReset(username: String, note: String) {
        // Fails before any network call when cloud sync is not configured.
        if (!SupabaseConfig.isConfigured()) throw IOException("Cloud sync isn't set up")
        val who = username.trim()
        try {
            restRpcText("request_password_reset", JSONObject().put("p_username", who).put("p_note", note.trim().take(200)))
        } catch (e: SyncRepository.SyncHttpException) {
            val m = e.message ?: ""
            // Only a missing-RPC error (PGRST202 or 404 in the message) takes the fallback; any
            // other failure is rethrown.
            if (m.contains("PGRST202") || m.contains("(404)")) {
                // RPC missing on the server: queue the request in delete_requests instead.
                val now = System.currentTimeMillis()
                // row_id holds the lowercased username, while the label and requested_by keep the
                // trimmed original spelling.
                restInsert("delete_requests", JSONObject()
                    .put("table_name", "password_reset").put("row_id", who.lowercase())
                    .put("label", "Password reset: @$who").put("reason", note.trim().take(200))
                    .put("module", "admin").put("requested_by", who)
                    .put("requested_at", now).put("status", "PENDING")
                    .put("updated_at", now).put("is_deleted", false), "id")
            } else throw e
        }
    }
