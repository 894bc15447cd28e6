package com.sollelor.juniorcollege.ui.screens.office

import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.dao.ExamMarkLine
import com.sollelor.juniorcollege.data.local.entity.ExamEntity
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import com.sollelor.juniorcollege.util.AchievementEngine
import kotlinx.coroutines.flow.first

/** "Added now" = the per-student percentages for the given exam, computed by [pcts]. */
suspend fun meritNow(exam: ExamEntity, app: SollelorApp, byId: Map<Long, StudentEntity>) =
    pcts(app, byId, exam)

/** One student found for a certificate: [rank] in the class group, [marks] of [max], [pct] per cent (no sign). */
data class MeritPick(val studentId: Long, val rank: Int, val marks: String, val max: String, val pct: String)

/** Per-student percentage of [exam] (grace added, capped at the maximum) for the students in [byId]. */
suspend fun pcts(app: SollelorApp, byId: Map<Long, StudentEntity>, exam: ExamEntity): Map<Long, Double> =
    lines(app, byId, exam).mapNotNull { (id, l) -> AchievementEngine.percent(l, exam.graceMarks)?.let { id to it } }.toMap()

private suspend fun lines(app: SollelorApp, byId: Map<Long, StudentEntity>, exam: ExamEntity): Map<Long, List<ExamMarkLine>> =
    app.examModuleRepository.getExamMarkLines(exam.id).filter { it.studentId in byId }.groupBy { it.studentId }

/** Class and stream names of a student, e.g. "XI Science"; an unknown id adds nothing. */
internal fun label(classId: Long?, streamId: Long?, cN: Map<Long, String>, sN: Map<Long, String>): String =
    listOfNotNull(cN[classId], sN[streamId]).joinToString(" ")

/** Active students by id, and the class-group label of each. */
private suspend fun roll(app: SollelorApp): Pair<Map<Long, StudentEntity>, MeritGroupLabel> {
    val byId = app.studentRepository.observeAllActive().first().associateBy { it.id }
    val cN = app.masterRepository.classes().first().associate { it.id to it.name }
    val sN = app.masterRepository.allStreams().first().associate { it.id to it.name }
    return byId to MeritGroupLabel(byId, cN, sN)
}

/** Marks obtained (grace added, capped per exam) and the maximum, per student, over [exams]. */
private suspend fun totals(app: SollelorApp, byId: Map<Long, StudentEntity>, exams: List<ExamEntity>): Map<Long, Pair<Double, Double>> {
    val out = HashMap<Long, Pair<Double, Double>>()
    exams.forEach { e ->
        lines(app, byId, e).forEach { (id, l) ->
            val max = l.sumOf { it.maxMarks }
            if (max > 0) {
                val got = minOf(l.filterNot { it.isAbsent }.sumOf { it.marks } + e.graceMarks, max)
                val (g, m) = out[id] ?: (0.0 to 0.0)
                out[id] = (g + got) to (m + max)
            }
        }
    }
    return out
}

private fun num(d: Double) = if (d % 1.0 == 0.0) "%.0f".format(d) else "%.1f".format(d)

private fun pick(id: Long, rank: Int, t: Pair<Double, Double>?): MeritPick {
    val (got, max) = t ?: (0.0 to 0.0)
    return MeritPick(id, rank, num(got), num(max), num(if (max > 0) got * 100 / max else 0.0))
}

/** Month merit: over the exams dated [from]..[to], the first three ranks of each class group (ties share a rank). */
suspend fun monthMerit(app: SollelorApp, from: String, to: String): List<MeritPick> {
    val (byId, groupOf) = roll(app)
    val exams = app.examModuleRepository.observeExams().first().filter { !it.isDeleted && it.examDate in from..to }
    val t = totals(app, byId, exams)
    return t.entries.groupBy { groupOf(it.key) }.values.flatMap { rows ->
        val pct = rows.associate { it.key to it.value.first / it.value.second }
        rows.sortedByDescending { pct[it.key] }.mapNotNull { r ->
            val rank = 1 + pct.values.count { it > pct.getValue(r.key) + 1e-9 }
            if (rank <= 3) pick(r.key, rank, r.value) else null
        }
    }
}

/**
 * Exam winners: "highest" = every class group's top percentage in the exam (ties kept);
 * "most_improved" = the best risers of each group since the exam before it that they sat.
 */
suspend fun examWinners(app: SollelorApp, examId: Long, kind: String): List<MeritPick> {
    val (byId, groupOf) = roll(app)
    val exam = app.examModuleRepository.getExam(examId) ?: return emptyList()
    val now = meritNow(exam, app, byId)
    val t = totals(app, byId, listOf(exam))
    if (kind != "most_improved") {
        return AchievementEngine.toppers(now.mapKeys { it.key.toString() }) { groupOf(it.toLong()) }
            .map { (id, _) -> pick(id.toLong(), 1, t[id.toLong()]) }
    }
    // Exams come newest first, so the ones after this exam in the list are the earlier ones.
    val before = app.examModuleRepository.observeExams().first().filter { !it.isDeleted }
        .dropWhile { it.id != examId }.drop(1)
        .map { prev -> meritAddedBefore(prev, app, byId) }.reduceOrNull { acc, m -> m + acc }
        ?.takeIf { it.isNotEmpty() } ?: return emptyList()
    return AchievementEngine.mostImproved(now, before, groupOf).groupBy { groupOf(it.first) }.values
        .flatMap { rows -> rows.mapIndexed { i, r -> pick(r.first, i + 1, t[r.first]) } }
}
