package com.sollelor.juniorcollege.util

import com.sollelor.juniorcollege.SollelorApp
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.launch

/**
 * Staff-activity audit. Call sites use [log]; writes are fire-and-forget on the application
 * scope and failures are ignored, so logging never affects the caller.
 *
 * A blank [user] is recorded as "System". A non-null throttle key suppresses repeated entries
 * with the same key within [THROTTLE_WINDOW_MS].
 */
object ActivityLog {

    @Volatile private var app: SollelorApp? = null
    @Volatile var user: String = ""
    @Volatile var userId: Long? = null

    private val last = ConcurrentHashMap<String, Long>()

    /** Binds the application used to write entries. */
    fun init(a: SollelorApp) {
        app = a
    }

    fun log(module: String, action: String, details: String = "", throttleKey: String? = null) {
        // Calls made before init are dropped silently.
        val a = app ?: return
        if (throttleKey != null) {
            val now = System.currentTimeMillis()
            val prev = last[throttleKey]
            // The window runs from the last recorded entry, not the last suppressed call: calls at
            // 0s, 90s and 130s record the first and third.
            if (prev != null && now - prev < THROTTLE_WINDOW_MS) return
            last[throttleKey] = now
        }
        // The actor name and id are resolved at call time, before the write is launched.
        val actor = user.ifBlank { "System" }
        val actorId = userId
        a.applicationScope.launch {
            runCatching {
                // Details are cut to their first 300 characters.
                a.auditRepository.record(
                    actorId,
                    actor,
                    "${Modules.label(module)} · $action",
                    details.take(300),
                )
            }
        }
    }

    private const val THROTTLE_WINDOW_MS = 120_000L
}
