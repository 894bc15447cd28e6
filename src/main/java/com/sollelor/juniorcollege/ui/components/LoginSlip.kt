package com.sollelor.juniorcollege.ui.components

/** A login to hand to a staff member: who, the username, the temporary password, their phone. */
data class LoginSlip(
    val name: String,
    val username: String,
    val password: String,
    val phone: String,
)
