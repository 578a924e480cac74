/*
 * Ends the call through the view model, releases local audio and the media room through
 * hangUpLocally, then navigates back from the call screen.
 */
package com.belrator.blurroom.presentation.screens.call

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

import com.belrator.blurroom.data.service.CallAudio
import com.belrator.blurroom.data.service.MediaRoom

internal fun endCallAndLeave(
    callViewModel: CallViewModel,
    callId: String,
    navController: NavController,
    callAudio: CallAudio,
    roomDelegate: MutableState<MediaRoom?>,
) {
    callViewModel.endCall(callId)
    hangUpLocally(callAudio, roomDelegate)
    navController.navigateUp()
}
