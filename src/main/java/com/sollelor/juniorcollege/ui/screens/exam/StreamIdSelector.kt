package com.sollelor.juniorcollege.ui.screens.exam

import com.sollelor.juniorcollege.data.local.entity.StreamEntity

/** Selects a stream's id. */
internal val StreamIdSelector: (StreamEntity) -> Long? = { stream -> stream.id }
