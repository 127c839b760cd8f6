/*
 * Carries a contact's phone number, names, avatar and a show flag, compared by the data class's
 * generated equality.
 */
package se.elvivel.android.ui.chatsettings.hybrid

data class ContactBox(
    val phoneNumber: String?,
    val contactName: String?,
    val groupName: String?,
    val avatar: String?,
    val show: Boolean
) {
    override fun toString(): String =
        "ContactBox(show=$show, phoneNumber=$phoneNumber, contactName=$contactName, " +
            "groupName=$groupName, avatar=$avatar)"

    /**
     * Starts from show as 1 or 0, then multiplies by 31 and adds each field's hash, with null as
     * 0; show true with all fields null gives 31^4 = 923521.
     */
    override fun hashCode(): Int {
        var result = if (show) 1 else 0
        result = result * 31 + (phoneNumber?.hashCode() ?: 0)
        result = result * 31 + (contactName?.hashCode() ?: 0)
        result = result * 31 + (groupName?.hashCode() ?: 0)
        result = result * 31 + (avatar?.hashCode() ?: 0)
        return result
    }
}
