/*
 * Fills a lazy list with subjects grouped by stream: for each entry of STREAMS, in that order, a
 * header item followed by one card per matching subject, or a single hint text when there are no
 * subjects. Cards write their own subject into editTarget or deleteTarget, so whoever holds those
 * states sees which subject was picked.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.sollelor.juniorcollege.data.local.entity.SubjectEntity
import com.sollelor.juniorcollege.ui.theme.Slate500

internal class SubjectGroupsBuilder(
    private val subjects: State<List<SubjectEntity>>,
    private val editTarget: MutableState<SubjectEntity?>,
    private val deleteTarget: MutableState<SubjectEntity?>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        with(scope) {
            // One header plus its cards for every stream that has subjects
            for (stream in STREAMS) {
                // Filters the full list once per stream; a subject whose stream is not in STREAMS
                // gets no card.
                val group = subjects.value.filter { subject -> subject.stream == stream }
                if (group.isNotEmpty()) {
                    item {
                        SectionHeader(stream)
                    }
                    // Keying by id lets each card's item state follow its subject when the list
                    // changes; two subjects with the same id would clash.
                    items(group, key = { subject -> subject.id }) { subject ->
                        SubjectCard(
                            subject = subject,
                            onEdit = { editTarget.value = subject },
                            onDelete = { deleteTarget.value = subject },
                        )
                    }
                }
            }
            // Checks the whole list, not the groups, so a list holding only unmatched streams
            // shows neither cards nor this hint.
            if (subjects.value.isEmpty()) {
                item {
                    Text(
                        "No subjects yet. Add subjects when setting up your college schedule.",
                        color = Slate500,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}
