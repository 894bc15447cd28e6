package com.sollelor.juniorcollege.ui.screens.reports

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.sollelor.juniorcollege.R

/** The app's logo and name, as a top bar title. */
@Composable
fun SollelorBrandMark() {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Image(painterResource(R.drawable.logo_sollelor), null, Modifier.size(28.dp))
        Text(stringResource(R.string.app_name), maxLines = 1)
    }
}
