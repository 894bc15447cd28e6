/*
 * Adds or removes one fixed class label in the shared picked list as its toggle changes.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.compose.runtime.snapshots.SnapshotStateList

class ClassToggleHandler(
    private val picked: SnapshotStateList<String>,
    private val c: String,
) : (Boolean) -> Unit {
    override fun invoke(on: Boolean) {
        // Adding a label already present leaves a duplicate; removing drops only the first match.
        if (on) picked.add(c) else picked.remove(c)
    }
}
