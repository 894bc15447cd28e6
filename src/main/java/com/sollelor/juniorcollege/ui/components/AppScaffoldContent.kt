/*
 * Builds the screen header: a top app bar, a sync status bar, and a banner shown only while
 * ViewAs.user is set. The bar's title, navigation icon and actions each come from a small class
 * that is built and invoked inline. The class only holds the values passed in and forwards them:
 * scope and drawerState go to the navigation icon, and currentRoute and navController go to the
 * actions. The banner's Exit button uses SwitchUserAction, which clears ViewAs.user and then
 * navigates to user management.
 */
package com.sollelor.juniorcollege.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.sollelor.juniorcollege.data.local.entity.UserEntity
import com.sollelor.juniorcollege.ui.ViewAs
import com.sollelor.juniorcollege.ui.theme.sollelorTopBarColors
import kotlinx.coroutines.CoroutineScope

/**
 * Every property is a val fixed at construction, so the header only reflects a new title or route
 * through a new instance.
 */
class AppScaffoldContent(
    private val title: String,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val currentRoute: String,
    private val navController: NavController,
) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        // The Column stacks the bar, the sync bar and the optional banner, which places the banner
        // directly under the sync status bar.
        Column {
            TopAppBar(
                title = { AppScaffoldTitle(title = title)() },
                navigationIcon = { AppScaffoldNavigationIcon(scope = scope, drawerState = drawerState)() },
                actions = { TopAppBarActions(currentRoute = currentRoute, navController = navController)() },
                colors = sollelorTopBarColors(),
            )
            SyncStatusBar()
            // ViewAs.user is read once into a local val so the null check smart-casts and both
            // names in the banner come from the same user.
            val viewAsUser: UserEntity? = ViewAs.user
            // Banner shown while viewing the app as another user
            if (viewAsUser != null) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color(0xFFFFE08A))
                        .padding(horizontal = 12.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = "Viewing as " + viewAsUser.fullName + " (@" + viewAsUser.username + ")",
                        modifier = Modifier.weight(1f),
                        color = Color(0xFF3D2E00),
                        style = MaterialTheme.typography.labelLarge,
                    )
                    TextButton(onClick = SwitchUserAction(navController)) {
                        Text("Exit")
                    }
                }
            }
        }
    }
}
