/*
 * Exposes syncEvents under a second name and returns whatever it returns.
 */
package com.sollelor.juniorcollege.data.repository

suspend fun SyncRepository.eventsSynced() = syncEvents()
