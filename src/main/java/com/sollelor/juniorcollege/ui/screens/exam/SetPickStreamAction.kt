package com.sollelor.juniorcollege.ui.screens.exam

import androidx.compose.runtime.MutableState

/** Updates [pickStream] from a nullable stream id; null collapses to 0. */
internal fun SetPickStreamAction(pickStream: MutableState<Long>): (Long?) -> Unit =
    { pickStream.value = it ?: 0L }
