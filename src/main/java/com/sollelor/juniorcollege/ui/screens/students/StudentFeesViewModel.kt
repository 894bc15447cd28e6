/*
 * Exposes one student's fee record, payment list and heading details to a screen as state flows,
 * and hands fee and payment edits to the fee repository on the view model's scope. The student,
 * payments and ui flows start from null, empty or default values. They stay active while collected
 * and stop five seconds after the last collector leaves. College and class name are read once when
 * the view model is built and are not observed afterwards.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.local.entity.FeePaymentEntity
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import com.sollelor.juniorcollege.data.repository.FeeRepository
import com.sollelor.juniorcollege.data.repository.MasterRepository
import com.sollelor.juniorcollege.data.repository.StudentRepository
import com.sollelor.juniorcollege.util.YearLock
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** Per-student fee summary + payment history. */
class StudentFeesViewModel(
        private val studentRepository: StudentRepository,
        private val feeRepository: FeeRepository,
        private val masterRepository: MasterRepository,
        private val studentId: Long,
) : ViewModel() {

    /**
     * Holds null until the repository emits for this id.
     */
    val student: StateFlow<StudentEntity?> =
            studentRepository.observeById(studentId)
                    .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /** College name and address. */
    val college = MutableStateFlow("Sample College" to "Example Town")

    /** Current class name of the student. */
    val className = MutableStateFlow("")

    init {
        viewModelScope.launch {
            // Each null field keeps its current value. With a null name and a set address, the
            // sample name stays beside the new address.
            masterRepository.collegeDetails().first()?.let { details ->
                college.value = (details.name ?: college.value.first) to
                        (details.address ?: college.value.second)
            }
            val classId = studentRepository.getById(studentId)?.classId
            // Stays "" when the student is missing, has no class id, or matches no class in the
            // list.
            className.value = classId?.let { id ->
                masterRepository.classes().first().firstOrNull { it.id == id }?.name
            } ?: ""
        }
    }

    val payments: StateFlow<List<FeePaymentEntity>> = feeRepository.observePayments(studentId)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Re-emits when either the fee row or the paid total changes. A missing fee row shows as 0.0
     * total and dues, while paid still comes from the payments.
     */
    val ui: StateFlow<FeesUiState> = combine(
            feeRepository.observeFee(studentId),
            feeRepository.observePaidTotal(studentId),
    ) { fee, paid ->
        FeesUiState(
                fee?.totalCourseFee ?: 0.0,
                fee?.dues ?: 0.0,
                paid,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), FeesUiState())

    fun saveFee(total: Double, dues: Double) {
        // The caller is not told when the write finishes.
        viewModelScope.launch {
            feeRepository.saveFee(studentId, total, dues)
        }
    }

    /**
     * The check runs before launching, so a refused payment is dropped with no result returned to
     * the caller.
     */
    fun addPayment(billNo: String, date: String, amount: Double, note: String) {
        // Payments dated in a locked year are refused.
        if (YearLock.refuse(date)) return
        viewModelScope.launch {
            feeRepository.addPayment(studentId, billNo, date, amount, note)
        }
    }

    fun deletePayment(paymentId: Long) {
        viewModelScope.launch {
            // The payment's date is taken from the stored row, so the year
            // check happens here at the point of action.
            val payment = feeRepository.observePayments(studentId).first()
                    .firstOrNull { it.id == paymentId }
            // An id absent from the current list gives a null date to the check.
            if (YearLock.refuse(payment?.date)) return@launch
            feeRepository.deletePayment(paymentId)
        }
    }
}
