package com.sollelor.juniorcollege.ui.screens.reports

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.ui.nav.Routes
import com.sollelor.juniorcollege.util.DuplicateFinder

/** Each group is keyed by the ids of the students it contains. */
object DuplicateStudentsItemKey : (Int, DuplicateFinder.Group) -> Any {
    override fun invoke(index: Int, group: DuplicateFinder.Group): Any = group.students.joinToString { it.id.toString() }
}

/** One group of likely duplicates; a tap on a student opens the profile. */
@Composable
fun DuplicateGroupCard(index: Int, group: DuplicateFinder.Group, navController: NavController) {
    val app = LocalContext.current.applicationContext as SollelorApp
    val classes by app.masterRepository.classes().collectAsState(emptyList())
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)
    ) {
        Column(Modifier.padding(12.dp)) {
            // The group number comes from list position, not from the key, so
            // a group's number can change when an earlier group disappears.
            Text(
                text = if (group.parentMobile.isNotBlank())
                    "Group ${index + 1} • parent ${group.parentMobile}"
                else "Group ${index + 1} • parent mobile not given",
                color = MaterialTheme.colorScheme.onErrorContainer,
                style = MaterialTheme.typography.labelMedium
            )
            group.students.forEachIndexed { i, s ->
                if (i > 0) HorizontalDivider(modifier = Modifier.padding(vertical = 6.dp))
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { navController.navigate(Routes.studentProfile(s.id)) }
                ) {
                    Text(s.studentName, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onErrorContainer)
                    Text(
                        "Roll ${s.rollNo} • Class ${classes.firstOrNull { it.id == s.classId }?.name ?: "-"}-${s.gender}",
                        color = MaterialTheme.colorScheme.onErrorContainer,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}
