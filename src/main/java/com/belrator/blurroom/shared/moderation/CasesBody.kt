/*
 * Serializable wrapper for a ReportCase list; an absent cases field decodes as an empty list.
 */
package com.belrator.blurroom.shared.moderation

import kotlinx.serialization.Serializable

@Serializable
internal data class CasesBody(val cases: List<ReportCase> = emptyList())
