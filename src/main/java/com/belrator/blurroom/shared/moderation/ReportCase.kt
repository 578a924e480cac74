package com.belrator.blurroom.shared.moderation

import kotlinx.serialization.Serializable

/**
 * A report filed by one user against another, with the [evidence] messages attached to it.
 */
@Serializable
data class ReportCase(
    val id: String = "",
    val reporterId: String = "",
    val reporterName: String = "",
    val reportedId: String = "",
    val reportedName: String = "",
    val context: String = "",
    val reason: String = "",
    val note: String = "",
    val roomId: String = "",
    val createdAt: Long = 0L,
    val resolved: Boolean = false,
    val evidence: List<EvidenceMessage> = emptyList(),
    // Outcome of reviewing the case; empty when none has been recorded.
    val verdict: String = "",
    // Weight given to this reporter's report; 1.0 by default.
    val reporterWeight: Double = 1.0,
)
