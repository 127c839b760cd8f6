/*
 * Lists the phone number actions, each with an id code, a title and an icon. The codes become
 * dialog row ids, and `optionsByCode` maps a tapped id back to its action.
 */
package se.elvivel.android.ui.bottomdialog.phoneclick

import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import se.elvivel.android.R

enum class PhoneNumberOption(@IdRes val code: Int, @StringRes val titleRes: Int, @DrawableRes val iconRes: Int) {
    CALL(10, R.string.call_long, R.drawable.ic_call),
    CHAT(11, R.string.chat, R.drawable.ic_chat_24),
    COPY(12, R.string.copy, R.drawable.ic_copy),
    CREATE_GROUP(13, R.string.create_chat, R.drawable.ic_group_add),
    SHARE(14, R.string.share, R.drawable.ic_share),
    OPEN_SMS_THREAD(15, R.string.message, R.drawable.ic_message),
    SAVE_IN_PHONEBOOK(16, R.string.add_contact, R.drawable.ic_person_add);

    companion object {
        /**
         * Codes 10 to 16 are all distinct, so each code maps to exactly one constant.
         */
        val optionsByCode = PhoneNumberOption.values().associateBy { it.code }
    }
}
