/*
 * Stores and changes staff rows through the StaffDao and writes an activity log entry for each
 * change. save picks insert when there is no existing row and update otherwise, trimming every
 * text field on both paths. Only the update path stamps updatedAt. delete hands the id to the
 * dao's soft delete and logs it afterwards.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.dao.StaffDao
import com.sollelor.juniorcollege.data.local.entity.StaffEntity
import com.sollelor.juniorcollege.util.ActivityLog
import kotlinx.coroutines.flow.Flow

/**
 * Repository for staff rows.
 *
 * The optional fields (classes, login, dob, fatherName, address) default
 * to the values already in [existing] (or "" for a new row) when the
 * caller omits them, so a save without them preserves the stored data.
 */
class StaffRepository(private val dao: StaffDao) {

    fun observeAll(): Flow<List<StaffEntity>> = dao.observeAll()

    /**
     * Each text argument is trimmed before it is stored, so a subjects value of " Maths " is saved
     * as "Maths"; a null existing means a new row.
     */
    suspend fun save(
        existing: StaffEntity?,
        name: String,
        designation: String,
        phone: String,
        subjects: String,
        doj: String,
        active: Boolean,
        classes: String = existing?.classes.orEmpty(),
        login: String = existing?.login.orEmpty(),
        dob: String = existing?.dob.orEmpty(),
        fatherName: String = existing?.fatherName.orEmpty(),
        address: String = existing?.address.orEmpty(),
    ) {
        // Read once and used only in the update branch.
        val now = System.currentTimeMillis()
        // The log entry is written before the dao call, so it is recorded even when the insert or
        // update that follows throws.
        ActivityLog.log(
            "staff",
            if (existing == null) "Staff added" else "Staff changed",
            name.trim()
        )
        if (existing == null) {
            dao.insert(
                StaffEntity(
                    name = name.trim(),
                    designation = designation.trim(),
                    phone = phone.trim(),
                    subjects = subjects.trim(),
                    dateOfJoining = doj.trim(),
                    isActive = active,
                    classes = classes.trim(),
                    login = login.trim(),
                    dob = dob.trim(),
                    fatherName = fatherName.trim(),
                    address = address.trim(),
                )
            )
        } else {
            // copy keeps the existing id and every field not listed here, so the update targets
            // the same row.
            dao.update(
                existing.copy(
                    name = name.trim(),
                    designation = designation.trim(),
                    phone = phone.trim(),
                    subjects = subjects.trim(),
                    dateOfJoining = doj.trim(),
                    isActive = active,
                    classes = classes.trim(),
                    login = login.trim(),
                    dob = dob.trim(),
                    fatherName = fatherName.trim(),
                    address = address.trim(),
                    updatedAt = now,
                )
            )
        }
    }

    /**
     * Rows are flagged through the dao's soft delete rather than removed; the log entry names the
     * row only by its id.
     */
    suspend fun delete(id: Long) { dao.softDelete(id); ActivityLog.log("staff", "Staff deleted", "staff #$id") }
}
