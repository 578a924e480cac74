package com.belrator.blurroom.presentation.screens.messages

private class IndexedItemContentType(private val items: List<ChatPreview>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // index'in geçerli olduğunu assert et — geçersizse IndexOutOfBoundsException fırlar
        items[index]
        // Every row returns null, so all rows share one content type.
        return null
    }
}
