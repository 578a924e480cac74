/*
 * Declares three constants, ordered NONE, SENT, FRIEND, so their ordinals are 0, 1 and 2.
 */
package com.belrator.blurroom.presentation.screens.rooms

enum class FriendState { NONE, SENT, FRIEND }
