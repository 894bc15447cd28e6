/*
 * Returns a JSON record's id as a Comparable; getString throws if id is missing.
 */
package com.sollelor.juniorcollege.data.repository

import org.json.JSONObject

internal object SubjectIdKey : (JSONObject) -> Comparable<*> {
    override fun invoke(it: JSONObject) = it.getString("id")
}
