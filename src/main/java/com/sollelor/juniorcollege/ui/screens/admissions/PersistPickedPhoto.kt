package com.sollelor.juniorcollege.ui.screens.admissions

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** After the picker returns, persist the picked image on the IO dispatcher and store its URI in state. */
private suspend fun persistPickedPhoto(
    context: Context,
    picked: Uri,
    photoUri: MutableState<String>
) {
    val persisted = withContext(Dispatchers.IO) { context.persistEnquiryImage(picked) }
    // A null result leaves the previously stored photo URI unchanged instead of clearing it.
    if (persisted != null) photoUri.value = persisted.toString()
}
