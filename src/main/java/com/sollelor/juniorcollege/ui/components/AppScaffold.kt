/*
 * Builds the common shell that each screen is drawn inside: a modal navigation drawer wrapped
 * around a Material 3 Scaffold. AppScaffold reads the admin flag and the enabled modules from
 * composition locals. It filters the static drawerItems list with them and hands the result, the
 * drawer state and a coroutine scope to AppScaffoldDrawerContent. The same drawer state and scope
 * go to AppScaffoldContent for the top bar. The same route check decides whether the screen's own
 * body and floating button are drawn at all. The color constants and menuItemColors give the
 * drawer panel and its items one shared palette.
 */
package com.sollelor.juniorcollege.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.*
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemColors
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.sollelor.juniorcollege.ui.LocalIsAdmin
import com.sollelor.juniorcollege.ui.LocalModules
import com.sollelor.juniorcollege.ui.nav.Routes
import com.sollelor.juniorcollege.util.Modules
import kotlinx.coroutines.launch

/**
 * Shared screen shell: a modal drawer menu filtered by admin role and enabled modules, a top bar
 * with menu, back and dashboard buttons (with the sync status and the "Viewing as" banner under
 * it), and the screen content. The content is replaced by a notice
 * when currentRoute isn't allowed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppScaffold(
    navController: NavController,
    title: String,
    currentRoute: String,
    userName: String,
    onLogout: () -> Unit,
    floatingActionButton: @Composable () -> Unit = {},
    content: @Composable (PaddingValues) -> Unit,
) {
    // The drawer starts closed, and remembering the state keeps it open or closed across
    // recompositions. The same object goes to both the drawer content and the top bar, so the menu
    // button and a menu tap act on one drawer.
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    // DrawerState.open and close are suspend functions, so clicks need this composition-bound
    // scope to launch them; it is cancelled when AppScaffold leaves the composition.
    val scope = rememberCoroutineScope()
    // Both values come from an ancestor provider, and a change in either recomposes this function
    // and recomputes the menu. An item survives only if it is not admin-only for a non-admin and
    // Modules allows its route. For example, for a non-admin, Staff Directory is dropped whatever
    // the modules say, while CSV Import stays if its route is allowed.
    val isAdmin = LocalIsAdmin.current
    val modules = LocalModules.current

    // Build the menu: admin-only items hidden unless admin, and any route that
    // Modules doesn't allow for this user hidden too.
    val visibleItems = drawerItems.filter { d ->
        !((d.adminOnly && !isAdmin) || !Modules.allowedRoute(d.route, isAdmin, modules))
    }

    // If the current screen isn't allowed, hide the FAB and let the body show a
    // message instead of the screen content.
    val allowedHere = Modules.allowedRoute(currentRoute, isAdmin, modules)

    // The drawer wraps the whole Scaffold, so it slides over the top bar as well as the body. Its
    // content gets the already filtered list and does not repeat the role check.
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            ModalDrawerSheet(drawerContainerColor = MenuBg, drawerContentColor = MenuText) {
                // Header, menu groups and Logout (AppScaffoldDrawerContent).
                AppScaffoldDrawerContent(currentRoute, visibleItems, onLogout, userName, scope, navController, drawerState)
            }
        },
    ) {
        // AppScaffoldContent returns a composable lambda, and the trailing () calls it inside the
        // topBar slot. The floatingActionButton slot always gets a lambda, but it draws nothing
        // when the route isn't allowed.
        Scaffold(
            // Top bar, sync status and the "Viewing as" banner with its Exit (AppScaffoldContent).
            topBar = { AppScaffoldContent(title, scope, drawerState, currentRoute, navController)() },
            floatingActionButton = { if (allowedHere) floatingActionButton() },
        ) { pad ->
            if (allowedHere) {
                // The screen's content gets the Scaffold's inner padding and must apply it itself,
                // or it will be drawn under the top bar.
                content(pad)
            } else {
                // The Scaffold padding is applied before the 24dp margin, so the notice is
                // centered in the space below the top bar and not behind it.
                Box(
                    Modifier
                        .fillMaxSize()
                        .padding(pad)
                        .padding(24.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // Every disallowed route shows this one message. The top bar and drawer still
                    // render, so the user can leave through the menu or the buttons.
                    Text("This section isn't available for your account.")
                }
            }
        }
    }
}

// Menu colors: solid panel, light text on dark
val MenuBg       = Color(0xFF0E2616)
/**
 * The drawer sheet uses MenuText as its default content color, and menuItemColors uses it for
 * unselected item text.
 */
val MenuText     = Color(0xFFD4E4D6)
/**
 * Unselected icons use this dimmer green while unselected labels keep MenuText, so the icons
 * recede behind the text.
 */
val MenuMuted    = Color(0xFF9DBAA3)
val MenuLine     = Color(0xFF2A5238)
/**
 * A selected item is filled with this light green, and MenuOnSelected is the dark color for its
 * icon and text, reversing the light-on-dark scheme so the current entry stands out.
 */
val MenuSelected = Color(0xFFC4F1C9)
val MenuOnSelected = Color(0xFF002107)

@Composable
fun menuItemColors(): NavigationDrawerItemColors = NavigationDrawerItemDefaults.colors(
    selectedContainerColor = MenuSelected,
    unselectedContainerColor = Color.Transparent,
    selectedIconColor = MenuOnSelected,
    unselectedIconColor = MenuMuted,
    selectedTextColor = MenuOnSelected,
    unselectedTextColor = MenuText,
)

// Menu map: Dashboard first, then top-level dropdowns — Students,
// Academics, Notices & Messages, Staff, Admin, Settings & Help.
val drawerItems = listOf(
    // Dashboard is standalone — Activities / Reports live under Academics.
    DrawerItem("Dashboard", "dashboard", Icons.Default.Home),
    DrawerItem("Students", Routes.studentList(), Icons.Default.Group, group = "Students"),
    DrawerItem("Attendance", "attendance_mark", Icons.Default.EventAvailable, group = "Students"),
    DrawerItem("Admission Enquiry", "enquiries", Icons.Default.PersonAddAlt, group = "Students"),
    DrawerItem("Scholarships", "scholarships", Icons.Default.School, group = "Students"),
    DrawerItem("Achievements", Routes.achievements(), Icons.Default.MilitaryTech, group = "Students"),
    DrawerItem("Alumni", "alumni", Icons.Default.EmojiEvents, group = "Students"),

    DrawerItem("Timetable", Routes.timetable(), Icons.Default.Schedule, group = "Academics"),
    DrawerItem("Lesson Log", "lesson_log", Icons.Default.EditNote, group = "Academics"),
    DrawerItem("Activities", "events", Icons.Default.PhotoLibrary, group = "Academics"),
    DrawerItem("Reports", "reports", Icons.Default.BarChart, group = "Academics"),
    DrawerItem("Batch in a Box", "batch_box", Icons.Default.Inventory2, group = "Academics"),

    DrawerItem("Notice Board", "notices", Icons.Default.Campaign, group = "Notices & Messages"),
    DrawerItem("Staff Notices", "staff_notices", Icons.Default.Description, group = "Notices & Messages"),
    DrawerItem("Staff Messages", "staff_messages", Icons.Default.NotificationsActive, group = "Notices & Messages"),

    DrawerItem("Staff Meetings", "staff_meetings", Icons.Default.Groups, group = "Notices & Messages"),

    DrawerItem("Staff Directory", "staff_directory", Icons.Default.Badge, adminOnly = true, group = "Staff"),
    DrawerItem("Staff Attendance", "staff_attendance", Icons.Default.HowToReg, adminOnly = true, group = "Staff"),
    DrawerItem("Leave Requests", "leave_requests", Icons.Default.EventBusy, group = "Staff"),
    DrawerItem("Staff Reports", "staff_reports", Icons.Default.Assessment, adminOnly = true, group = "Staff"),
    DrawerItem("Staff Letters", "staff_letters", Icons.Default.HistoryEdu, adminOnly = true, group = "Staff"),

    DrawerItem("Master Settings", "master_settings", Icons.Default.Settings, adminOnly = true, group = "Admin"),
    DrawerItem("Staff & Logins", "user_management", Icons.Default.ManageAccounts, adminOnly = true, group = "Admin"),
    DrawerItem("CSV Import", "csv_import", Icons.Default.UploadFile, group = "Admin"),
    DrawerItem("Promote / Rollover", "promotion", Icons.Default.MoveUp, adminOnly = true, group = "Admin"),
    DrawerItem("Recycle Bin", "recycle_bin", Icons.Default.Delete, adminOnly = true, group = "Admin"),
    DrawerItem("Activity Log", "activity_log", Icons.Default.History, adminOnly = true, group = "Admin"),

    DrawerItem("Backup & Sync", "backup", Icons.Default.Backup, group = "Settings & Help"),
    DrawerItem("Change Password", Routes.changePassword(), Icons.Default.Lock, group = "Settings & Help"),
    DrawerItem("App Lock", "app_lock", Icons.Default.Pin, group = "Settings & Help"),
    DrawerItem("Important Contacts", "important_contacts", Icons.Default.ContactPhone, group = "Settings & Help"),
    DrawerItem("User Guide", "user_guide", Icons.Default.MenuBook, group = "Settings & Help"),
    DrawerItem("Help & About", "help", Icons.Default.Info, group = "Settings & Help"),
)
