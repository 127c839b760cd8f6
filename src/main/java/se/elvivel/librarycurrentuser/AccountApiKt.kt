/*
 * Converts a deserialized AccountApi into Me by filling a Me.MeBuilder field by field, then
 * handing the builder to the Me constructor. Blank optional strings become null, and the validity
 * checks report through the callback without aborting.
 */
@file:JvmName("AccountApiKt")

package se.elvivel.librarycurrentuser

// Invalid account data is reported through onErrorBlock; the mapping still completes.
inline fun AccountApi.toMe(onErrorBlock: (Throwable) -> Unit): Me {
    val builder = Me.MeBuilder()
        .apply {
            id = st2Id
            displayName = if (!st3Id.isNullOrBlank()) st3Id else null
            nickname = this@toMe.nickname ?: ""
            language = carrier
            email = UserEmail.create(this@toMe.email)
            phoneNumber = if (!phoneNr.isNullOrBlank()) phoneNr else null
            // Falls back to the phone number when no msisdn is given
            mobileNumber = if (!msisdn.isNullOrBlank()) msisdn else phoneNumber
            address = countryCode
            // Null or empty tags leave interests at the builder's default.
            if (!tags.isNullOrEmpty()) {
                interests = tags
            }

            // Reports only when both numbers are non-blank and not "0"; for example, countryCode
            // "0" with phoneNr "123" and msisdn "" is not reported.
            if ("0" == countryCode &&
                !phoneNr.isNullOrBlank() && phoneNr != "0" &&
                !msisdn.isNullOrBlank() && msisdn != "0"
            ) {
                onErrorBlock(RuntimeException("InvalidApiMeData: country_code is zero with VALID user msisdn ($st2Id)"))
            }
            if (countryCode.isBlank()) {
                onErrorBlock(RuntimeException("InvalidApiMeData: country_code_empty ($st2Id)"))
            }
            if (st2Id <= 0L) {
                onErrorBlock(RuntimeException("InvalidApiMeData: invalid_user_id ($st2Id)"))
            }
            // A null isDefault also skips the avatar, because the check compares against false.
            image?.takeIf { it.id > 0L && it.meta.isDefault == false }?.let {
                avatarId = it.id
                avatarUrl = it.meta.url
            }
            this@toMe.interests?.let { listOfInterests ->
                images = listOfInterests.map { CurrentUser.Interest(id = it.id, name = it.name) }
            }
        }
    return Me(
        builder
    )
}
