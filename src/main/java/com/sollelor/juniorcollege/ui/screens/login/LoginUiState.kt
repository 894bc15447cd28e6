/*
 * Immutable login screen state: typed username and password, a loading flag, an optional error and
 * an optional logged-in user.
 */
package com.sollelor.juniorcollege.ui.screens.login

import com.sollelor.juniorcollege.data.local.entity.UserEntity

data class LoginUiState(
    val username: String = "",
    val password: String = "",
    val isLoading: Boolean = false,
    val error: String? = null,
    val loggedInUser: UserEntity? = null,
)
