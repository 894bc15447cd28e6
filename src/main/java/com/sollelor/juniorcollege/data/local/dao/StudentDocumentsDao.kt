/*
 * Room access for student_documents, where rows are read by studentId. upsert writes a row, and
 * observe and get read one back. The sync methods list every row and store the remote id for each.
 */
package com.sollelor.juniorcollege.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.sollelor.juniorcollege.data.local.entity.StudentDocumentsEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface StudentDocumentsDao {

    /**
     * REPLACE deletes any row with a conflicting key and inserts the new one. Values are not
     * merged from the old row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: StudentDocumentsEntity)

    /**
     * Emits null while the student has no row, and emits again whenever the table changes.
     */
    @Query("SELECT * FROM student_documents WHERE studentId = :studentId LIMIT 1")
    fun observe(studentId: Long): kotlinx.coroutines.flow.Flow<StudentDocumentsEntity?>

    /**
     * One-shot form of observe. Returns null when the student has no row.
     */
    @Query("SELECT * FROM student_documents WHERE studentId = :studentId LIMIT 1")
    suspend fun get(studentId: Long): StudentDocumentsEntity?

    @Query("SELECT * FROM student_documents")
    fun observeAll(): kotlinx.coroutines.flow.Flow<List<StudentDocumentsEntity>>

    // ---- sync bookkeeping ----
    @Query("SELECT * FROM student_documents")
    suspend fun getAllForSync(): List<StudentDocumentsEntity>

    /**
     * Keyed by studentId, not by a separate row id.
     */
    @Query("UPDATE student_documents SET remoteId = :remoteId WHERE studentId = :id")
    suspend fun setRemoteId(id: Long, remoteId: String)
}
