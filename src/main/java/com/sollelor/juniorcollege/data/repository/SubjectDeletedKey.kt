/*
 * Returns a JSON record's is_deleted flag as a Comparable, false when absent.
 */
package com.sollelor.juniorcollege.data.repository

import org.json.JSONObject

internal object SubjectDeletedKey : (JSONObject) -> Comparable<*> {
    override fun invoke(it: JSONObject) = it.optBoolean("is_deleted", false)
}
