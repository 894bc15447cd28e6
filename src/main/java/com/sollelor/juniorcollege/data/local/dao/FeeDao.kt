package com.sollelor.juniorcollege.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.sollelor.juniorcollege.data.local.entity.FeePaymentEntity
import com.sollelor.juniorcollege.data.local.entity.StudentFeeEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface FeeDao {
    /**
     * REPLACE deletes the conflicting row and inserts this one in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertFee(fee: StudentFeeEntity): Long

    /**
     * Emits null when the student has no fee row (studentId is the key, so there is at most one).
     */
    @Query("SELECT * FROM student_fees WHERE studentId = :studentId")
    fun observeFee(studentId: Long): Flow<StudentFeeEntity?>

    @Query("SELECT * FROM student_fees WHERE studentId = :id")
    suspend fun getFee(id: Long): StudentFeeEntity?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun addPayment(payment: FeePaymentEntity): Long

    @Query("SELECT * FROM fee_payments WHERE studentId = :studentId AND isDeleted = 0 ORDER BY date DESC")
    fun observePayments(studentId: Long): Flow<List<FeePaymentEntity>>

    /**
     * Counts only live payments. 0 means this bill number is unused for the student.
     */
    @Query("SELECT COUNT(*) FROM fee_payments WHERE studentId = :studentId AND billNo = :billNo AND isDeleted = 0")
    suspend fun countByBill(studentId: Long, billNo: String): Int

    @Query("SELECT * FROM fee_payments WHERE studentId = :studentId AND billNo = :billNo AND isDeleted = 0 LIMIT 1")
    suspend fun findPaymentByBill(studentId: Long, billNo: String): FeePaymentEntity?

    // ---- Sync ----
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertPayment(payment: FeePaymentEntity): Long

    @Query("SELECT * FROM student_fees")
    suspend fun getAllFeesForSync(): List<StudentFeeEntity>

    @Query("SELECT * FROM fee_payments")
    suspend fun getAllPaymentsForSync(): List<FeePaymentEntity>

    @Query("SELECT * FROM fee_payments WHERE remoteId = :remoteId")
    suspend fun findPaymentByRemoteId(remoteId: String): FeePaymentEntity?

    @Query("UPDATE student_fees SET remoteId = :remoteId WHERE studentId = :id")
    suspend fun setFeeRemoteId(id: Long, remoteId: String)

    @Query("UPDATE fee_payments SET remoteId = :remoteId WHERE id = :id")
    suspend fun setPaymentRemoteId(id: Long, remoteId: String)

    @Query("UPDATE fee_payments SET isDeleted = 1, updatedAt = :deletedAt WHERE id = :id")
    suspend fun softDeletePayment(id: Long, deletedAt: Long = System.currentTimeMillis())

    // Paid total per student.
    @Query("SELECT studentId AS student_id, SUM(amount) AS paid FROM fee_payments WHERE isDeleted = 0 GROUP BY studentId")
    fun observePaidTotals(): Flow<List<StudentPaidAgg>>

    /**
     * COALESCE turns the null SUM of a student with no payments into 0, matching the non-null
     * Double.
     */
    @Query("SELECT COALESCE(SUM(amount), 0) FROM fee_payments WHERE studentId = :studentId AND isDeleted = 0")
    fun observePaidTotal(studentId: Long): Flow<Double>

    @Query("SELECT * FROM student_fees")
    fun observeAllFees(): Flow<List<StudentFeeEntity>>

    /**
     * Live payments dated [start]..[end] with the paying student, oldest first. BETWEEN compares
     * text and includes both ends. It orders dates correctly only when date and both bounds share
     * a sortable form such as year-month-day.
     */
    @Query(
        "SELECT p.billNo AS billNo, p.date AS date, p.amount AS amount, p.note AS note, s.studentName AS studentName, s.rollNo AS rollNo" +
            " FROM fee_payments p JOIN students s ON s.id = p.studentId" +
            " WHERE p.isDeleted = 0 AND p.date BETWEEN :start AND :end ORDER BY p.date, p.billNo"
    )
    suspend fun collectionInRange(start: String, end: String): List<CollectionRow>
}
