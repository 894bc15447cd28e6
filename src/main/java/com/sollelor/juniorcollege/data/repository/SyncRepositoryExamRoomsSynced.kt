/*
 * Exposes syncExamRooms under a second name and returns whatever it returns.
 */
package com.sollelor.juniorcollege.data.repository

suspend fun SyncRepository.examRoomsSynced() = syncExamRooms()
