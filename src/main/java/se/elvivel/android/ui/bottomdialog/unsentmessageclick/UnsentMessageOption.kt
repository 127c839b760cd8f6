/*
 * Lists the unsent message actions, each with a code matched against dialog item ids, a title
 * string and an icon.
 */
package se.elvivel.android.ui.bottomdialog.unsentmessageclick

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import se.elvivel.android.R

enum class UnsentMessageOption(
    val code: Int,
    @StringRes val titleRes: Int,
    @DrawableRes val iconRes: Int
) {
    TRY_AGAIN(110, R.string.dialogUnsentTryAgain, R.drawable.stxt_send),
    DELETE(111, R.string.dialogUnsentDelete, R.drawable.close_24px),
    VIA_SMS(112, R.string.dialogUnsentViaSMS, R.drawable.message),
    COPY(113, R.string.dialogCopyText, R.drawable.copy);

    companion object {
        /**
         * Built once; codes must stay distinct, since associateBy keeps only the last option for a
         * repeated code.
         */
        val codeToOption: Map<Int, UnsentMessageOption> = UnsentMessageOption.values().associateBy { it.code }
    }
}
