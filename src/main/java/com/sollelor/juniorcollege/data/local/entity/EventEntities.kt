package com.sollelor.juniorcollege.data.local.entity

/** Prefers the local URI; falls back to the remote URL when the local one is blank. */
fun EventPhotoEntity.displayUri(): String = localUri.ifBlank { remoteUrl ?: "" }
