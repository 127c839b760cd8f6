/*
 * Joins two styled texts into one SpannableString, keeping the spans of both, receiver first.
 */
@file:JvmName("InboxChatListAdapterKt")

package se.elvivel.android.ui.inbox

import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils

fun Spanned.concatSpanned(message: Spannable): SpannableString =
    SpannableString.valueOf(TextUtils.concat(this, message))
