/*
 * Renders a full-screen search that matches one trimmed query against both app pages and student
 * records, then lists the hits. SearchScreen owns the query state and derives two queries from it:
 * a text query and a digits-only phone query. It collects a repository flow for each and merges
 * the results into one deduplicated student list. Page hits come from FeatureCatalog and are kept
 * only when Modules allows the route for the current role and enabled modules. Master class,
 * stream and section lists become id-to-name maps that searchResults uses for student subtitles,
 * and tapping a row navigates to that page route or the student's profile.
 */
package com.sollelor.juniorcollege.ui.screens.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import com.sollelor.juniorcollege.ui.LocalIsAdmin
import com.sollelor.juniorcollege.ui.LocalModules
import com.sollelor.juniorcollege.ui.canUse
import com.sollelor.juniorcollege.ui.components.EmptyState
import com.sollelor.juniorcollege.ui.nav.Routes
import com.sollelor.juniorcollege.ui.theme.sollelorTopBarColors
import com.sollelor.juniorcollege.util.FeatureCatalog
import com.sollelor.juniorcollege.util.Modules

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SearchScreen(navController: NavController) {
    // Throws ClassCastException if the application class is not SollelorApp.
    val app = LocalContext.current.applicationContext as SollelorApp
    // Feeds both the page search and the route filter below, and is a remember key, so the page
    // list is rebuilt when the role changes.
    val isAdmin = LocalIsAdmin.current
    var query by remember { mutableStateOf("") }
    // The trimmed query drives all matching and keys the remembered flows, so " anu" and "anu "
    // run the same search.
    val q = query.trim()
    // Phone search: spaces, symbols and a leading "91" country code are ignored when matching.
    val digits = q.filter { it.isDigit() }.let { d -> if (d.length > 10 && d.startsWith("91")) d.drop(2) else d }
    val seeStudents = canUse("students")

    // Students need the `students` permission — name ≥2 chars, or a phone ≥4 digits.
    // (Both flows are remembered per query so they aren't re-created on each recomposition.)
    val byText by remember(q) {
        // Under two characters, a flow emitting one empty list is used, so collectAsState still
        // has a source and shows no text matches.
        if (q.length >= 2) app.studentRepository.search(q) else kotlinx.coroutines.flow.flowOf(emptyList<StudentEntity>())
    }.collectAsState(initial = emptyList<StudentEntity>())
    // Example: "+91 98765 43210" yields digits "9876543210", which differs from q, so a second
    // search runs on the digits. When q is already all digits, such as "12345", digits equals q
    // and byText has already searched it, so this returns an empty list instead of repeating the
    // query.
    val byDigits by remember(digits, q) {
        if (digits.length >= 4 && digits != q) app.studentRepository.search(digits) else kotlinx.coroutines.flow.flowOf(emptyList<StudentEntity>())
    }.collectAsState(initial = emptyList<StudentEntity>())
    // Text matches come first, so distinctBy keeps each student's entry from byText. The merged
    // list is capped at 60, and the filter empties it entirely when seeStudents is false.
    val students = (byText + byDigits).distinctBy { it.id }.take(60).filter { seeStudents }

    // Pages & features — searchable by anyone, but only pages they can access are shown
    // (wrong-role / disabled-module screens are filtered out).
    val modules = LocalModules.current
    // Recomputed only when q, role or modules change. The route filter runs before the cap of 20,
    // so hidden pages never take up slots.
    val pages = remember(q, isAdmin, modules) {
        FeatureCatalog.search(q, isAdmin)
            .filter { Modules.allowedRoute(it.route, isAdmin, modules) }
            .take(20)
    }

    canUse("students")

    // Resolve student -> class/stream/section names for subtitles (master data).
    val classes by app.masterRepository.classes().collectAsState(initial = emptyList())
    val streams by app.masterRepository.allStreams().collectAsState(initial = emptyList())
    val sections by app.masterRepository.sections().collectAsState(initial = emptyList())
    // Rebuilt on each recomposition. An id missing from a map yields null, which listOfNotNull
    // drops from the subtitle.
    val cName = classes.associate { it.id to it.name }
    val sName = streams.associate { it.id to it.name }
    val secName = sections.associate { it.id to it.name }

    // Remembered so that the requester attached to the field in searchTitle is the same one the
    // LaunchedEffect focuses.
    val focus = remember { FocusRequester() }
    // Autofocus once, guarded — a focus failure must not crash the composition.
    LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { searchTitle(focus, query, onQueryChange = { query = it }) },
                navigationIcon = { searchNavigationIcon(navController) },
                colors = sollelorTopBarColors(),
            )
        },
    ) { pad ->
        LazyColumn(
            modifier = Modifier.padding(pad).fillMaxSize(),
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Receives only derived data; each row navigates through navController itself.
            searchResults(
                q = q, pages = pages, students = students,
                navController = navController,
                cName = cName, sName = sName, secName = secName,
            )
        }
    }
}

@Composable
private fun searchTitle(focus: FocusRequester, query: String, onQueryChange: (String) -> Unit) {
    // Transparent containers, white text and a placeholder at 70% alpha let the field sit on the
    // top bar's colors.
    TextField(
        value = query,
        onValueChange = onQueryChange,
        placeholder = { Text("Search students or pages") },
        singleLine = true,
        colors = TextFieldDefaults.colors(
            focusedContainerColor = Color.Transparent, unfocusedContainerColor = Color.Transparent,
            focusedTextColor = Color.White, unfocusedTextColor = Color.White,
            focusedPlaceholderColor = Color.White.copy(alpha = 0.7f), unfocusedPlaceholderColor = Color.White.copy(alpha = 0.7f),
        ),
        modifier = Modifier.fillMaxWidth().focusRequester(focus),
    )
}

@Composable
private fun searchNavigationIcon(navController: NavController) {
    // Pops the back stack, returning to whichever destination opened search.
    IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
}

/** Pages first, then students with their class, stream and section; a tap opens the page or profile. */
private fun LazyListScope.searchResults(
    q: String,
    pages: List<FeatureCatalog.Page>,
    students: List<StudentEntity>,
    navController: NavController,
    cName: Map<Long, String>,
    sName: Map<Long, String>,
    secName: Map<Long, String>,
) {
    // Because q is trimmed, a query of only spaces also shows this hint and no section headers.
    if (q.isBlank()) {
        item { EmptyState("Type a student's name, roll or phone number, or what you want to do.") }
        return
    }
    // Reached only with a non-blank query; the message quotes the trimmed text.
    if (pages.isEmpty() && students.isEmpty()) {
        item { EmptyState("Nothing found for \"$q\".") }
        return
    }
    if (pages.isNotEmpty()) item { Text("Pages", style = MaterialTheme.typography.titleSmall) }
    // The "page:" and "student:" prefixes keep keys from the two lists distinct within the single
    // LazyColumn; page keys combine route and label.
    items(pages, key = { "page:" + it.route + it.label }) { p ->
        Column(Modifier.fillMaxWidth().clickable { navController.navigate(p.route) }.padding(vertical = 8.dp)) {
            Text(p.label, fontWeight = FontWeight.Medium)
            Text(p.where, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.outline)
        }
    }
    if (students.isNotEmpty()) item { Text("Students", style = MaterialTheme.typography.titleSmall) }
    // Example: roll "12", a class id mapped to "XI", no stream and a section mapped to "A" give
    // "Roll 12 · XI · A". A blank roll number is skipped.
    items(students, key = { "student:" + it.id }) { s ->
        val sub = listOfNotNull(
            s.rollNo.takeIf { it.isNotBlank() }?.let { "Roll $it" },
            s.classId?.let { cName[it] }, s.streamId?.let { sName[it] }, s.sectionId?.let { secName[it] },
        ).joinToString(" · ")
        Column(Modifier.fillMaxWidth().clickable { navController.navigate(Routes.studentProfile(s.id)) }.padding(vertical = 8.dp)) {
            Text(s.studentName, fontWeight = FontWeight.Medium)
            // The subtitle is omitted when there is no roll number and none of the ids resolve to
            // a name.
            if (sub.isNotBlank()) Text(sub, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.outline)
        }
    }
}
