/*
 * Pairs an event with the number of photos counted for it.
 */
package com.sollelor.juniorcollege.ui.screens.events

import com.sollelor.juniorcollege.data.local.entity.EventEntity

data class EventRow(val event: EventEntity, val photoCount: Int)
