package com.belrator.blurroom.data.model

/**
 * Maps a [User] to an admin level: the `superadmin` role wins, then the
 * admin flag, otherwise a regular user.
 */
object AdminLevel {
    const val USER = 0
    const val ADMIN = 1
    const val SUPER = 2

    fun of(user: User?): Int = when {
        user == null -> USER
        // Checked before isAdmin() so a superadmin is never reported as ADMIN.
        user.adminRole == "superadmin" -> SUPER
        user.isAdmin -> ADMIN
        else -> USER
    }
}
