/*
 * Wraps deleting one backup as a no-argument function that calls viewModel.delete with it.
 */
package com.sollelor.juniorcollege.ui.screens.backup

import com.sollelor.juniorcollege.data.repository.BackupFile

internal class DeleteBackupAction(
    private val viewModel: BackupViewModel,
    private val backup: BackupFile,
) : () -> Unit {
    override fun invoke() = viewModel.delete(backup)
}
