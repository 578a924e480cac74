/*
 * Draws one access-entry row. It takes the entry at the index and hands it to EntryCard with a
 * callback that copies text to the clipboard and shows a toast.
 */
package com.belrator.blurroom.presentation.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

import com.belrator.blurroom.presentation.platform.Toaster
import com.belrator.blurroom.shared.admin.AccessEntry

internal class EntryItem(private final val items: List<AccessEntry>, private final val clipboard: ClipboardManager, private final val toaster: Toaster) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    val entry: AccessEntry = items.get(index)
    // Copies the given text to the clipboard and confirms with a toast.
    val onCopy: (String) -> Unit = remember(clipboard, toaster) {
      { text: String ->
        clipboard.setText(AnnotatedString(text))
        toaster.show("Kopyalandı")
      }
    }
    // Remembering on clipboard and toaster keeps this callback the same instance across
    // recompositions until either changes.
    EntryCard(entry, onCopy)
  }
}
