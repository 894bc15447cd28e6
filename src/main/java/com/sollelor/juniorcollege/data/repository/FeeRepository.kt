/*
 * Passes fee reads for a student straight through to FeeDao, either as live flows or as one-off
 * suspend calls. Writes add timestamps first. saveFee reads the existing row so that the upsert
 * keeps its remoteId. Payments are soft-deleted through the DAO, and each added or deleted payment
 * is also written to ActivityLog.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.dao.CollectionRow
import com.sollelor.juniorcollege.data.local.dao.FeeDao
import com.sollelor.juniorcollege.data.local.entity.FeePaymentEntity
import com.sollelor.juniorcollege.data.local.entity.StudentFeeEntity
import com.sollelor.juniorcollege.util.ActivityLog
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

class FeeRepository(private val feeDao: FeeDao) {
    fun observeFee(studentId: Long): Flow<StudentFeeEntity?> = feeDao.observeFee(studentId)
    fun observePayments(studentId: Long): Flow<List<FeePaymentEntity>> = feeDao.observePayments(studentId)
    fun observePaidTotal(studentId: Long): Flow<Double> = feeDao.observePaidTotal(studentId)

    suspend fun getFee(studentId: Long): StudentFeeEntity? = feeDao.getFee(studentId)
    /**
     * Takes only the first total the flow emits, so callers get the value at the time of the call
     * rather than a stream.
     */
    suspend fun paidTotal(studentId: Long): Double = feeDao.observePaidTotal(studentId).first()

    // Reactive reads for the management views.
    fun observeAllFees(): Flow<List<StudentFeeEntity>> = feeDao.observeAllFees()
    /**
     * The return type comes from the DAO's declaration and is not restated here.
     */
    fun observePaidTotals() = feeDao.observePaidTotals()
    suspend fun collectionInRange(from: String, to: String): List<CollectionRow> = feeDao.collectionInRange(from, to)

    /** Upsert the student's total course fee + dues. Preserves remoteId. */
    suspend fun saveFee(studentId: Long, totalCourseFee: Double, dues: Double) {
        // Reading first lets the new entity carry over the stored remoteId. For a student with no
        // fee row yet, remoteId stays null.
        val existing = feeDao.getFee(studentId)
        feeDao.upsertFee(
            StudentFeeEntity(
                studentId = studentId,
                totalCourseFee = totalCourseFee,
                dues = dues,
                updatedAt = System.currentTimeMillis(),
                remoteId = existing?.remoteId,
            ),
        )
    }

    /** Record a payment and log it. */
    suspend fun addPayment(studentId: Long, billNo: String, date: String, amount: Double, note: String) {
        // The log entry is written before the insert, so it exists even if the DAO call then
        // throws.
        ActivityLog.log("fees", "Payment added", "Bill $billNo · ₹$amount · $date · student #$studentId")
        val now = System.currentTimeMillis()
        feeDao.addPayment(
            FeePaymentEntity(
                studentId = studentId, billNo = billNo, date = date,
                amount = amount, note = note, createdAt = now, updatedAt = now,
            ),
        )
    }

    /** Remove a payment (tombstone) and log it. */
    suspend fun deletePayment(paymentId: Long) {
        // The tombstone comes first, so a delete that throws leaves no log entry.
        feeDao.softDeletePayment(paymentId)
        ActivityLog.log("fees", "Payment deleted", "payment #$paymentId")
    }
}
