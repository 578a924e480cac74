/*
 * Turns each emitted list of stars into a set of target user ids, dropping empty ids and
 * duplicates before forwarding.
 */
package com.belrator.blurroom.data.repository

import kotlinx.coroutines.flow.FlowCollector

internal class GivenStarsIdCollector(
    private val collector: FlowCollector<Set<String>>,
) : FlowCollector<List<UserRepository.Star>> {
    override suspend fun emit(value: List<UserRepository.Star>) {
        collector.emit(value.map(UserRepository.Star::toUserId).filter(String::isNotEmpty).toSet())
    }
}
