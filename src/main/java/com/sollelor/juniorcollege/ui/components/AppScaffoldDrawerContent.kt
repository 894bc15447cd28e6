/*
 * Builds the navigation drawer's body: a header with logo, titles and the user's name, then the
 * ungrouped drawer items, then one collapsible section per item group, and finally a logout entry.
 * All of it sits in one vertically scrolling column. Only one group can be open at a time, because
 * a single `openGroup` value decides which section is expanded. Each item row is drawn by
 * `MenuItem`, which uses `isCurrent` to mark the selection and skip needless navigation. Tapping
 * an item closes the drawer and navigates.
 */
package com.sollelor.juniorcollege.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.DrawerState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.sollelor.juniorcollege.R
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import kotlin.text.substringBefore

@Composable
internal fun ColumnScope.AppScaffoldDrawerContent(
    currentRoute: String,
    visibleItems: List<DrawerItem>,
    onLogout: () -> Unit,
    userName: String,
    scope: CoroutineScope,
    navController: NavController,
    drawerState: DrawerState
) {
    // The group holding the current route starts expanded
    var openGroup by remember(currentRoute) {
        // Because the state is keyed on `currentRoute`, every route change throws away whatever
        // group the user opened or closed by hand and recomputes it. If no item matches, or the
        // matching item has no group, the value is null and every section starts collapsed.
        mutableStateOf(visibleItems.firstOrNull { it.isCurrent(currentRoute) }?.group)
    }

    // The outer column scrolls, so a long list of groups stays reachable on short screens instead
    // of being clipped.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(id = R.drawable.logo_sollelor),
                contentDescription = "VIMTAS",
                modifier = Modifier
                    .size(72.dp)
                    .clip(CircleShape)
                    .background(Color.White)
                    .padding(4.dp)
            )
            Spacer(Modifier.height(8.dp))
            Text(
                "VIMTAS",
                color = Color.White,
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                "DMLT",
                color = MenuMuted,
                style = MaterialTheme.typography.bodyMedium
            )
            Spacer(Modifier.height(4.dp))
            Text(
                userName,
                color = MenuText,
                style = MaterialTheme.typography.bodySmall
            )
            Text(
                "Version 4.0.7-debug",
                color = MenuMuted,
                style = MaterialTheme.typography.labelSmall
            )
        }

        // Ungrouped items come first and are drawn without the extra indent.
        visibleItems.filter { it.group == null }.forEach { item ->
            MenuItem(
                currentRoute,
                scope,
                navController,
                drawerState,
                item,
                false
            )
        }

        // `distinct` keeps each group's first-appearance order, so items grouped A, B, A produce
        // the headers A then B. Each header appears only once.
        visibleItems.mapNotNull { it.group }.distinct().forEach { group ->
            val open = openGroup == group
            // Clipping comes before `clickable`, so the ripple follows the rounded shape. The
            // inner padding comes after it, so the whole padded area is tappable.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 1.dp)
                    .clip(MaterialTheme.shapes.extraLarge)
                    .clickable { openGroup = if (open) null else group }
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    group.uppercase(),
                    modifier = Modifier.weight(1f),
                    color = if (open) Color.White else MenuMuted,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelMedium
                )
                Icon(
                    if (open) Icons.Default.KeyboardArrowDown else Icons.Default.KeyboardArrowRight,
                    contentDescription = if (open) "Close $group" else "Open $group",
                    tint = if (open) Color.White else MenuMuted
                )
            }
            // Items of a collapsed group are removed from composition rather than hidden, and they
            // animate in and out when `open` flips.
            AnimatedVisibility(visible = open) {
                Column {
                    visibleItems.filter { it.group == group }.forEach { item ->
                        MenuItem(
                            currentRoute,
                            scope,
                            navController,
                            drawerState,
                            item,
                            true
                        )
                    }
                }
            }
        }

        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            color = MenuLine
        )
        // Logout passes `onLogout` straight through, so closing the drawer or navigating
        // afterwards is up to the caller.
        NavigationDrawerItem(label = { Text("Logout") },
            selected = false,
            onClick = onLogout,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 2.dp),
            icon = { Icon(Icons.Default.ExitToApp, "Logout") },
            colors = menuItemColors()
        )
        Spacer(Modifier.height(24.dp))
    }
}

/**
 * Draws one drawer entry. It is shared by the ungrouped list and the group sections, which differ
 * only in the `indent` flag.
 */
@Composable
private fun MenuItem(
    currentRoute: String,
    scope: CoroutineScope,
    navController: NavController,
    drawerState: DrawerState,
    item: DrawerItem,
    indent: Boolean
) {
    // Selection uses the same query-insensitive match as the navigation guard below, so a
    // highlighted item never triggers navigation.
    val selected = item.isCurrent(currentRoute)
    NavigationDrawerItem(
        label = { Text(item.label) },
        selected = selected,
        onClick = {
            scope.launch { drawerState.close() }
            if (!item.isCurrent(currentRoute)) navController.navigate(
                item.route
            ) { launchSingleTop = true }
        },
        modifier = Modifier
            .padding(
                start = if (indent) 24.dp else 12.dp,
                top = 1.dp,
                end = 12.dp,
                bottom = 1.dp
            )
            .height(48.dp),
        icon = { Icon(item.icon, item.label) },
        colors = menuItemColors(),
    )
}

// Routes are compared without their query arguments
private fun DrawerItem.isCurrent(currentRoute: String) =
    currentRoute.substringBefore("?") == route.substringBefore("?")
