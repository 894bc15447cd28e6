package com.sollelor.juniorcollege.util

/**
 * Where the college's cloud project is: its base address and API key, read at run time from the
 * system properties `sollelor.cloud.url` and `sollelor.cloud.key` (set by a test, or by `-D` on the
 * run command; `stubs/cloud_stub.py` serves such a project on this machine).
 *
 * With no address set the app works offline and nothing tries to sync.
 */
object SupabaseConfig {

    /** Base address without a trailing slash, e.g. `http://127.0.0.1:54321`; blank when unset. */
    val url: String get() = System.getProperty("sollelor.cloud.url").orEmpty().trim().trimEnd('/')

    /** The project's API key, sent as the `apikey` header; blank when the backend asks for none. */
    val anonKey: String get() = System.getProperty("sollelor.cloud.key").orEmpty().trim()

    fun isConfigured(): Boolean = url.isNotBlank()
}
