package com.sollelor.juniorcollege.ui.screens.admissions

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.sollelor.juniorcollege.util.AppImageStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** After the picker returns, persist the picked image on the IO dispatcher and store its URI in state. */
internal suspend fun persistPickedPhoto(
    context: Context,
    picked: Uri,
    photoUri: MutableState<String>
) {
    val persisted = withContext(Dispatchers.IO) { AppImageStore.persist(context, picked, "enquiry_photos") }
    // A null result leaves the previously stored photo URI unchanged instead of clearing it.
    if (persisted != null) photoUri.value = persisted.toString()
}
