package com.belrator.blurroom.data.remote

import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/** RFC 4122 UUID formatında yeni request id. */
@OptIn(ExperimentalUuidApi::class)
fun newRequestId(): String = Uuid.random().toString()
