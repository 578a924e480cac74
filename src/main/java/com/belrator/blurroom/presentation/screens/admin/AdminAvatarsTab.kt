/*
 * Admin tab for the avatar and frame catalog. It lists the given items, lets an admin toggle each
 * item's active flag, and opens a bottom-sheet editor to create, edit or remove an entry.
 * AdminAvatarsTab tracks only which editor is open, as either a create flag or the tapped item. It
 * hands all loading and saving to the callbacks it receives. AvatarEditorSheet keeps its own form
 * state, builds an AvatarSaveRequest on save and passes it up; the sheet closes only when the
 * parent's save or remove callback invokes the completion lambda it was given. Options and Field
 * are the chip selector and text input the form is built from, and acquireLabel formats the
 * acquisition summary shown in list rows.
 */
package com.belrator.blurroom.presentation.screens.admin

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.foundation.Image
import androidx.compose.foundation.LocalOverscrollFactory
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.Face
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.data.model.AvatarItem
import com.belrator.blurroom.data.remote.AvatarSaveRequest
import com.belrator.blurroom.presentation.components.EmptyState
import com.belrator.blurroom.presentation.components.GlassPillButton
import com.belrator.blurroom.presentation.components.BlurSwitch
import com.belrator.blurroom.presentation.components.PrimaryPillButton
import com.belrator.blurroom.presentation.components.blurTextFieldColors
import com.belrator.blurroom.presentation.components.rememberTextInput
import com.belrator.blurroom.presentation.components.sheetVerticalScroll
import com.belrator.blurroom.presentation.platform.rememberAvatarImagePicker
import com.belrator.blurroom.presentation.screens.avatars.RemoteImage
import com.belrator.blurroom.presentation.theme.accent
import com.belrator.blurroom.presentation.theme.glassFill
import com.belrator.blurroom.presentation.theme.goldSoft
import com.belrator.blurroom.presentation.theme.inkSheet
import com.belrator.blurroom.presentation.theme.rose
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.presentation.theme.textTertiary

/**
 * Items, loading and busy all come from the caller, and every change goes out through a callback.
 * onSave and onRemove each receive a second lambda that the caller must invoke on success to close
 * the editor; if it is never called, the sheet stays open with the admin's input intact.
 */
@Composable
fun AdminAvatarsTab(
    items: List<AvatarItem>,
    loading: Boolean,
    busy: Boolean,
    onRefresh: () -> Unit,
    onSeed: () -> Unit,
    onToggle: (AvatarItem, Boolean) -> Unit,
    onSave: (AvatarSaveRequest, () -> Unit) -> Unit,
    onRemove: (AvatarItem, () -> Unit) -> Unit
) {
    // The item whose editor is open; null means either no editor or the create editor, and
    // creating tells which.
    var sheet by remember { mutableStateOf<AvatarItem?>(null) }
    // True while the editor is open for a new entry; this flag and sheet are cleared together on
    // dismiss and on a completed save.
    var creating by remember { mutableStateOf(false) }
    // Keyed on Unit, so the refresh runs once each time this tab enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { onRefresh() }

    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Opens the empty editor; creating stays true until dismiss or a completed save.
            PrimaryPillButton(
                "Yeni ekle",
                { creating = true },
                Modifier
                    .weight(1f)
                    .height(44.dp),
                icon = { Icon(Icons.Default.Add, null) }
            )
            // Only seeding is gated on busy; the add button stays enabled, and opening the editor
            // sends nothing by itself.
            GlassPillButton(
                "Örnek koleksiyon",
                onSeed,
                Modifier.weight(1f),
                enabled = !busy,
                color = goldSoft
            )
        }
        when {
            // The spinner replaces the screen only when there is nothing to show yet; during a
            // refresh with existing items, the list stays visible.
            loading && items.isEmpty() -> Box(
                Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) { CircularProgressIndicator() }

            // Reached when items is empty and loading is false, such as after a refresh that
            // returned nothing.
            items.isEmpty() -> EmptyState(
                Icons.Default.Face,
                "Katalog boş",
                "\"Yeni ekle\" ile görsel yükle ya da \"Örnek koleksiyon\" ile özgün örnekleri ekle. Görsel deposu Railway'de AVATAR_FTP_* ile tanımlanmalı."
            )

            else -> LazyColumn(
                contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 80.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Rows are keyed by id, so ids must be unique within items, since LazyColumn
                // rejects duplicate keys; stable keys also keep each row tied to its item when the
                // list reorders.
                items(items, key = { it.id }) { item ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(18.dp))
                            .background(glassFill)
                            .clickable(role = Role.Button) { sheet = item }
                            .padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // List rows always show thumbUrl, even for frames, while the editor
                        // preview uses imageUrl for frames.
                        Box(
                            Modifier
                                .size(48.dp)
                                .clip(CircleShape)
                                .background(glassFill),
                            contentAlignment = Alignment.Center
                        ) { RemoteImage(item.thumbUrl, Modifier.fillMaxSize()) }
                        Spacer(Modifier.width(12.dp))
                        Column(Modifier.weight(1f)) {
                            Text(item.name, color = textPrimary, fontSize = 15.sp)
                            // Joins category, kind and acquireLabel, e.g. "Uzay · Avatar · 150
                            // altın" for a gold avatar priced 150.
                            Text(
                                "${item.category} · ${if (item.isFrame) "Çerçeve" else "Avatar"} · ${
                                    acquireLabel(
                                        item
                                    )
                                }",
                                color = textSecondary,
                                fontSize = 12.sp
                            )
                        }
                        // The switch shows item.active from the list rather than local state, so
                        // it flips only once the caller updates items after onToggle.
                        BlurSwitch(item.active, { onToggle(item, it) }, !busy)
                    }
                }
            }
        }
    }
    // The editor is in composition only while open, so each opening builds fresh form state from
    // the current item.
    if (creating || sheet != null) {
        // Item is non-null when editing and null when creating. onRemove is likewise null when
        // creating, which hides the remove controls. The onSave wrapper adds a completion that
        // clears both creating and sheet.
        AvatarEditorSheet(
            item = sheet,
            busy = busy,
            onDismiss = {
                creating = false
                sheet = null
            },
            onSave = { req -> onSave(req) { creating = false; sheet = null } },
            onRemove = sheet?.let { item -> { onRemove(item) { sheet = null } } }
        )
    }
}

/**
 * Summarises how an item is acquired; e.g. a stars item with requiredStars 500 shows "500 yıldız".
 * "iap" and any unrecognised acquireType fall through to the else label.
 */
internal fun acquireLabel(item: AvatarItem): String = when (item.acquireType) {
    "gold" -> "${item.price} altın"
    "stars" -> "${item.requiredStars} yıldız"
    "premium" -> "Premium"
    "free" -> "Ücretsiz"
    else -> "Gerçek ödeme (yakında)"
}

/**
 * Form for one catalog entry, prefilled from item when editing and from defaults when creating.
 * Fields hold plain strings until save, when numbers are parsed. Nothing is sent before the save
 * button is pressed, and the sheet never closes itself after saving.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AvatarEditorSheet(
    item: AvatarItem?,
    busy: Boolean,
    onDismiss: () -> Unit,
    onSave: (AvatarSaveRequest) -> Unit,
    onRemove: (() -> Unit)?
) {
    // remember has no key, so these values are read from item only when the sheet first composes;
    // later changes to item do not reset the form.
    var kind by remember { mutableStateOf(item?.kind ?: "avatar") }
    var name by remember { mutableStateOf(item?.name ?: "") }
    var category by remember { mutableStateOf(item?.category ?: "") }
    var rarity by remember { mutableStateOf(item?.rarity ?: "common") }
    var acquireType by remember { mutableStateOf(item?.acquireType ?: "free") }
    // A zero or negative price opens as an empty field rather than "0", and saving an empty field
    // sends 0.
    var price by remember {
        mutableStateOf(
            item?.price?.takeIf { it > 0 }?.toString() ?: ""
        )
    }
    var requiredStars by remember {
        mutableStateOf(
            item?.requiredStars?.takeIf { it > 0 }?.toString() ?: ""
        )
    }
    // A null stock opens as blank, and a blank field saves as null, which the field label presents
    // as unlimited.
    var stock by remember { mutableStateOf(item?.stock?.toString() ?: "") }
    // New entries start at sort order 100.
    var sortOrder by remember { mutableStateOf((item?.sortOrder ?: 100).toString()) }
    var active by remember { mutableStateOf(item?.active ?: true) }
    // bitmap is the local preview and fileBase64 the PNG data to upload. Both stay null until a
    // pick succeeds and are not cleared afterwards within this sheet.
    var bitmap by remember { mutableStateOf<ImageBitmap?>(null) }
    var fileBase64 by remember { mutableStateOf<String?>(null) }
    var pickError by remember { mutableStateOf<String?>(null) }
    var confirmRemove by remember { mutableStateOf(false) }

    // On failure only pickError changes, so a previously picked image stays in place; a later
    // success clears the error.
    val pick = rememberAvatarImagePicker { result ->
        result.fold(
            onSuccess = {
                bitmap = it.bitmap
                fileBase64 = it.base64Png
                pickError = null
            },
            onFailure = { e -> pickError = e.message }
        )
    }

    // Opens straight to full height with no half-expanded stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // An image is required only for new entries. When item is non-null, a save without a new pick
    // is allowed and sends a null imageBase64.
    val canSave = !busy && name.isNotBlank() && category.isNotBlank() &&
            (item != null || fileBase64 != null)

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = inkSheet,
        contentColor = textPrimary
    ) {
        // No overscroll effect inside the sheet's scrolling content
        CompositionLocalProvider(LocalOverscrollFactory provides null) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .sheetVerticalScroll()
                    .padding(horizontal = 20.dp)
                    .padding(bottom = 28.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                Text(
                    if (item == null) "Yeni ekle" else "Düzenle",
                    style = MaterialTheme.typography.headlineMedium
                )

                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        Modifier
                            .size(96.dp)
                            .clip(RoundedCornerShape(20.dp))
                            .background(glassFill)
                            .clickable(role = Role.Button) { pick() },
                        contentAlignment = Alignment.Center
                    ) {
                        // Copied to a local val because a delegated state property cannot be
                        // smart-cast to non-null.
                        val shown = bitmap
                        when {
                            shown != null -> Image(
                                shown, null, Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop
                            )

                            // Picks the preview URL by the item's stored isFrame, not by the kind
                            // currently selected in the form.
                            item != null -> RemoteImage(
                                if (item.isFrame) item.imageUrl else item.thumbUrl,
                                Modifier.fillMaxSize()
                            )

                            else -> Icon(
                                Icons.Default.AddPhotoAlternate,
                                "Görsel seç",
                                tint = textSecondary
                            )
                        }
                    }
                    Spacer(Modifier.width(14.dp))
                    Column {
                        Text(
                            if (item == null) "Görsel seç (zorunlu)" else "Görseli değiştirmek için dokun",
                            color = textPrimary, fontSize = 14.sp
                        )
                        // The hint follows the selected kind, so it changes as soon as Tür is
                        // switched.
                        Text(
                            if (kind == "frame") "Ortası saydam PNG; iç halka kenara %80 mesafede" else "PNG/JPEG, en az 128 px; kare kırpılır, 512 ve 256 px üretilir",
                            color = textTertiary, fontSize = 12.sp
                        )
                        // Shows the picker's failure message below the hints; a failure whose
                        // message is null shows nothing.
                        pickError?.let { Text(it, color = rose, fontSize = 12.sp) }
                    }
                }

                Options(
                    "Tür",
                    listOf("avatar" to "Avatar", "frame" to "Çerçeve"),
                    kind
                ) { kind = it }
                // Name is truncated to 30 characters and category to 24 on every change, pasted
                // text included.
                Field("Ad", name, { name = it.take(30) })
                Field(
                    "Kategori / tema",
                    category,
                    { category = it.take(24) },
                    hint = "örn. Hayvanlar, Uzay, Sezon 1"
                )
                Options(
                    "Nadirlik", listOf(
                        "common" to "Sıradan",
                        "rare" to "Nadir",
                        "epic" to "Epik",
                        "legendary" to "Efsane"
                    ), rarity
                ) { rarity = it }
                Options(
                    "Edinme", listOf(
                        "free" to "Ücretsiz",
                        "gold" to "Altın",
                        "stars" to "Yıldız",
                        "premium" to "Premium",
                        "iap" to "Gerçek ödeme"
                    ), acquireType
                ) { acquireType = it }
                // Only the field for the chosen type is shown, but price and requiredStars keep
                // their values when the type changes, and both are always sent. For example,
                // entering gold 150 and then switching to free still saves price 150.
                when (acquireType) {
                    "gold" -> Field(
                        "Fiyat (altın)",
                        price,
                        { price = it.filter(Char::isDigit).take(5) },
                        number = true
                    )

                    "stars" -> Field(
                        "Gereken yıldız",
                        requiredStars,
                        { requiredStars = it.filter(Char::isDigit).take(7) },
                        number = true,
                        hint = "örn. 250, 500, 750, 1000"
                    )

                    "premium" -> Text(
                        "Satın alınmaz: premium sürdükçe takılır, bitince düşer.",
                        color = textTertiary, fontSize = 12.sp
                    )

                    "iap" -> Text(
                        "Gerçek ödeme altyapısı eklenene kadar satışa çıkmaz.",
                        color = textTertiary, fontSize = 12.sp
                    )
                }
                // Digit filtering caps stock at six digits, so at most 999999; clearing the field
                // means null.
                Field(
                    "Stok (boş: sınırsız)",
                    stock,
                    { stock = it.filter(Char::isDigit).take(6) },
                    number = true,
                    hint = "örn. 20 → \"son 20 adet\""
                )
                // A minus sign is accepted in any position, so input such as "1-2" fails
                // toIntOrNull and is saved as 0.
                Field(
                    "Sıra (küçük önce)",
                    sortOrder,
                    { sortOrder = it.filter { c -> c.isDigit() || c == '-' }.take(5) },
                    number = true
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "Aktif (markette görünür)",
                        color = textPrimary,
                        modifier = Modifier.weight(1f)
                    )
                    BlurSwitch(active, { active = it })
                }

                // Parsing happens here: a blank or unparsable price, requiredStars or sortOrder
                // becomes 0, while stock becomes null. id is null for new entries.
                PrimaryPillButton(
                    "Kaydet",
                    onClick = {
                        onSave(
                            AvatarSaveRequest(
                                id = item?.id,
                                kind = kind,
                                name = name,
                                category = category,
                                rarity = rarity,
                                acquireType = acquireType,
                                price = price.toIntOrNull() ?: 0,
                                requiredStars = requiredStars.toIntOrNull() ?: 0,
                                stock = stock.toIntOrNull(),
                                sortOrder = sortOrder.toIntOrNull() ?: 0,
                                active = active,
                                imageBase64 = fileBase64
                            )
                        )
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp),
                    enabled = canSave,
                    loading = busy
                )
                // Shown only when editing, because the parent passes onRemove only for an existing
                // item.
                if (onRemove != null) {
                    GlassPillButton(
                        "Kaldır",
                        { confirmRemove = true },
                        Modifier.fillMaxWidth(),
                        color = rose
                    )
                    Text(
                        "Sahibi varsa silinmez, arşivlenir: satıştan kalkar, sahiplerinde kalır.",
                        color = textTertiary,
                        fontSize = 12.sp
                    )
                }
            }
        }
    }

    // Checking onRemove here lets the dialog call it without a null check, and the dialog never
    // appears in create mode.
    if (confirmRemove && onRemove != null) {
        // Confirming clears the flag before calling onRemove, so the dialog closes even if the
        // caller never invokes its completion.
        AlertDialog(
            onDismissRequest = { confirmRemove = false },
            confirmButton = {
                TextButton(onClick = { confirmRemove = false; onRemove() }) {
                    Text(
                        "Evet, kaldır",
                        color = rose,
                        fontWeight = FontWeight.Bold
                    )
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmRemove = false }) {
                    Text(
                        "Vazgeç",
                        color = textSecondary
                    )
                }
            },
            title = { Text("${item?.name} kaldırılsın mı?") },
            text = {
                Text(
                    "Sahibi varsa silinmez, arşivlenir: satıştan kalkar, sahiplerinde kalır.",
                    color = textSecondary
                )
            },
            containerColor = inkSheet
        )
    }
}

/**
 * Single-choice chip row in which each option is a value-label pair, and a chip is highlighted
 * when its value equals value. If value matches no option, nothing is highlighted. FlowRow wraps
 * the chips onto new lines when they exceed the width.
 */
@Composable
private fun Options(
    label: String,
    options: List<Pair<String, String>>,
    value: String,
    onPick: (String) -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(label, color = textSecondary, fontSize = 13.sp)
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // A click only reports optionValue; the caller decides whether to store it.
            options.forEach { (optionValue, optionLabel) ->
                val selected = optionValue == value
                Box(
                    Modifier
                        .height(34.dp)
                        .clip(CircleShape)
                        .background(if (selected) accent.copy(alpha = 0.22f) else glassFill)
                        .clickable(role = Role.RadioButton) { onPick(optionValue) }
                        .padding(horizontal = 14.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        optionLabel,
                        color = if (selected) textPrimary else textSecondary,
                        fontSize = 13.sp
                    )
                }
            }
        }
    }
}

/**
 * Single-line text input that reads and writes through the holder from rememberTextInput rather
 * than using value directly. number only switches to a numeric keyboard; each caller's onChange
 * does its own digit filtering. A placeholder appears only when hint is given.
 */
@Composable
private fun Field(
    label: String,
    value: String,
    onChange: (String) -> Unit,
    number: Boolean = false,
    hint: String? = null
) {
    val fieldValue = rememberTextInput(value, onChange)
    OutlinedTextField(
        value = fieldValue.value,
        onValueChange = fieldValue::onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        placeholder = hint?.let { { Text(it) } },
        keyboardOptions = if (number) KeyboardOptions(keyboardType = KeyboardType.Number) else KeyboardOptions.Default,
        singleLine = true,
        shape = RoundedCornerShape(16.dp),
        colors = blurTextFieldColors()
    )
}

