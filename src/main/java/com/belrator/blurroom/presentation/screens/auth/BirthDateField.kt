/*
 * Shows a read-only outlined text field with the chosen birth date's label and opens a Material 3
 * date-picker dialog when the field is tapped. The `open` flag is the one piece of shared state:
 * the interaction collector sets it, and the dismiss, cancel and save paths clear it. The picker
 * state exists only while the dialog is shown. Saving reads the selected UTC-midnight millis back
 * as a UTC date and reports its year, month number and day to the caller.
 */
package com.belrator.blurroom.presentation.screens.auth

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrator.blurroom.presentation.components.blurTextFieldColors
import com.belrator.blurroom.presentation.theme.accent
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.ink
import com.belrator.blurroom.presentation.theme.inkSheet
import com.belrator.blurroom.shared.format.dateAt
import com.belrator.blurroom.shared.format.nowMillis
import com.belrator.blurroom.shared.format.startOfDayMillis

import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.number

/**
 * Doğum tarihi seçicisi: salt okunur bir alan; dokunulunca tarih seçme diyaloğu açılır.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BirthDateField(
    value: BirthDate?,
    onValueChange: (BirthDate) -> Unit,
    isError: Boolean = false,
    supporting: String? = null,
) {
    // Controls whether the dialog is composed at all; because the picker state is remembered
    // inside that branch, closing discards it and each reopening starts with no selection.
    var open by remember { mutableStateOf(false) }

    // Diyalog yalnızca gerçek bir bırakışta (PressInteraction.Release) açılır.
    val source = remember { MutableInteractionSource() }
    // Keyed on the remembered source, so a single collector starts and keeps running while the
    // field stays composed.
    LaunchedEffect(source) {
        source.interactions.collect {
            if (it is PressInteraction.Release) open = true
        }
    }

    // The no-op onValueChange and readOnly mean the text changes only when the caller passes a new
    // value; a null value shows an empty field, so the placeholder appears.
    OutlinedTextField(
        value = value?.label.orEmpty(),
        onValueChange = {},
        readOnly = true,
        label = { Text("Doğum tarihin") },
        placeholder = { Text("Gün Ay Yıl") },
        leadingIcon = { Icon(Icons.Default.CalendarToday, contentDescription = null) },
        isError = isError,
        colors = blurTextFieldColors(),
        shape = RoundedCornerShape(16.dp),
        singleLine = true,
        supportingText = supporting?.let { { Text(it, fontSize = 12.sp) } },
        interactionSource = source,
        modifier = Modifier.fillMaxWidth(),
    )

    if (open) {
        // With current year Y, the picker opens on January of Y−25 and offers years 1920 through
        // Y.
        val year = dateAt(nowMillis()).year
        val picker = rememberDatePickerState(
            initialDisplayedMonthMillis = startOfDayMillis(
                LocalDate(year - 25, 1, 1),
                // DatePicker milisleri UTC gün başlangıcı olarak bekler.
                TimeZone.UTC,
            ),
            yearRange = 1920..year,
        )
        DatePickerDialog(
            onDismissRequest = { open = false },
            confirmButton = {
                val commit = remember(picker, onValueChange) {
                    {
                        // A null selection reports nothing, though the button is already disabled
                        // in that case.
                        picker.selectedDateMillis?.let { millis ->
                            val day = dateAt(millis, TimeZone.UTC)
                            // Reading in UTC matches the UTC midnight the picker stores; reading
                            // in a zone west of UTC would give the previous day.
                            onValueChange(BirthDate(day.year, day.month.number, day.day))
                        }
                        // Closes the dialog whether or not a date was reported.
                        open = false
                    }
                }
                // Bir tarih seçilene kadar buton kapalı kalır.
                TextButton(
                    onClick = commit,
                    enabled = picker.selectedDateMillis != null,
                ) { Text("Kaydet") }
            },
            dismissButton = {
                TextButton(onClick = { open = false }) { Text("İptal") }
            },
            colors = DatePickerDefaults.colors(containerColor = inkSheet),
        ) {
            // Uses the same container colour as the dialog, so the picker and dialog backgrounds
            // match.
            DatePicker(
                state = picker,
                colors = DatePickerDefaults.colors(
                    containerColor = inkSheet,
                    selectedDayContainerColor = accent,
                    selectedDayContentColor = ink,
                    todayDateBorderColor = accentSoft,
                    selectedYearContainerColor = accent,
                    selectedYearContentColor = ink,
                ),
            )
        }
    }
}
