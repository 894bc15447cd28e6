/*
 * Combines two copies of one enquiry into a single record. merge ranks the copies by updatedAt and
 * picks which side supplies the stage fields. It then copies the newer record, taking each field
 * from a chosen side or falling back to the other side. Notes go through mergeNotes, and the form
 * data goes to AdmissionFormSpec.mergeJson with the older copy first.
 */
package com.sollelor.juniorcollege.util

import com.sollelor.juniorcollege.data.local.entity.EnquiryEntity
import com.sollelor.juniorcollege.data.local.entity.EnquiryStatus

/**
 * Newer side is primary; the stage source survives as a whole unit; blanks get
 * filled from the other side (never erase a phone/number with blank).
 */
object EnquiryMerge {

    fun merge(a: EnquiryEntity, b: EnquiryEntity): EnquiryEntity {
        // Equal timestamps count a as newer, so with both at 100, merge(a, b) keeps a's values.
        val aNewer = a.updatedAt >= b.updatedAt
        val newer = if (aNewer) a else b
        val older = if (aNewer) b else a
        val newerStage = EnquiryStatus.normalize(newer.status)
        val olderStage = EnquiryStatus.normalize(older.status)
        // Unless either side has left, the furthest stage wins; ties go to the newer side.
        val stageSide = if (newerStage != "LEFT" && olderStage != "LEFT" &&
            EnquiryStatus.rank(olderStage) > EnquiryStatus.rank(newerStage)
        ) older else newer
        // Identity check, so other is always whichever copy did not supply the stage.
        val other = if (stageSide === newer) older else newer

        // Uses the secondary value only when the primary is empty or whitespace, and the result
        // may still be blank.
        fun fill(get: (EnquiryEntity) -> String, primary: EnquiryEntity, secondary: EnquiryEntity): String =
            get(primary).ifBlank { get(secondary) }

        val status = EnquiryStatus.normalize(stageSide.status)
        // Fields not named here keep the newer values. tokenAmount falls back when the newer
        // amount is not positive, so 0 against 500 gives 500. joiningFormReceived is true if
        // either copy is true. updatedAt is at least the current clock time, so the merged record
        // dates from no earlier than the merge.
        return newer.copy(
            status = status,
            notes = mergeNotes(newer.notes, older.notes),
            stageDate = fill({ it.stageDate }, stageSide, other),
            govtResult = fill({ it.govtResult }, stageSide, other),
            leftDate = fill({ it.leftDate }, stageSide, other),
            leftFromStage = fill({ it.leftFromStage }, stageSide, other),
            leftReason = fill({ it.leftReason }, stageSide, other),
            leftCollege = fill({ it.leftCollege }, stageSide, other),
            confirmedDate = fill({ it.confirmedDate }, stageSide, other),
            samsRef = fill({ it.samsRef }, stageSide, other),
            samsDate = fill({ it.samsDate }, stageSide, other),
            selectedDate = fill({ it.selectedDate }, stageSide, other),
            enrolledDate = fill({ it.enrolledDate }, stageSide, other),
            feeStatus = fill({ it.feeStatus }, stageSide, other),
            admittedAdmissionNo = fill({ it.admittedAdmissionNo }, newer, older),
            phase = maxOf(a.phase, b.phase),
            fatherName = fill({ it.fatherName }, newer, older),
            mobile = fill({ it.mobile }, newer, older),
            mobile2 = fill({ it.mobile2 }, newer, older),
            address = fill({ it.address }, newer, older),
            previousSchool = fill({ it.previousSchool }, newer, older),
            tenthPercent = fill({ it.tenthPercent }, newer, older),
            category = fill({ it.category }, newer, older),
            assignedTo = fill({ it.assignedTo }, newer, older),
            tokenMode = fill({ it.tokenMode }, newer, older),
            tokenStatus = fill({ it.tokenStatus }, newer, older),
            tokenAmount = if (newer.tokenAmount > 0) newer.tokenAmount else older.tokenAmount,
            joiningFormReceived = a.joiningFormReceived || b.joiningFormReceived,
            photoUri = newer.photoUri ?: older.photoUri,
            formJson = AdmissionFormSpec.mergeJson(older.formJson, newer.formJson),
            session = fill({ it.session }, newer, older),
            updatedAt = maxOf(a.updatedAt, b.updatedAt, System.currentTimeMillis())
        )
    }

    fun mergeNotes(newer: String, older: String): String {
        val seen = HashSet<String>()
        val out = ArrayList<String>()
        // Newer lines come first, so their order leads the result.
        for (line in (newer.lines() + older.lines())) {
            val t = line.trim()
            // Duplicates are matched on trimmed text, but the first untrimmed line is kept, and
            // blank lines are dropped. For example, "a\n b" plus "b\nc" gives "a\n b\nc".
            if (t.isNotEmpty() && seen.add(t)) out.add(line)
        }
        return out.joinToString("\n")
    }
}
