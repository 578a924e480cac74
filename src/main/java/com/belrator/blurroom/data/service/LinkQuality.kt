package com.belrator.blurroom.data.service

/** Bağlantı kalitesi: good, poor, lost. */
enum class LinkQuality { Good, Poor, Lost }
