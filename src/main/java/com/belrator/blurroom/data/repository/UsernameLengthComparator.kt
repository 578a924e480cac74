/*
 * Orders users by username character count, shortest first; equal lengths compare as zero.
 */
package com.belrator.blurroom.data.repository

import com.belrator.blurroom.data.model.User

class UsernameLengthComparator : Comparator<User> {
    override fun compare(left: User, right: User) = compareValues(left.username.length, right.username.length)
}
