package com.sollelor.juniorcollege.util

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Ready-made letters and certificates issued by the college: notices to a student's parent or
 * guardian, admission confirmation, and the staff letters (appointment, experience, relieving,
 * salary, no-objection and leave sanction).
 *
 * Each generator takes the values for that student/teacher plus the details the Principal types,
 * and produces the finished letter text with the college's name woven in.
 */
object Letters {

    /** A letter as a title plus its body text. */
    data class Letter(val title: String, val body: String)

    /**
     * A letter informing the parent/guardian that the ward's attendance is short of the required
     * 75%, with the days attended and any remarks.
     */
    fun attendanceWarning(
        college: String,
        studentName: String,
        studentLine: String,
        inClass: String,
        percent: Int,
        presentDays: Int,
        totalDays: Int,
        remarks: String
    ): Letter {
        /**
         * The leading space lets the remarks follow "Council." as a separate sentence. Blank
         * remarks add nothing.
         */
        val note = if (remarks.isBlank()) "" else " $remarks"
        val body = "To,\nThe Parent / Guardian of $studentName\n\n" +
            "Subject: Shortage of attendance\n\n" +
            "Dear Parent,\n" +
            "This is to inform you that your ward $studentLine, of $inClass, has attended " +
            "$presentDays out of $totalDays working days so far, which is only $percent%. A minimum " +
            "of 75% attendance is required to appear in the examinations as per the rules of the " +
            "Council.$note\n" +
            "You are requested to ensure that your ward attends college regularly from now on, and " +
            "to meet the undersigned if there is any difficulty.\n\n" +
            "With regards,\n$college"
        return Letter("Attendance Warning", body)
    }

    /** A polite reminder of the pending fee balance, with any remarks appended. */
    fun feeReminder(college: String, studentName: String, studentLine: String, inClass: String, balance: Double, remarks: String): Letter {
        val note = if (remarks.isBlank()) "" else " $remarks"
        val body = "To,\nThe Parent / Guardian of $studentName\n\n" +
            "Subject: Payment of pending fees\n\n" +
            "Dear Parent,\n" +
            "This is to remind you that an amount of Rs ${"%,.0f".format(balance)} is pending towards the fees of your " +
            "ward $studentLine, of $inClass.$note\n" +
            "You are requested to clear the balance at the college office at the earliest. " +
            "Please ignore this letter if the amount has already been paid.\n\n" +
            "With regards,\n$college"
        return Letter("Fee Reminder", body)
    }

    /** Any general letter to a parent. The subject and message come from the Principal; a blank subject refers to the ward. */
    fun parentLetter(college: String, studentName: String, studentLine: String, inClass: String, subject: String, message: String): Letter {
        // A blank subject falls back to naming the ward.
        val subj = subject.ifBlank { "Regarding your ward $studentName" }
        val msg = message.trim()
        val body = "To,\nThe Parent / Guardian of $studentName\n\n" +
            "Subject: $subj\n\n" +
            "Dear Parent,\n" +
            "This is with reference to your ward $studentLine, of $inClass.\n" +
            "$msg\n\n" +
            "With regards,\n$college"
        return Letter("Letter to Parent", body)
    }

    /** Confirmation that a student has been admitted to this college, on the given date if any. */
    fun admissionConfirmation(studentLine: String, inClass: String, session: String, joinedOn: String, remarks: String): Letter {
        val on = if (joinedOn.isBlank()) "" else " on $joinedOn"
        val note = if (remarks.isBlank()) "" else " $remarks"
        val body = "This is to confirm that $studentLine, has been admitted to $inClass of this college " +
            "for the academic session $session$on.$note\n" +
            "The student is required to follow the rules and regulations of the college and of the Council."
        return Letter("Admission Confirmation", body)
    }

    /**
     * A full, formal appointment letter: the addressee, a subject line, the appointment statement,
     * a numbered set of points (duties, joining date, training or remuneration, conduct and any
     * [terms], which are set out as a single point), the closing and the Principal's signature.
     */
    fun appointmentFormal(
        college: String,
        collegeAddress: String,
        title: String,
        name: String,
        toAddress: String,
        post: String,
        subject: String,
        joinOn: String,
        trainingMonths: Int,
        pay: String,
        terms: String
    ): String {
        val town = collegeAddress.substringBefore(",").trim()
        // The town (the text before the first comma of the address) is appended only when the
        // college name does not already contain it, ignoring case.
        val collegeAt = if (town.isNotBlank() && !college.contains(town, ignoreCase = true)) "$college, $town" else college
        // Drops "Junior College" and anything after it, ignoring case, e.g. "Sunrise Junior
        // College, Koraput" -> "Sunrise". If nothing is left, the full name is used.
        val family = college.replace(Regex("(?i)\\s*junior\\s+college.*$"), "").trim().ifBlank { college }
        val teach = subject.trim().ifBlank { "your subject" }
        val from = if (joinOn.isBlank()) "" else ", with effect from $joinOn"

        // Each numbered point of the appointment letter.
        val points = mutableListOf<String>()
        points += "**Designation and Academic Responsibilities:** You will be responsible for teaching $teach, conducting effective and engaging classes, guiding students in their studies, evaluating their progress, and undertaking other academic responsibilities assigned by the College authorities."
        if (joinOn.isNotBlank()) {
            points += "**Date of Joining:** Your appointment shall be effective from $joinOn, being the date on which you joined the services of the College."
        }
        // With training, the pay goes inside the training point. The separate Remuneration point
        // appears only when there is no training and pay is given.
        if (trainingMonths > 0) {
            // The trailing period of pay is removed because the sentence supplies its own.
            points += "**Training and Orientation Period:** You will undergo a ${monthsWord(trainingMonths)} training and orientation period from the date of joining. This period will help you become familiar with the academic system, teaching methodology, curriculum, examination procedures, laboratory practices, classroom management, and the working environment of the institution, while providing an opportunity to further develop your teaching skills and professional confidence. ${if (pay.isNotBlank()) "During the training period, you will receive a remuneration of ${pay.trim().removeSuffix(".")}." else "During the training period, you will receive a negotiable remuneration based on your skills, teaching performance, subject knowledge, and classroom management abilities."}"
        } else if (pay.isNotBlank()) {
            points += "**Remuneration:** You will receive a remuneration of ${pay.trim().removeSuffix(".")}."
        }
        points += "**Institutional Responsibilities:** You are expected to actively participate and cooperate in academic, laboratory, examination, student-development, co-curricular, cultural, and other institutional activities as and when required."
        points += "**Professional Conduct and Development:** You are expected to maintain punctuality, discipline, sincerity, integrity, and professional conduct. The College encourages you to continuously enhance your subject knowledge, teaching methods, communication skills, and professional capabilities."
        // Newlines are flattened because each point must stay on one line carrying its "#n" prefix
        // once the lines are joined.
        if (terms.isNotBlank()) points += "**Other Terms:** ${terms.trim().replace("\n", " ")}"

        val out = mutableListOf<String>()
        out += ""
        out += ""
        out += "**To**"
        out += "**$title $name**"
        // Address lines are trimmed and blank ones dropped, so each remaining line becomes its own
        // output line.
        toAddress.split("\n").map { it.trim() }.filter { it.isNotEmpty() }.forEach { out += it }
        out += ">Subject: Appointment as $post"
        out += "Dear $title $name,"
        out += "~We are pleased to inform you that you have been selected and appointed as $post at $collegeAt$from. We are delighted to welcome you to the $family family and look forward to your valuable contribution to the academic growth and development of our students."
        // Numbers come from list position, so the optional points above never leave a gap in the
        // numbering.
        points.forEachIndexed { i, p -> out += "#${i + 1} $p" }
        out += "~We believe that a good teacher not only imparts knowledge but also inspires young minds, builds confidence, and creates a positive learning environment. We are confident that your dedication and abilities will make a meaningful difference to our students."
        out += "~We wish you every success in your new role and hope that your association with $college will be fulfilling, enriching, and professionally rewarding. We look forward to a long and fruitful association with you."
        out += "With best wishes for a successful journey with us."
        out += "Yours faithfully,"
        out += ""; out += ""; out += ""
        out += "**PRINCIPAL**"
        out += college
        // A blank college address falls back to this fixed place.
        out += collegeAddress.ifBlank { "Koraput, Odisha" }
        return out.joinToString("\n")
    }

    /**
     * An experience / service certificate: a "TO WHOM SO EVER IT MAY CONCERN" heading, a certifying
     * statement with the person's details (relative, date of birth, address, post held and period),
     * the subject and classes taught, a line on conduct, good wishes, and the Principal's signature.
     */
    fun experienceFormal(
        college: String,
        collegeAddress: String,
        title: String,
        name: String,
        relation: String,
        relative: String,
        dob: String,
        address: String,
        post: String,
        subject: String,
        classes: String,
        from: String,
        until: String
    ): String {
        // Only the exact title "Mr." gives masculine pronouns. Any other title, including "Mr"
        // without the dot, gives feminine ones.
        val he = if (title == "Mr.") "He" else "She"
        val his = if (title == "Mr.") "his" else "her"
        val him = if (title == "Mr.") "him" else "her"
        // Checks only the first letter, so "Urdu Lecturer" takes "an" and "Hindi Lecturer" takes
        // "a".
        val a = if (post.trim().firstOrNull()?.lowercaseChar() in "aeiou".toSet()) "an" else "a"

        val person = relative.trim().let {
            val rel = if (it.isEmpty()) "" else "${relation.trim()} " + when {
                // "Sri " and "Late " match only when followed by a space, while "Smt" matches with
                // or without a dot. Matching ignores case, and any other name gets "Sri" in front.
                it.startsWith("Sri ", true) || it.startsWith("Late ", true) || it.startsWith("Smt", true) -> it
                else -> "Sri $it"
            }
            "$title $name" + (if (rel.isEmpty()) "" else ", $rel") + (if (dob.isBlank()) "" else ", born on ${dob.trim()}")
        }
        // Address lines are joined with commas, and a trailing period and then a trailing comma
        // are dropped, because the sentence continues with ", ".
        val addr = address.trim().let { if (it.isEmpty()) "" else ", residing at ${it.replace("\n", ", ").removeSuffix(".").removeSuffix(",")}" }

        // A blank until means still serving: " from X to till date", or just " till date" when
        // there is no start date. The tense of employed and teaching follows the same test.
        val period = (if (from.isBlank()) "" else " from $from") + (if (until.isBlank()) (if (from.isBlank()) " till date" else " to till date") else " to $until")
        val employed = if (until.isBlank()) "is working as $a $post at our institution$period."
                       else "has worked as $a $post at our institution$period."

        // The teaching sentence is left out when no subject is given. Its trailing space separates
        // it from the conduct sentence.
        val teaching = subject.trim().takeIf { it.isNotEmpty() }?.let {
            "$he ${if (until.isBlank()) "has been teaching" else "taught"} $it" +
                (if (classes.isBlank()) "" else " to students of ${classes.trim()}") + ". "
        } ?: ""

        // Place (the part of the college address before the first comma) for the closing.
        val place = collegeAddress.substringBefore(",").trim().ifBlank { "Koraput" }

        val out = listOf(
            "=TO WHOM SO EVER IT MAY CONCERN",
            "",
            "~This is to certify that $person$addr, $employed",
            "~${teaching}During $his tenure, ${he.lowercase()} has displayed good conduct and moral character. No adverse remarks have been observed against $him.",
            "~We wish $him all the best in $his future endeavours.",
            "~Thanking you.",
            "",
            "**Yours sincerely**",
            "",
            "",
            "**PRINCIPAL**",
            "**$college,**",
            "**$place**"
        )
        return out.joinToString("\n")
    }

    /** "He/his/him" for a Mr., otherwise "She/her/her". */
    fun pronouns(title: String) =
        if (title == "Mr.") Triple("He", "his", "him") else Triple("She", "her", "her")

    /** ", <Relation> Sri <Name>" with the "Sri" inserted in front unless already Sri/Late/Smt. */
    fun sriOf(relation: String, relative: String): String {
        val r = relative.trim()
        if (r.isEmpty()) return ""
        val named = when {
            r.startsWith("Sri ", true) || r.startsWith("Late ", true) || r.startsWith("Smt", true) -> r
            else -> "Sri $r"
        }
        return ", ${relation.trim()} $named"
    }

    /** "an" before a post starting with a vowel, otherwise "a". */
    fun article(post: String) =
        if (post.trim().firstOrNull()?.lowercaseChar() in "aeiou".toSet()) "an" else "a"

    /** Signature block of the Principal. */
    fun signature(college: String, collegeAddress: String): List<String> {
        // The place line is the text before the first comma of the address, or "Koraput" when that
        // is blank.
        val place = collegeAddress.substringBefore(",").trim().ifBlank { "Koraput" }
        return listOf("", "**Yours sincerely**", "", "", "**PRINCIPAL**", "**$college,**", "**$place**")
    }

    /** "<college>, <place>" reference used in a teacher's service letters. */
    fun collegeAt(college: String, collegeAddress: String): String {
        val town = collegeAddress.substringBefore(",").trim()
        return if (town.isNotBlank() && !college.contains(town, ignoreCase = true)) "$college, $town" else college
    }

    /**
     * Relieving letter for a teacher who has left: "To", the teacher's details, subject, and a few
     * formal paragraphs confirming the relief with effect from the last working day, the handover
     * and the thank-you/good-wishes line.
     */
    fun relievingFormal(
        college: String, collegeAddress: String, title: String, name: String,
        address: String, post: String, from: String, lastDay: String, resignedOn: String
    ): String {
        val out = mutableListOf(
            "=RELIEVING LETTER",
            "",
            "**To**",
            "**$title $name**"
        )
        address.split("\n").map { it.trim() }.filter { it.isNotEmpty() }.forEach { out += it }
        out += ">Subject: Relieving from the services of the College"
        out += "Dear $title $name,"
        // The opening sentence depends on whether a resignation date is given.
        val basis = if (resignedOn.isBlank()) "As per your request, we" else "With reference to your letter of resignation dated $resignedOn, we"
        out += "~$basis hereby inform you that you are relieved from your duties as $post at ${collegeAt(college, collegeAddress)}, with effect from the close of working hours on $lastDay."
        out += "~${if (from.isBlank()) "" else "Your service with the College was from $from to $lastDay. "}You have handed over the charge, records and property of the College in your custody, and nothing is due from you to the College."
        out += "~We thank you for your service and contribution to the College and wish you every success in your future endeavours."
        return (out + signature(college, collegeAddress)).joinToString("\n")
    }

    /**
     * Salary certificate for a teacher: the post held, the date from which they work, the monthly
     * salary in figures and words, and (if given) the purpose.
     */
    fun salaryFormal(
        college: String, collegeAddress: String, title: String, name: String,
        relation: String, relative: String, post: String, from: String, salary: Long, purpose: String
    ): String {
        val (he, his, _) = pronouns(title)
        val since = if (from.isBlank()) "" else ", since $from"
        val out = listOf(
            "=SALARY CERTIFICATE",
            "",
            "~This is to certify that $title $name${sriOf(relation, relative)}, is working as ${article(post)} $post at ${collegeAt(college, collegeAddress)}$since.",
            "~$he is at present drawing a salary of Rs ${indianNumber(salary)}/- (Rupees ${rupeesInWords(salary)} only) per month.",
            "~This certificate is issued at $his request${if (purpose.isBlank()) "" else " for the purpose of ${purpose.trim().removeSuffix(".")}"}, without any liability on the part of the College."
        )
        return (out + signature(college, collegeAddress)).joinToString("\n")
    }

    /** No Objection certificate: confirms the post held at the college and that there is no objection. */
    fun nocFormal(
        college: String, collegeAddress: String, title: String, name: String,
        relation: String, relative: String, post: String, from: String, purpose: String
    ): String {
        val his = pronouns(title).second
        val since = if (from.isBlank()) "" else ", since $from"
        val out = listOf(
            "=NO OBJECTION CERTIFICATE",
            "",
            "~This is to certify that $title $name${sriOf(relation, relative)}, is working as ${article(post)} $post at ${collegeAt(college, collegeAddress)}$since.",
            "~The College has no objection${if (purpose.isBlank()) "" else " to $his ${purpose.trim().removeSuffix(".")}"}.",
            "~This certificate is issued at $his request."
        )
        return (out + signature(college, collegeAddress)).joinToString("\n")
    }

    /** Indian digit grouping: 37500 -> "37,500". */
    fun indianNumber(n: Long): String {
        val s = n.toString()
        if (s.length <= 3) return s
        val tail = s.takeLast(3)
        // Groups the digits left of the last three in pairs from the right, e.g. 1234567 -> "1234"
        // -> "12,34" -> "12,34,567". Values of three digits or fewer come back unchanged.
        return s.dropLast(3).reversed().chunked(2).joinToString(",").reversed() + "," + tail
    }

    val ONES = listOf("", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine",
        "Ten", "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen", "Seventeen", "Eighteen", "Nineteen")
    val TENS = listOf("", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty", "Seventy", "Eighty", "Ninety")

    /**
     * Takes 0..99 only. 0 gives an empty string and 45 gives "Forty Five". Numbers under 20 come
     * from ONES, which is why the first two TENS entries are empty.
     */
    fun twoDigits(n: Int): String =
        if (n < 20) ONES[n] else TENS[n / 10] + (if (n % 10 > 0) " " + ONES[n % 10] else "")

    /** Amount in Indian words, e.g. 37500 -> "Thirty Seven Thousand Five Hundred". */
    fun rupeesInWords(n: Long): String {
        // Zero and negative amounts both read "Zero". Below this point n is positive, so at least
        // one part is always added.
        if (n <= 0) return "Zero"
        val parts = mutableListOf<String>()
        var x = n
        // Splits into crore, lakh, thousand, hundred and a remainder below 100, e.g. 37500 ->
        // thousand 37, hundred 5, remainder 0 -> "Thirty Seven Thousand Five Hundred". Lakh and
        // thousand are always below 100, so twoDigits can take them.
        val crore = x / 10_000_000; x %= 10_000_000
        val lakh = x / 100_000; x %= 100_000
        val thousand = x / 1_000; x %= 1_000
        val hundred = x / 100; x %= 100
        // The crore count can itself exceed 99, so it is spelled by recursion, e.g. 15000000 ->
        // crore 1, lakh 50 -> "One Crore Fifty Lakh".
        if (crore > 0) parts.add(rupeesInWords(crore) + " Crore")
        if (lakh > 0) parts.add(twoDigits(lakh.toInt()) + " Lakh")
        if (thousand > 0) parts.add(twoDigits(thousand.toInt()) + " Thousand")
        if (hundred > 0) parts.add(ONES[hundred.toInt()] + " Hundred")
        if (x > 0) parts.add(twoDigits(x.toInt()))
        return parts.joinToString(" ")
    }

    /** A long-form date, e.g. "26th May 2026"; unparseable input is returned trimmed. */
    fun longDate(raw: String): String {
        val iso = FlexibleDate.normalizeToIso(raw) ?: return raw.trim()
        // Expects three numeric year-month-day fields. The month must be 1..12 or the lookup below
        // throws.
        val f = iso.split("-").map { it.toInt() }
        val y = f[0]; val m = f[1]; val d = f[2]
        // 11, 12 and 13 take "th" despite their last digit. Otherwise the last digit decides, so
        // 21 -> "21st" and 22 -> "22nd".
        val suffix = if (d in 11..13) "th" else when (d % 10) { 1 -> "st"; 2 -> "nd"; 3 -> "rd"; else -> "th" }
        val month = listOf("January", "February", "March", "April", "May", "June", "July",
            "August", "September", "October", "November", "December")[m - 1]
        return "$d$suffix $month $y"
    }

    val MONTHS = listOf("", "one", "two", "three", "four", "five", "six", "seven",
        "eight", "nine", "ten", "eleven", "twelve")
    /**
     * 1..12 are spelled out, e.g. 6 -> "six-month". Larger values fall back to digits, e.g. 18 ->
     * "18-month".
     */
    fun monthsWord(n: Int): String = (MONTHS.getOrNull(n) ?: n.toString()) + "-month"

    /** A compact date, e.g. "26-05-2026"; unparseable input is returned trimmed. */
    fun numericDate(raw: String): String {
        val iso = FlexibleDate.normalizeToIso(raw) ?: return raw.trim()
        // Only reorders the fields, so zero padding is kept as in the ISO text: "2026-05-26" ->
        // "26-05-2026".
        val f = iso.split("-"); return "${f[2]}-${f[1]}-${f[0]}"
    }

    /** A short letter confirming a leave has been sanctioned. */
    fun leaveApproval(mr: String, name: String, post: String, leaveType: String, from: String, to: String, days: Int, reason: String): Letter {
        val body = "To,\n$mr $name\n${post.ifBlank { "" }}\n\n" +
            "Subject: Sanction of leave\n\n" +
            "Dear $mr $name,\n" +
            "With reference to your application, ${leaveType.ifBlank { "leave" }} for $days day${if (days == 1) "" else "s"} " +
            "${if (from == to) "on $from" else "from $from to $to"} is hereby sanctioned${if (reason.isBlank()) "" else " ($reason)"}.\n" +
            "Please make sure your classes during this period are arranged with the office."
        return Letter("Leave Approval", body)
    }

    /** Inclusive days between two ISO dates; at least 1, and 1 if either date cannot be parsed. */
    fun days(fromIso: String, toIso: String): Int = try {
        // A new formatter is made per call, as a SimpleDateFormat instance is not thread-safe to
        // share.
        val f = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // Whole days between the two dates plus one, so both ends count: 26 to 28 May gives 3. A
        // to-date before the from-date is raised to 1, and a parse failure lands in the catch and
        // also gives 1.
        val a = f.parse(fromIso)!!.time; val b = f.parse(toIso)!!.time
        (((b - a) / 86_400_000L).toInt() + 1).coerceAtLeast(1)
    } catch (e: Throwable) { 1 }
}
