package com.sollelor.juniorcollege.ui.screens.backup

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.repository.BackupFile
import com.sollelor.juniorcollege.data.repository.BackupRepository
import com.sollelor.juniorcollege.data.repository.SyncRepository
import com.sollelor.juniorcollege.data.repository.SyncResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * State holder for the Backup & Sync screen.
 *
 * - Keeps a list of local backups.
 * - Creates / exports / imports / deletes backups via [BackupRepository].
 * - Triggers a manual sync via [SyncRepository].
 */
class BackupViewModel(
    private val backups: BackupRepository,
    private val sync: SyncRepository,
) : ViewModel() {

    private val _backupList = MutableStateFlow<List<BackupFile>>(emptyList())
    val backupList: StateFlow<List<BackupFile>> = _backupList

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message

    /** True while a sync is in flight — drives a spinner / disables the button. */
    private val _isSyncing = MutableStateFlow(false)
    val isSyncing: StateFlow<Boolean> = _isSyncing

    /** Outcome of the most recent sync attempt (drives success/error UI). */
    private val _lastResult = MutableStateFlow<SyncResult?>(null)
    val lastResult: StateFlow<SyncResult?> = _lastResult

    /** Last successful sync time, restored from [SyncRepository]. */
    private val _lastSyncedAt = MutableStateFlow<Long?>(
        sync.lastSyncMillis().takeIf { it > 0L },
    )
    /**
     * A stored time of zero or less becomes null here.
     */
    val lastSyncedAt: StateFlow<Long?> = _lastSyncedAt

    /** Short human summary of the last sync. */
    private val _lastSummary = MutableStateFlow(sync.lastSyncSummary())
    val lastSummary: StateFlow<String?> = _lastSummary

    /**
     * Loads the list at construction so the screen has data before any action.
     */
    init { refresh() }

    fun refresh() {
        _backupList.value = backups.listBackups()
    }

    fun createBackup() {
        viewModelScope.launch {
            backups.createManualBackup()
            refresh()
            // Set after refresh, so the list already includes the new backup.
            _message.value = "Backup created"
        }
    }

    /** Export the given backup to a user-chosen location. */
    fun exportTo(uri: Uri, source: BackupFile) {
        viewModelScope.launch {
            backups.exportDatabase(uri, source.file)
            _message.value = "Saved to file"
        }
    }

    /** Create a backup and report it back via [onReady]. */
    fun createBackupForExport(onReady: (BackupFile) -> Unit) {
        viewModelScope.launch {
            val backup = backups.createManualBackup()
            refresh()
            // Called after the list is refreshed, so the new backup already appears there; runs in
            // viewModelScope.
            onReady(backup)
        }
    }

    fun importFrom(uri: Uri) {
        viewModelScope.launch {
            backups.importDatabase(uri)
            _message.value = "Database imported. Restart the app for changes to take effect."
        }
    }

    fun delete(backup: BackupFile) {
        // Runs synchronously on the caller's thread, unlike the other backup actions.
        backups.deleteBackup(backup)
        refresh()
    }

    /** Run a full sync immediately (manual "Sync Now"). */
    fun syncNow() {
        viewModelScope.launch {
            _isSyncing.value = true
            val result = sync.syncAll()
            _lastResult.value = result
            // Re-read after the sync so the summary reflects this run.
            _lastSummary.value = sync.lastSyncSummary()
            // Set only on success, using the device clock at completion; a failed sync keeps the
            // previous time.
            if (result.success) _lastSyncedAt.value = System.currentTimeMillis()
            _isSyncing.value = false
        }
    }

    fun clearMessage() { _message.value = null }
}
