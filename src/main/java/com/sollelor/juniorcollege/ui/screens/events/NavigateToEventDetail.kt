/*
 * Returns a click handler that navigates to the detail route built from the row's event id.
 */
package com.sollelor.juniorcollege.ui.screens.events

import androidx.navigation.NavController
import com.sollelor.juniorcollege.ui.nav.Routes

fun NavigateToEventDetail(navController: NavController, row: EventRow): () -> Unit =
    { navController.navigate(Routes.eventDetail(row.event.id)) }
