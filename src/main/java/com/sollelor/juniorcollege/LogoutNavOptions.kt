package com.sollelor.juniorcollege

import androidx.navigation.NavOptionsBuilder

// Clears the whole back stack when navigating after logout.
internal val logoutNavOptions: NavOptionsBuilder.() -> Unit = {
    popUpTo(0) { inclusive = true }
}
