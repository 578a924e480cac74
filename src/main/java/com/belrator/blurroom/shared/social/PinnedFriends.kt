/*
 * Private serializable wrapper whose property name sets the pinnedFriends key.
 */
package com.belrator.blurroom.shared.social

import kotlinx.serialization.Serializable

@Serializable internal data class PinnedFriends(val pinnedFriends: List<String>)
