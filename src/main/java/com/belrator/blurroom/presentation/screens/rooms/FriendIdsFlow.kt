package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.data.model.Friend

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Arkadaş listesini, yinelenenleri giderilmiş arkadaş kimliklerine dönüştürür.
 */
private fun Flow<List<Friend>>.friendIds(): Flow<List<String>> =
    this.map { friends -> friends.map { it.friendId }.distinct() }
