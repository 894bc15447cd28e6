package com.sollelor.juniorcollege.ui.screens.attendance

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Today's local date as `yyyy-MM-dd`. */
fun today(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
