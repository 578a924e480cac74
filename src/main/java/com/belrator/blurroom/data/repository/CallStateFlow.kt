package com.belrator.blurroom.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow of [CallRepository.CallState] built from call document snapshots in [CallRepository.observeCallState].
 */
class CallStateFlow(
    private val sourceFlow: Flow<Any?>,
) : Flow<CallRepository.CallState> {
   override suspend fun collect(collector: FlowCollector<CallRepository.CallState>) {
      // Every collect runs a new collection of sourceFlow through a fresh CallStateFlowCollector.
      sourceFlow.collect(CallStateFlowCollector<Any?>(collector))
   }
}
