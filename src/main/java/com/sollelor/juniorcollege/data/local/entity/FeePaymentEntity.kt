/*
 * Records a student's fee payment under a bill number, as a fee_payments row.
 */
package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * date is stored as text and amount as a Double.
 */
@Entity(tableName = "fee_payments")
data class FeePaymentEntity(
  @PrimaryKey(autoGenerate = true) val id: Long = 0,
  val studentId: Long,
  val billNo: String,
  val date: String,
  val amount: Double,
  val note: String = "",
  val createdAt: Long = System.currentTimeMillis(),
  val updatedAt: Long = System.currentTimeMillis(),
  val isDeleted: Boolean = false,
  val remoteId: String? = null
)
