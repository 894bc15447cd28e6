package com.sollelor.juniorcollege.ui.screens.exam

import com.sollelor.juniorcollege.data.local.entity.StreamEntity

/** Selects a stream's name. */
internal val StreamNameSelector: (StreamEntity) -> String = { stream -> stream.name }
