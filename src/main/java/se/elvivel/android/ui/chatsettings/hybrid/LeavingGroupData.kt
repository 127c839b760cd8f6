/*
 * Parcelable content for a leave-group prompt: the chat name, whether a mute choice is offered,
 * and string resources for the body and both buttons.
 */
package se.elvivel.android.ui.chatsettings.hybrid

import android.os.Parcelable
import androidx.annotation.StringRes
import kotlinx.parcelize.Parcelize

@Parcelize
data class LeavingGroupData(
        val chatName: String,
        val showMuteOption: Boolean,
        @StringRes val bodyText: Int,
        @StringRes val positiveAnswerText: Int,
        @StringRes val negativeAnswerText: Int
) : Parcelable
