/*
 * Pairs an enquiry with its joined class and stream label.
 */
package com.sollelor.juniorcollege.ui.screens.admissions

import com.sollelor.juniorcollege.data.local.entity.EnquiryEntity

data class EnquiryRow(val e: EnquiryEntity, val classStream: String)
