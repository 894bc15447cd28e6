/*
 * Wraps the given logout callback in a lambda that just calls it.
 */
package com.sollelor.juniorcollege.ui.screens.dashboard

internal fun LogoutAction(onLogout: () -> Unit): () -> Unit {
    return {
        onLogout()
    }
}
