/*
 * Maps dialog item ids to member options. REMOVE_USER uses id 1 and is found through
 * optionsByCode.
 */
package se.elvivel.android.ui.chatsettings

enum class MemberLongClickBottomDialogOption(val code: Int) {
    REMOVE_USER(1);

    companion object {
        val optionsByCode = values().associateBy(MemberLongClickBottomDialogOption::code)
    }
}
