package com.sollelor.juniorcollege.util

import com.sollelor.juniorcollege.data.local.entity.ExamRoomEntity
import com.sollelor.juniorcollege.data.local.entity.StudentEntity

/**
 * Seating arranger for exams. Interleaves student groups (by batch/class), then
 * places them **two per bench** (seat No.1 = bench 1 left, No.2 = bench 1 right,
 * No.3 = bench 2 left, …) across the selected rooms (benches/room = capacity ÷ 2).
 *
 * If two or more academic years are present in the groups, each bench seats one
 * student from each of the first two years that still have students (years sorted
 * by name); if only one year is present the bench is filled with two students of
 * that year. Students beyond the room capacity are returned as [Result.unseated].
 *
 * The input groups are de-duplicated (a student appears once, under the first
 * group that selected them). Pure — no Android dependencies.
 */
object SeatingPlan {

    data class Group(val label: String, val students: List<StudentEntity>)

    /** A student seated on a specific side of a bench. */
    data class SeatedStudent(
        val seatNo: Int,          // continuous in-order number (1, 2, 3, …)
        val student: StudentEntity,
        val groupLabel: String,
        val bench: Int,           // 1-based bench number in this room
        val side: String,         // "L" or "R"
    ) {
        val seatLabel: String get() = "Bench $bench · $side"
    }

    data class RoomPlan(val room: ExamRoomEntity, val seats: List<SeatedStudent>)

    data class Result(
        val rooms: List<RoomPlan>,
        /** Students that couldn't be seated because capacity ran out. */
        val unseated: List<Pair<StudentEntity, String>>,
        /** True when two or more academic years were mixed (one of each per bench). */
        val yearsMixed: Boolean,
    ) {
        val totalSeated: Int get() = rooms.sumOf { it.seats.size }
        val totalCapacity: Int get() = rooms.sumOf { it.room.capacity }
    }

    /**
     * Interleave several queues round-robin, preserving each queue's internal
     * student order. S1,J1,S2,J2 … with leftovers appended at the end.
     */
    fun interleave(groups: List<Group>): List<Pair<StudentEntity, String>> {
        val queues = groups
            .filter { it.students.isNotEmpty() }
            .map { g -> g.students.map { it to g.label } }
        if (queues.isEmpty()) return emptyList()
        val out = mutableListOf<Pair<StudentEntity, String>>()
        var i = 0
        // The total is recomputed on every pass. S=[S1,S2,S3] and J=[J1] give S1,J1,S2,S3.
        while (out.size < queues.sumOf { it.size }) {
            for (q in queues) if (i < q.size) out.add(q[i])
            i++
        }
        return out
    }

    /** Build the unbounded bench list (pairs). year = classId. */
    fun benches(
        groups: List<Group>,
        yearName: (Long) -> String,
    ): Pair<List<List<Pair<StudentEntity, String>>>, Boolean> {
        // De-duplicate by student id — the same student selected by two groups
        // would otherwise be listed twice.
        val seen = HashSet<Long>()
        val byYear = linkedMapOf<Long, MutableList<Group>>()
        for (g in groups) {
            // seen.add is false for an id already taken, so earlier groups win and the group order
            // decides labels.
            val filtered = g.students.filter { seen.add(it.id) }
            // One group can feed several years; each part keeps the group's label.
            filtered.groupBy { it.classId ?: 0L }.forEach { (yr, list) ->
                byYear.getOrPut(yr) { mutableListOf() }.add(Group(g.label, list))
            }
        }
        // Sorted by display name, not by id. Ties keep the order in which years were first met.
        val years = byYear.entries.sortedBy { yearName(it.key) }
        // One ordered queue per year (interleaved within year, in group order).
        val queues = years
            .map { ArrayDeque(interleave(it.value)) }
            .filter { it.isNotEmpty() }
        val mixed = queues.size >= 2

        val benches = mutableListOf<List<Pair<StudentEntity, String>>>()
        while (queues.any { it.isNotEmpty() }) {
            val nonEmpty = queues.filter { it.isNotEmpty() }
            // Once only one year has students left, its students pair with each other. Years A(3)
            // and B(1) give [A1,B1], [A2,A3]. A third year waits until one of the first two runs
            // out.
            if (mixed && nonEmpty.size >= 2) {
                // One student from each of the first two open queues on the same bench.
                benches.add(listOf(nonEmpty[0].removeFirst(), nonEmpty[1].removeFirst()))
            } else {
                val first = nonEmpty[0].removeFirst()
                val second = nonEmpty[0].removeFirstOrNull()
                benches.add(listOfNotNull(first, second))
            }
        }
        return benches to mixed
    }

    fun assign(
        benches: List<List<Pair<StudentEntity, String>>>,
        rooms: List<ExamRoomEntity>,
        mixed: Boolean,
    ): Result {
        var idx = 0
        val roomPlans = mutableListOf<RoomPlan>()
        for (room in rooms) {
            // Odd capacity rounds down: 31 gives 15 benches, so one seat stays empty.
            // totalCapacity still counts the raw 31.
            val benchCap = (room.capacity / 2).coerceAtLeast(0)
            // Never negative, because idx only grows by earlier take values and so stays within
            // benches.size.
            val take = benchCap.coerceAtMost(benches.size - idx)
            val seats = mutableListOf<SeatedStudent>()
            for (b in 0 until take) {
                benches[idx + b].forEachIndexed { sidePos, (s, label) ->
                    seats.add(
                        SeatedStudent(
                            seatNo = b * 2 + 1 + sidePos,
                            student = s,
                            groupLabel = label,
                            bench = b + 1,
                            side = if (sidePos == 0) "L" else "R",
                        )
                    )
                }
            }
            roomPlans.add(RoomPlan(room, seats))
            idx += take
        }
        // Unseated students keep their bench order.
        val unseated = benches.drop(idx).flatten()
        return Result(roomPlans, unseated, mixed)
    }

    /** Convenience: groups + rooms + year resolver → full plan. */
    fun plan(
        groups: List<Group>,
        rooms: List<ExamRoomEntity>,
        yearName: (Long) -> String,
    ): Result {
        val (b, mixed) = benches(groups, yearName)
        return assign(b, rooms, mixed)
    }
}
