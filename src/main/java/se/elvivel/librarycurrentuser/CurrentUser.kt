/*
 * Keeps the logged-in user's account data as a cached copy of app preference entries and publishes
 * this object on a replaying shared flow after every load. The constructor and reloadFromPrefs
 * read every key into the fields. clear, saveLoggedUserData and saveToken first write keys through
 * prefs.edit and then call reloadFromPrefs, so after each of them the fields match what is stored.
 * buildMe and saveLoggedUserData map the same fields to and from Me. The login checks combine the
 * numeric id, st3 id, token, parsed phone number and group flag.
 */
package se.elvivel.librarycurrentuser

import android.util.Log
import android.util.Patterns
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import se.mitarix.utils.AppSP

class CurrentUser(val prefs: AppSP) : CoroutineScope {

    /**
     * Emissions launched from init and reloadFromPrefs run on the IO dispatcher under this single
     * Job.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + Job()

    // The state of the user is stored in the app preferences.

    // [userStateFlow] gets this user pushed every time the state is (re)loaded.

    data class Interest(val id: String, val name: String) : java.io.Serializable
    /**
     * replay = 1 lets a collector that subscribes after a load still receive the most recent user
     * at once.
     */
    val userStateFlow: MutableSharedFlow<CurrentUser> = MutableSharedFlow(replay = 1)

    /** The logged-in user's id, -1 when not set. */
    var userId: Long = 0L

    /** The user's st3 id string. */
    var userIdSt3: String = ""

    var authToken: String = ""

    var phoneNr: String = ""

    var msisdn: String = ""

    /** Parsed from [phoneNr], or from [msisdn] when [phoneNr] has no text. */
    var phoneNumber: PhoneNumber? = null

    var nickname: String = ""

    var carrier: String = ""

    var countryCode: String = ""

    var imageId: Long = -1L

    var imageUrl = ""

    var email = ""

    /** Set when a token is saved. */
    var authStartTime: Long = 0

    /** The build a token was saved at. */
    var authStartAtBuild: Long = 0

    /**
     * Has no initializer because init assigns it from the "|"-joined preference string through
     * parseTags.
     */
    var tags: ArrayList<String>

    var joinedGroup: Boolean = false

    private var occupation = ""

    private var occupationVariant: String = ""

    /** The user's date of birth. */
    private var birthday: Long = 0

    /** The user's interests. */
    var interests: ArrayList<Interest>

    /**
     * Reads the same keys with the same defaults as reloadFromPrefs, so a new or renamed key has
     * to be added to both.
     */
    init {
        userId = prefs.getLong(-1L, "loggeduser_id")
        userIdSt3 = prefs.getString("loggeduser_id_st3", "")
        authToken = prefs.getString("auth_token", "")
        phoneNr = prefs.getString("loggeduser_phone_nr", "")
        msisdn = prefs.getString("loggeduser_msisdn", "")
        phoneNumber = if (phoneNr.hasText()) PhoneNumber.create(phoneNr) else PhoneNumber.create(msisdn)
        nickname = prefs.getString("loggeduser_nickname", "")
        carrier = prefs.getString("loggeduser_carrier", "")
        countryCode = prefs.getString("loggeduser_country_code", "")
        imageId = prefs.getLong(-1L, "loggeduser_image_id")
        imageUrl = prefs.getString("loggeduser_image_url", "")
        email = prefs.getString("loggeduser_email", "")
        authStartTime = prefs.getLong(0L, "auth_start_time")
        authStartAtBuild = prefs.getLong(0L, "auth_start_at_build")
        tags = parseTags(prefs.getString("loggeduser_tags", ""))
        joinedGroup = prefs.getBoolean("joined_group_tag", false)
        occupation = prefs.getString("user_occupation", "")
        occupationVariant = prefs.getString("user_occupation_variant", "")
        birthday = prefs.getLong(0L, "user_birthday")
        interests = loadInterests()
        // Logs the three login checks and the country code at error level on every construction.
        Log.e(
            "[CurrentUser]",
            "[CurrentUser] isLogin:${isLogin()}, isAuthenticatedLogin:${isPhoneLogin()}, isUnauthenticatedLogin:${isUnauthenticatedLogin()}, phoneCountryCode:$countryCode"
        )

        // The emission is launched, not awaited, so collectors can receive the user after the
        // constructor has returned.
        launch {
            userStateFlow.emit(this@CurrentUser)
        }
    }

    /**
     * Writes the default of every key read by reloadFromPrefs: -1 for the ids, "" for strings, 0
     * for times and empty interest sets. After the reload, isAuthenticated is false because the
     * token is blank.
     */
    fun clear() {
        prefs.edit {
            it.putString("auth_token", "")
            it.putLong("loggeduser_id", -1L)
            it.putString("loggeduser_id_st3", "")
            it.putString("loggeduser_phone_nr", "")
            it.putString("loggeduser_msisdn", "")
            it.putString("loggeduser_carrier", "")
            it.putLong("loggeduser_image_id", -1L)
            it.putString("loggeduser_image_url", "")
            it.putString("loggeduser_nickname", "")
            it.putString("loggeduser_email", "")
            it.putString("loggeduser_country_code", "")
            it.putString("loggeduser_tags", "")
            it.putLong("auth_start_time", 0)
            it.putLong("auth_start_at_build", 0)
            it.putBoolean("joined_group_tag", false)
            it.putString("user_occupation", "")
            it.putString("user_occupation_variant", "")
            it.putLong("user_birthday", 0)
            it.putStringSet("interests_id", emptySet())
            it.putStringSet("interests_name", emptySet())
        }
        reloadFromPrefs()
    }

    /**
     * Creates a UserEmail object from this user's email string. If the user's email is invalid,
     * the stored email is cleared and the empty email is returned.
     */
    fun getUserEmail(): UserEmail {
        return try {

            val email = email
            // A blank email gives EMPTY without an error; only a non-blank address that fails the
            // pattern is thrown to the catch below.
            if (email.isBlank()) UserEmail.EMPTY
            else if (email.isBlank() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) throw UserEmail.InvalidUserEmail("Invalid email: $email")
            else UserEmail(email)
        } catch (e: UserEmail.InvalidUserEmail) {
            // Only the stored preference is cleared; the email field keeps its text until the next
            // reloadFromPrefs, so each call before then repeats this path.
            prefs.putString("loggeduser_email", "")
            e.printStackTrace()
            UserEmail.EMPTY
        }
    }

    /**
     * Each field goes to a Me property that saveLoggedUserData reads back into the same key. For
     * example, carrier goes to language and returns from language into "loggeduser_carrier", so
     * both methods must change together.
     */
    fun buildMe(): Me {
        val builder = Me.MeBuilder()
        builder.id = userId
        builder.displayName = userIdSt3
        builder.email = getUserEmail()
        builder.nickname = nickname
        builder.phoneNumber = phoneNr
        builder.mobileNumber = msisdn
        builder.language = carrier
        builder.address = countryCode

        builder.avatarId = imageId
        builder.avatarUrl = imageUrl
        builder.images = interests

        builder.updatedAt = birthday

        builder.country = occupation
        builder.postalCode = occupationVariant


        builder.interests = tags
        return Me(builder)
    }

    /**
     * Collects the user's tags of the format "fb:[id]:[name]".
     *
     * @return A map with contact id as key, and name as value.
     */
    fun getFacebookTagMap(): HashMap<String, String> {
        val result: HashMap<String, String> = hashMapOf()

        try {
            if (tags.isEmpty()) return result

            for (tag in tags) {
                // Lowercases before matching, so " FB:42:Team " becomes "fb:42:team" and the
                // stored name is lowercase too.
                val trimmed = if (tag.hasText()) tag.lowercase().trim() else ""
                if (!trimmed.hasText()) continue
                if (!trimmed.startsWith("fb:")) continue // is not a facebook tag.

                val items = trimmed.split(":")
                // Parts after the third are ignored, so a name containing ":" is cut at the colon;
                // a repeated id keeps the last name found.
                if (items.size >= 3) {
                    val contactId = items[1].trim()
                    val contactName = items[2].trim()

                    if (contactId.hasText() && contactName.hasText())
                        result[contactId] = contactName
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * A key identifying the current log-in: "ph_" with the encoded msisdn for a phone login,
     * else "stid_" with the st3 id. Null when not authenticated.
     */
    fun getLoginKey(): String? {
        return if (!isAuthenticated()) null
        else if (isPhoneLogin()) {
            // A msisdn that is not a plain number gives null here and so a null key.
            val number = msisdn.toLongOrNull()
            val numberInAlpha = number?.convertToAlphaNumeric()
            if (numberInAlpha != null) "ph_$numberInAlpha"
            else null
        } else {
            "stid_$userIdSt3"
        }
    }

    /**
     * Writes the number in base 62 using the list below, least significant digit first. For
     * example, 62 gives 62 % 62 = 0 → "a", then 1 → "b", so "ab". Zero or a negative number gives
     * "".
     */
    private fun Long.convertToAlphaNumeric(): String {
        val numbers = this
        var shorter = ""
        var theNumber = numbers
        val chars = "a b c d e f g h i j k l m n o p q r s t u v w x y z 0 1 2 3 4 5 6 7 8 9 A B C D E F G H I J K L M N O P Q R S T U V W X Y Z".split(" ")
        val size = chars.size
        while (theNumber > 0) {
            val next = theNumber % size
            theNumber /= size
            shorter += chars[next.toInt()]
        }
        return shorter
    }

    private fun loadInterests(): ArrayList<Interest> {
        val identifiers = prefs.getStringSet("interests_id")
        // Example: ids {"7"} and names {"7:Music", "70:Art"} give Interest("7", "Music"). The ":"
        // in the prefix keeps "70:Art" from matching id 7. The result follows the set's iteration
        // order.
        val names = prefs.getStringSet("interests_name")
        // Sets keep no order, so each name is stored as "id:name" and found by its id ("" if none).
        return identifiers.mapTo(java.util.ArrayList<Interest>()) { id -> Interest(id, names.firstOrNull { it.startsWith("$id:") }?.removePrefix("$id:") ?: "") }
    }

    /**
     * Needs a user identity (positive id or non-blank st3 id) and a non-blank token.
     */
    fun isAuthenticated(): Boolean = (this.userId > 0 || userIdSt3.isNotBlank()) && authToken.isNotBlank()

    fun hasUserIdSt3(): Boolean = userIdSt3.isNotBlank()

    /** Channels know their members by stid, so a user without one can only view them. */
    fun isChannelsSupported(): Boolean = hasUserIdSt3()

    /**
     * A phone login additionally needs a plausible phone number parsed from phoneNr or msisdn.
     */
    fun isPhoneLogin(): Boolean = isAuthenticated() && PhoneNumber.isPlausible(phoneNumber)

    /**
     * Accepts either a plausible phone number or the joined-group flag, so it is true for both
     * phone and group logins.
     */
    fun isLogin(): Boolean = isAuthenticated() && (joinedGroup || PhoneNumber.isPlausible(phoneNumber))

    /**
     * True only when the login rests on the group flag alone, with no plausible phone number.
     */
    fun isUnauthenticatedLogin(): Boolean = isLogin() && joinedGroup && !PhoneNumber.isPlausible(phoneNumber)

    fun isLoggedIn(): Boolean = isLogin()

    fun hasCurrentUser(): Boolean = isLogin()

    fun fetchUserId(): Long = userId

    fun fetchUserIdSt3(): String = userIdSt3

    /**
     * The user's own segment of the websocket path: the st3 id when there is one, else the numeric id.
     */
    val wsBaseUrl: String
        get() = if (hasUserIdSt3()) userIdSt3 else userId.toString()


    /** Performs a hard refresh of this object from the preferences. */
    fun reloadFromPrefs() {
        userId = prefs.getLong(-1L, "loggeduser_id")
        userIdSt3 = prefs.getString("loggeduser_id_st3", "")
        authToken = prefs.getString("auth_token", "")
        phoneNr = prefs.getString("loggeduser_phone_nr", "")
        msisdn = prefs.getString("loggeduser_msisdn", "")
        phoneNumber = if (phoneNr.hasText()) PhoneNumber.create(phoneNr) else PhoneNumber.create(msisdn)
        nickname = prefs.getString("loggeduser_nickname", "")
        carrier = prefs.getString("loggeduser_carrier", "")
        countryCode = prefs.getString("loggeduser_country_code", "")
        imageId = prefs.getLong(-1L, "loggeduser_image_id")
        imageUrl = prefs.getString("loggeduser_image_url", "")
        email = prefs.getString("loggeduser_email", "")
        authStartTime = prefs.getLong(0L, "auth_start_time")
        authStartAtBuild = prefs.getLong(0L, "auth_start_at_build")
        tags = parseTags(prefs.getString("loggeduser_tags", ""))
        joinedGroup = prefs.getBoolean("joined_group_tag", false)
        occupation = prefs.getString("user_occupation", "")
        occupationVariant = prefs.getString("user_occupation_variant", "")
        birthday = prefs.getLong(0L, "user_birthday")
        interests = loadInterests()

        // Every reload emits this same instance again, so collectors react to each reload even
        // when nothing changed.
        launch {
            userStateFlow.emit(this@CurrentUser)
        }
    }

    /**
     * Merges rather than replaces: most values are written only when they have text or are
     * positive, so blank values in me keep the stored ones. The st3 id and a non-null tag list are
     * always overwritten.
     */
    fun saveLoggedUserData(me: Me) {
        // A country code of "0" is only logged here; it is also skipped when storing below, so the
        // previous code stays.
        if ("0" == me.address) {
            Log.e("[CurrentUser]", "[CurrentUser] Invalid given CountryPhoneCode (zero)")
        }
        prefs.edit {
            with(me) {
                if (this.id > 0) it.putLong("loggeduser_id", this.id)
                // A null or blank displayName clears the stored st3 id, unlike the other fields.
                it.putString("loggeduser_id_st3", if (this.displayName.isNullOrBlank()) "" else this.displayName)
                if (this.phoneNumber.hasText()) it.putString("loggeduser_phone_nr", this.phoneNumber)
                if (this.mobileNumber.hasText()) it.putString("loggeduser_msisdn", this.mobileNumber)
                if (this.language.hasText()) it.putString("loggeduser_carrier", this.language)
                val avatarId = this.avatarId
                if (avatarId != null && avatarId > 0L) it.putLong("loggeduser_image_id", avatarId)
                if (this.avatarUrl.hasText()) it.putString("loggeduser_image_url", this.avatarUrl)
                if (this.nickname.hasText()) it.putString("loggeduser_nickname", this.nickname)
                if (this.email?.email.hasText()) it.putString("loggeduser_email", this.email?.email)
                if (this.address.hasText() && "0" != this.address) it.putString("loggeduser_country_code", this.address)
                val tagList = this.interests
                if (tagList != null) {
                    var result = ""
                    for (item in tagList) {
                        // Skips empty items and joins the rest with "|", e.g. ["a", "", "b"] is
                        // stored as "a|b".
                        if (item.hasText()) result += if(result.isEmpty()) item else "|$item"
                    }
                    it.putString("loggeduser_tags", result)
                }
                if (this.country.hasText()) it.putString("user_occupation", this.country)
                if (this.postalCode.hasText()) it.putString("user_occupation_variant", this.postalCode)
                // A null updatedAt leaves the stored value unchanged.
                if (this.updatedAt != null) it.putLong("user_birthday", this.updatedAt ?: 0)

                val ids = this.images
                // Interests are replaced only by a non-empty list, stored as an id set plus an
                // "id:name" set that loadInterests matches by id.
                if (ids.isNotEmpty()) {
                    it.putStringSet("interests_id", ids.map { interest -> interest.id }.toSet())
                    it.putStringSet("interests_name", ids.map { interest -> "${interest.id}:${interest.name}" }.toSet())
                }
            }
        }
        reloadFromPrefs()
    }

    /**
     * Trims the token, stores it with the current time in milliseconds, and then reloads so the
     * login checks and flow reflect it.
     */
    fun saveToken(token: String) {
        authToken = token.trim()
        prefs.edit {
            it.putString("auth_token", authToken)
            it.putLong("auth_start_time", System.currentTimeMillis())
            it.putLong("auth_start_at_build", 1548L)
        }
        reloadFromPrefs()
    }

    companion object

    private fun parseTags(tags: String): ArrayList<String> {

        val result = arrayListOf<String>()
        // A blank string gives an empty list.
        if (tags.isBlank()) return java.util.ArrayList()
        val list = tags.split("|")

        // Only trailing empty parts are dropped. For example, "a||b||" splits into ["a", "", "b",
        // "", ""], the last non-empty index is 2, and the result is ["a", "", "b"] with the inner
        // empty tag kept.
        val latestNonTrivial = list.indexOfLast { it.isNotEmpty() }
        val trimmedList = if (latestNonTrivial >= 0) list.take(latestNonTrivial + 1) else listOf()
        trimmedList.mapTo(result) { it }

        return result
    }

}
