package com.sollelor.juniorcollege.ui.screens.docs

import com.sollelor.juniorcollege.data.repository.SyncRepository

/**
 * Key selector for register entries: the entry's id.
 */
val RegisterEntryIdSelector: (SyncRepository.RegisterEntry) -> Any? =
    { it.id }
