/*
 * Enumerates gift kinds; declaration order fixes each constant's ordinal and its position in
 * values().
 */
package com.belrator.blurroom.presentation.screens.rooms

/** Hediye türü. */
enum class GiftKind {
    HEART, BIG_HEART, ROSE,
    GIFT_BOX, STAR, CROWN, CAKE, FIRE, DIAMOND, RAINBOW, ROCKET,
    CONFETTI, FIREWORKS,
    CAR, YACHT, JET,
    GENERIC
}
