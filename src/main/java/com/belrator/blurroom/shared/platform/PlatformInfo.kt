package com.belrator.blurroom.shared.platform

import com.belrator.blurroom.shared.account.DeviceInfo

/** Device identity and details for the current platform. */
interface PlatformInfo {
    /** Identifier of this device. */
    fun deviceId(): String

    /** Details about this device. */
    fun deviceInfo(): DeviceInfo
}
