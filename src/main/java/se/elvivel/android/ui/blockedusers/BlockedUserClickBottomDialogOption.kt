/*
 * Maps dialog item ids to actions; byCode finds each option by its code.
 */
package se.elvivel.android.ui.blockedusers

enum class BlockedUserClickBottomDialogOption(val code: Int) {
    UNBLOCK(110);

    companion object {
        val byCode = enumValues<BlockedUserClickBottomDialogOption>().associateBy { it.code }
    }
}
