/*
 * Upload progress, where Failed carries the sync message or a default reason.
 */
package com.sollelor.juniorcollege.ui.screens.attendance

sealed class UploadState {
    object Idle : UploadState()
    object Uploading : UploadState()
    object Done : UploadState()
    data class Failed(val reason: String) : UploadState()
}
