package com.belrator.blurroom.presentation.screens.admin

// Default content type of a user list item: none
object UsersTabNullType : (Any?) -> Nothing? {
    /**
     * Returns null for any argument, so every user item shares one content type.
     */
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
