/*
 * Delegates the subject sync to the repository and passes its Int result straight back.
 */
package com.sollelor.juniorcollege.data.repository

suspend fun subjectsSyncStep(repository: SyncRepository): Int =
    repository.syncSubjects()
