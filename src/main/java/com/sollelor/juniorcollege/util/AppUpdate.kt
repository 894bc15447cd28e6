package com.sollelor.juniorcollege.util

// An available app release.
data class AppUpdate(val code: Int, val name: String, val url: String, val notes: String)
