package com.sollelor.juniorcollege.data.local.dao

/** One fee collection entry: bill, date, amount and the paying student. */
data class CollectionRow(val billNo: String, val date: String, val amount: Double, val note: String, val studentName: String, val rollNo: String)
