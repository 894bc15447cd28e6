package com.sollelor.juniorcollege.ui.screens.account

// ── Change Password ──────────────────────────────────────────────────────────

data class ChangePasswordUiState(
    val currentPassword: String = "",
    val newPassword: String     = "",
    val confirmPassword: String = "",
    val isSaving: Boolean       = false,
    val error: String?          = null,
    val success: Boolean        = false
)
